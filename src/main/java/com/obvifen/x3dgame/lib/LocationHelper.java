package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class LocationHelper {

    public static void init(android.app.Activity a) {}
    public static void startUpdatingLocation() {}
    public static void stopUpdatingLocation() {}
    public static double getLatitude() { return 0; }
    public static double getLongitude() { return 0; }
    public static boolean isPendingUpdate() { return false; }
    public static void setPendingUpdate(boolean b) {}
    public static double calcGPSDistance(double a, double b, double c, double d) { return 0; }
}

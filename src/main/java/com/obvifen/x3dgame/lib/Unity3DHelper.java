package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class Unity3DHelper {

    public static void init(android.app.Activity a) {}
    public static String GetNetWorkType() { return null; }
    public static boolean checkSDCardUsable() { return false; }
    public static void closeProgress() {}
    public static boolean exportResourceDirectory(String p, boolean o) { return false; }
    public static boolean exportResourceFile(String p, boolean o) { return false; }
    public static boolean exportResourceFile2OtherPath(String p, String t, boolean o) { return false; }
    public static String getAndroidVersion() { return null; }
    public static int getCPUMaxFreqKHz() { return 0; }
    public static int getDPI() { return 0; }
    public static String getDeviceId() { return null; }
    public static String getDeviceModelWithManu() { return null; }
    public static int getLevel() { return 0; }
    public static String getLocalIpAddress() { return null; }
    public static String getMacAddress() { return null; }
    public static long getNativeHeapAllocateSize() { return 0; }
    public static long getNativeHeapFreeSize() { return 0; }
    public static long getNativeHeapSize() { return 0; }
    public static int getNumberOfCPUCores() { return 0; }
    public static long getSDCardAvailaleSize() { return 0; }
    public static float getScreenHeight() { return 0; }
    public static float getScreenWidth() { return 0; }
    public static float getScreenMetricsHeight() { return 0; }
    public static float getScreenMetricsWidth() { return 0; }
    public static float getScreenInches() { return 0; }
    public static String getSdcardRootPath() { return null; }
    public static String getSdkVersion() { return null; }
    public static long getVailMemory() { return 0; }
    public static boolean is2GConnected() { return false; }
    public static boolean is3GConnected() { return false; }
    public static boolean is4GConnected() { return false; }
    public static boolean isInternetConnected() { return false; }
    public static boolean isWifiConnected() { return false; }
    public static void openLink(String u) {}
    public static void popUpdateAlertView(String t, String m, String o, String c, String u) {}
    public static byte[] readBytesFromAssets(String p) { return null; }
    public static void showProgress(String s) {}
}

/*
 * init fetches the LocationManager, which every method except calcGPSDistance needs, so it must
 * run first. startUpdatingLocation registers one shared listener with each provider the device
 * has; fixes arrive on the main thread and overwrite the static latitude and longitude, whichever
 * provider sent them. stopUpdatingLocation detaches that listener from all providers in one call.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Follows the device's location through the GPS and network providers. Each new fix is kept and
 * raises the pending flag, which the scripts clear after reading it.
 */
public class LocationHelper {
    /**
     * With a minimum distance of 0, updates can come as often as every second even when the device
     * stands still.
     */
    private static final long MIN_TIME_MS = 1000;

    private static LocationManager locationManager;
    /**
     * Volatile so that values written on the main thread are seen by readers on other threads;
     * both stay 0.0 until the first fix.
     */
    private static volatile double latitude;
    private static volatile double longitude;
    private static volatile boolean pendingUpdate;

    private static final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            pendingUpdate = true;
        }

        // Abstract before API 30, so written out for older devices.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void init(Activity a) {
        locationManager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void startUpdatingLocation() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Asking for a provider the device lacks throws IllegalArgumentException, so absent
            // ones are skipped; with neither present, no updates ever arrive.
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, listener, Looper.getMainLooper());
            }
        }
    }

    public static void stopUpdatingLocation() {
        locationManager.removeUpdates(listener);
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static boolean isPendingUpdate() {
        return pendingUpdate;
    }

    public static void setPendingUpdate(boolean isUpdate) {
        pendingUpdate = isUpdate;
    }

    /** Distance in metres between two points given in degrees. */
    public static double calcGPSDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        // distanceBetween writes the distance into results[0]; one element is enough, as the
        // bearings are not wanted.
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }
}

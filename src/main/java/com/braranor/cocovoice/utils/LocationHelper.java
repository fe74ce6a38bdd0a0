package com.braranor.cocovoice.utils;

import com.braranor.cocovoice.activity.base.CocoBaseActivity;

/**
 * Finds the device's location for a page, through CocoLocationManager (the location providers, or
 * the server's lookup from cell towers and Wi-Fi when they are off).
 */
public class LocationHelper {

    /**
     * Told the location (longitude first) or that none could be had. The pages name the success
     * call onLocationReceived or onLocationChanged: onLocationReceived, which LocationHelper
     * calls, hands on to onLocationChanged, so a page implements either.
     */
    public interface LocationCallback {
        void onLocationFailed();

        default void onLocationReceived(double longitude, double latitude) {
            onLocationChanged(longitude, latitude);
        }

        default void onLocationChanged(double longitude, double latitude) {
        }
    }

    private final CocoLocationManager locationManager;

    public LocationHelper(CocoBaseActivity activity) {
        locationManager = new CocoLocationManager(activity);
    }

    public void setLocationCallback(final LocationCallback callback) {
        locationManager.setLocationListener(callback == null ? null : new CocoLocationManager.CocoLocationListener() {
            @Override
            public void locationSucess(double longitude, double latitude) {
                callback.onLocationReceived(longitude, latitude);
            }

            @Override
            public void locationFail() {
                callback.onLocationFailed();
            }

            @Override
            public void locationDisable() {
                callback.onLocationFailed();
            }
        });
    }

    /** Asks for a new fix, even when a recent one is saved. */
    public void start() {
        locationManager.startLocation(true);
    }

    /** Asks for the location; a recent saved fix may answer. */
    public void requestLocationDefault() {
        locationManager.startLocation(false);
    }

    public void stopUpdates() {
        locationManager.stopLocationListener();
    }

    public void resumeUpdates() {
        locationManager.registerLocationListener();
    }

    /** Stops listening for the server's location answers; call when the page goes away. */
    public void unregisterReceiver() {
        locationManager.destroy();
    }
}

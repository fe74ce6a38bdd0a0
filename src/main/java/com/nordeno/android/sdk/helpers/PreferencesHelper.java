package com.nordeno.android.sdk.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordeno.android.sdk.SDKApplication;

import java.util.UUID;

/**
 * The SDK's stored settings, in its own shared preferences file. initialize() must run (after
 * SDKApplication has its context) before any other call.
 */
public class PreferencesHelper {

    private static final String PREFERENCES = "nordeno_sdk_preferences";

    private static SharedPreferences preferences;

    public static void initialize() {
        preferences = SDKApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getAppName() {
        return preferences.getString("appName", null);
    }

    public static void setAppName(String appName) {
        preferences.edit().putString("appName", appName).apply();
    }

    public static String getAppVersion() {
        return preferences.getString("appVersion", null);
    }

    public static void setAppVersion(String appVersion) {
        preferences.edit().putString("appVersion", appVersion).apply();
    }

    public static String getAppPackage() {
        return preferences.getString("appPackage", null);
    }

    public static void setAppPackage(String appPackage) {
        preferences.edit().putString("appPackage", appPackage).apply();
    }

    public static int getLastSDKVersion() {
        return preferences.getInt("lastSDKVersion", 0);
    }

    public static void setLastSDKVersion(int version) {
        preferences.edit().putInt("lastSDKVersion", version).apply();
    }

    /**
     * Milliseconds; 0 when the configuration was never loaded.
     */
    public static long getLastTimeUpdateConfiguration() {
        return preferences.getLong("lastTimeUpdateConfiguration", 0L);
    }

    public static void setLastTimeUpdateConfiguration(long time) {
        preferences.edit().putLong("lastTimeUpdateConfiguration", time).apply();
    }

    /**
     * The filters catalog version the user has seen.
     */
    public static int getFiltersVersion() {
        return preferences.getInt("filtersVersion", 0);
    }

    public static void setFiltersVersion(int version) {
        preferences.edit().putInt("filtersVersion", version).apply();
    }

    /**
     * The borders catalog version the user has seen.
     */
    public static int getBordersVersion() {
        return preferences.getInt("bordersVersion", 0);
    }

    public static void setBordersVersion(int version) {
        preferences.edit().putInt("bordersVersion", version).apply();
    }

    public static int getKeyboardHeight() {
        return preferences.getInt("keyboardHeight", 0);
    }

    public static void setKeyboardHeight(int height) {
        preferences.edit().putInt("keyboardHeight", height).apply();
    }

    /**
     * The id of the camera last used, 0 (the first camera) by default.
     */
    public static int getCameraId() {
        return preferences.getInt("cameraId", 0);
    }

    public static void setCameraId(int cameraId) {
        preferences.edit().putInt("cameraId", cameraId).apply();
    }

    /**
     * A random id made on first use and kept, so analytics can tell users apart without knowing
     * them.
     */
    public static String getUserUUID() {
        String uuid = preferences.getString("userUUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("userUUID", uuid).apply();
        }
        return uuid;
    }
}

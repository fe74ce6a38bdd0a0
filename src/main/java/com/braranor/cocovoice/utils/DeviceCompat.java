package com.braranor.cocovoice.utils;

import android.content.pm.PackageManager;

import com.braranor.baba.BabaApplication;

/**
 * What the device can do for the app's features.
 */
public class DeviceCompat {

    private static final DeviceCompat instance = new DeviceCompat();

    public static DeviceCompat getInstance() {
        return instance;
    }

    /** True when the device can take part in a voice call: it has a microphone. */
    public boolean isVoipCompatible() {
        return BabaApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}

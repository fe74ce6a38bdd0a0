/*
 * Singleton whose toString returns the device id from DeviceIdManager. getDeviceId creates the
 * instance on demand, and reset clears the stored id and drops the instance.
 */
package com.braranor.cocovoice.utils.device;

import com.braranor.baba.BabaApplication;

public final class DeviceIdProvider {


    private static DeviceIdProvider instance;


    private DeviceIdProvider() {
    }

    public static final synchronized String getDeviceId() {
        if (instance == null) {
            instance = new DeviceIdProvider();
        }
        return instance.toString();
    }

    public static boolean hasDeviceId() {
        return DeviceIdManager.hasDeviceId();
    }

    @Override
    public synchronized String toString() {
        return DeviceIdManager.getDeviceId(BabaApplication.getAppContext());
    }

    public static synchronized void reset() {
        DeviceIdManager.clearDeviceId();
        instance = null;
    }
}

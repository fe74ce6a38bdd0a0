package com.braranor.cocovoice.utils.device;

/**
 * The device key that requests carry.
 */
public final class UUID {

    private UUID() {
    }

    /** This installation's device id; see DeviceIdProvider. */
    public static String getDeviceUUID() {
        return DeviceIdProvider.getDeviceId();
    }
}

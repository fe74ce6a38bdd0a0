package com.braranor.cocovoice.utils;

/**
 * Facts about the device.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The screen size in px. */
    public static final class Screen {

        private Screen() {
        }

        public static int getWidth() {
            return DisplayUtils.getScreenWidth();
        }

        public static int getHeight() {
            return DisplayUtils.getScreenHeight();
        }
    }
}

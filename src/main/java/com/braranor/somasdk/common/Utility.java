package com.braranor.somasdk.common;

/**
 * String helpers of the SDK.
 */
public final class Utility {

    private Utility() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}

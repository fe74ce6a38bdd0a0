package com.braranor.somasdk;

/**
 * Contains the version of the SDK that is being used.
 */
final class SomaSdkVersion {
    public static final String BUILD = "1.0.0";
}

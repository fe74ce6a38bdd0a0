/*
 * Checks a required argument and fails fast, with a NullPointerException message that names the
 * argument, when it is null.
 */
package com.braranor.somasdk.common;

/**
 * Argument checks of the SDK.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}

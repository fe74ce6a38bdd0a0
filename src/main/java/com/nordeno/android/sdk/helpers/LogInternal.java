/*
 * Static logging helpers forward messages to android.util.Log at a chosen level under one shared
 * tag, and drop everything unless SDKApplication.DEBUG is set.
 */
package com.nordeno.android.sdk.helpers;

import android.os.Build;
import android.util.Log;

import com.nordeno.android.sdk.SDKApplication;

public class LogInternal {
    /**
     * Built once when the class loads, from the SDK version, device model and Android release, so
     * every message carries them.
     */
    private static final String TAG = "NordenoSDK/" + SDKApplication.getVersion() + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;

    public static void log(String message) {
        log(message, Log.INFO);
    }

    public static void error(String message) {
        log(message, Log.ERROR);
    }

    public static void warn(String message) {
        log(message, Log.WARN);
    }

    public static void debug(String message) {
        log(message, Log.DEBUG);
    }

    public static void verbose(String message) {
        log(message, Log.VERBOSE);
    }

    public static void log(String message, int level) {
        if (!SDKApplication.DEBUG) {
            return;
        }
        // Levels outside the five handled cases, such as Log.ASSERT, fall through and produce no
        // output.
        switch (level) {
            case Log.DEBUG:
                // The concatenation turns a null message into the text null.
                Log.d(TAG, "" + message);
                break;
            case Log.INFO:
                Log.i(TAG, "" + message);
                break;
            case Log.ERROR:
                Log.e(TAG, "" + message);
                break;
            case Log.VERBOSE:
                Log.v(TAG, "" + message);
                break;
            case Log.WARN:
                Log.w(TAG, "" + message);
                break;
        }
    }
}

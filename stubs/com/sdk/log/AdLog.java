/*
 * Stand-in for com.sdk.log.AdLog, the logger of an ad SDK that no registry serves: it writes to the
 * Android log.
 */
package com.sdk.log;

import android.util.Log;

public class AdLog {

    private static final String TAG = "AdLog";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}

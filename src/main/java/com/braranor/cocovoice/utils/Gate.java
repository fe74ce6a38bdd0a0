/*
 * Provides a check that always returns true; it reads none of its arguments and never calls the
 * callback.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;

public class Gate {

    private static final String TAG = "y";

    public static boolean check(Context context, String configKey, String text, Callback callback) throws Exception {
        return true;
    }

    public interface Callback {
    }

}

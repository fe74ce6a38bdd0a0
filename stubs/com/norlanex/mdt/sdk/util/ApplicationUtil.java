/*
 * Stand-in for com.norlanex.mdt.sdk.util.ApplicationUtil of the mdt ad service SDK (not served by
 * any registry): runs work on the main thread.
 */
package com.norlanex.mdt.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class ApplicationUtil {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs the work now when called on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}

/*
 * Lazily starts one HandlerThread named logWatchHandler and hands out a Handler on its looper, so
 * posted work runs off the main thread.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.os.Handler;
import android.os.HandlerThread;

public final class WatchHandlerHolder {

    private static Handler handler;
    private static boolean started;

    public static void startWatchThread() {
        if (started)
            return;
        HandlerThread watchThread = new HandlerThread("logWatchHandler");
        watchThread.start();
        handler = new Handler(watchThread.getLooper());
        started = true;
    }

    /**
     * Starts the thread on first use.
     */
    public static Handler getWatchHandler() {
        if (!started) {
            startWatchThread();
        }
        return handler;
    }
}

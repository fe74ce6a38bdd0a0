/*
 * Hands out one Handler bound to a background HandlerThread named "logWatchHandler", started on
 * first use. getLogWatchHandler calls the synchronized initWorkerHandler each time, and the
 * initialized flag makes sure the thread is created only once.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.os.Handler;
import android.os.HandlerThread;

public final class LogWatch {
    private static Handler workerHandler;
    private static boolean initialized = false;


    public static synchronized void initWorkerHandler() {
        if (!initialized) {
            HandlerThread workerThread = new HandlerThread("logWatchHandler");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
            initialized = true;
        }
    }

    /**
     * @return schedule handler. It is avoided calling Looper.getMainLooper().
     * The return Handler is singleton object.
     */
    public static Handler getLogWatchHandler() {
        initWorkerHandler();
        return workerHandler;
    }


}

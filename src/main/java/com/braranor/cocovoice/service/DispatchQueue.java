package com.braranor.cocovoice.service;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread that runs posted tasks one after another, in order.
 */
public class DispatchQueue {

    private final HandlerThread thread;
    private final Handler handler;

    public DispatchQueue(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void execute(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Runs the task after the delay, in milliseconds.
     */
    public void postRunnable(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}

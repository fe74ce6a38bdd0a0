package com.braranor.cocovoice.service;

import android.os.Handler;
import android.os.Looper;

/**
 * Starts itself in the constructor and runs its own Looper. Work reaches it through post and
 * postDelayed.
 */
public class LooperThread extends Thread{

    private Looper looper;
    public volatile Handler handler = null;
    private final Object lock = new Object();

    public LooperThread(String threadName) {
        setName(threadName);
        this.start();
    }

    public void post(Runnable r){
        postDelayed(r, 0);
    }

    /**
     * Callers block until run() has created the handler and notified the lock.
     */
    public void postDelayed(Runnable r, long delayMillis){
        // wait until the thread has created its handler
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    try {
                        lock.wait();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Still null if the wait was interrupted, and then the runnable is dropped.
        if(handler != null) {
            if (delayMillis <= 0) {
                handler.post(r);
            } else {
                handler.postDelayed(r, delayMillis);
            }
        }
    }

    public void removeCallbacks(){
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            // The handler is set and notified under the same lock as the wait. A caller therefore
            // either sees it or is woken.
            handler = new Handler();
            lock.notify();
        }

        looper = Looper.myLooper();

        Looper.loop();
    }

    public void quit(){
        if(looper != null){
            looper.quit();
        }
        removeCallbacks();
    }
}

package com.braranor.cocovoice.activity.base;

import com.obrilia.android.util.AZusLog;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Worker thread that calls doWork, sleeps intervalMs, then waits for the next wake. The first
 * wakeUp starts it.
 */
public abstract class AsyncLoader extends Thread {

    private static String TAG = "a";
    private AtomicLong lastWakeTime = new AtomicLong(0);
    private boolean running = false;
    private int intervalMs = 1000;

    @Override
    public void run() {
        long wakeTimeLoaded;
        synchronized (lastWakeTime) {
            wakeTimeLoaded = lastWakeTime.get();
        }
        while (running) {
            try {
                try {
                    doWork();
                } catch (Exception e) {
                    e.printStackTrace();
                    AZusLog.e(TAG, e);
                }
                // The sleep comes before the wait, so runs are at least intervalMs apart even when
                // wakes arrive faster.
                sleep(intervalMs);
                // Wait until wakeUp() or destroy() counts a new wake
                synchronized (lastWakeTime) {
                    // Waits only if no new wake was counted since the last read, so a wakeUp
                    // during doWork or the sleep is not lost.
                    if (wakeTimeLoaded == lastWakeTime.get()) {
                        lastWakeTime.wait();
                    }
                    wakeTimeLoaded = lastWakeTime.get();
                }
                if (!running) {
                    break;
                }
            } catch (Exception e) {
                try {
                    sleep(intervalMs);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    abstract protected void doWork();

    public void setIntervalMs(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public synchronized void wakeUp() {
        notifyLoop(false);
    }

    public synchronized void destroy() {
        running = false;
        notifyLoop(true);
    }

    private void notifyLoop(boolean die) {
        // Only a wake, never destroy, starts the thread. The exception from starting an already
        // started thread is swallowed.
        if (!die && !running) {
            running = true;
            try {
                start();
            } catch (Throwable e) {
                // avoid IllegalThreadStateException
            }
        }
        synchronized (lastWakeTime) {
            // Each wake is counted, not stamped with the clock: two wakes in the same millisecond
            // are two wakes, so the second one is not lost.
            lastWakeTime.incrementAndGet();
            lastWakeTime.notify();
        }
    }
}

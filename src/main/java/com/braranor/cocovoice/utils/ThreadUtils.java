package com.braranor.cocovoice.utils;

/**
 * Runs a task on a new thread that carries the given name, so that the thread shows up by name in
 * traces. The callers use several names for the same job; each starts one thread per call.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static Thread startThread(Runnable task, String threadName) {
        Thread thread = new Thread(task, threadName);
        thread.start();
        return thread;
    }

    public static Thread execute(Runnable task, String threadName) {
        return startThread(task, threadName);
    }

    public static Thread runInBackground(Runnable task, String threadName) {
        return startThread(task, threadName);
    }

    public static Thread runInThread(Runnable task, String threadName) {
        return startThread(task, threadName);
    }

    public static Thread runOnThread(Runnable task, String threadName) {
        return startThread(task, threadName);
    }

    public static Thread runNamed(Runnable task, String threadName) {
        return startThread(task, threadName);
    }

    public static Thread runOnNamedThread(Runnable task, String threadName) {
        return startThread(task, threadName);
    }

    public static Thread runAsync(Runnable task, String threadName) {
        return startThread(task, threadName);
    }
}

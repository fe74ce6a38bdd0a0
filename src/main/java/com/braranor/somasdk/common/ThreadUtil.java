package com.braranor.somasdk.common;

/**
 * Runs the SDK's network requests off the main thread, each on its own named thread.
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    public static void runTask(Runnable task, String name) {
        new Thread(task, name).start();
    }
}

/*
 * Starts a runnable on a new thread with the given name; the class has only static methods and
 * cannot be instantiated.
 */
package com.braranor.cocovoice.utils;

public final class ThreadUtil {
	

	private ThreadUtil() {
	}
	
	/**
	 * for runnable without return value
	 *
	 */
	public static void runTask(Runnable runner, String threadName) {
		final Thread t = new Thread(runner, threadName);
		t.start();
	}
	

}

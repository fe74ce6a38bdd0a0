package com.obrilia.android.tcplogin;

/**
 * A signal that one thread waits for and others raise. A signal raised while nobody waits is kept
 * until the next wait, so it is never lost.
 */
public class WaitObject {

	private boolean signaled = false;

	public synchronized void signal() {
		signaled = true;
		notifyAll();
	}

	/**
	 * Waits until signaled or until ms milliseconds have passed, then clears the signal. Returns
	 * whether a signal came.
	 */
	public synchronized boolean waitSignal(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!signaled) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			wait(left);
		}
		boolean ret = signaled;
		signaled = false;
		return ret;
	}
}

package com.braranor.cocovoice.activity.base;

import com.obrilia.android.util.AZusLog;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs loadUIData, sleeps sleepTime, then waits for a refresh request newer than the last one
 * seen. Requests made during a load or sleep merge into one run.
 */
public abstract class AbstractRefreshUIThread extends Thread {
	
	private static String TAG = AbstractRefreshUIThread.class.getSimpleName();
	private AtomicLong refreshRequestTime = new AtomicLong(0);
	private boolean running = false;
	private int sleepTime = 1000;

	public void run() {

		long lastRequestTime = 0;
		synchronized (refreshRequestTime) {
			lastRequestTime = refreshRequestTime.get();
		}

		while (running) {
			try {
				try {
					loadUIData();
				} catch (Exception e) {
					e.printStackTrace();
					AZusLog.e(TAG, e);
				}

				sleep(sleepTime);

				synchronized (refreshRequestTime) {
					// Comparing request counts means a request made while loading is not lost. The
					// loop waits only if nothing new has arrived.
					if (lastRequestTime == refreshRequestTime.get()) {
						refreshRequestTime.wait();
					}
					lastRequestTime = refreshRequestTime.get();
				}

				if (!running) {
					break;
				}
			} catch (Exception e) {
				try {
					sleep(sleepTime);
				} catch (InterruptedException interruptedException) {
					interruptedException.printStackTrace();
				}
			}

		}
	}

	protected abstract void loadUIData();
	
	public void setSleepTime(int milliSecond){
		this.sleepTime = milliSecond;
	}

	public synchronized void startQuery() {
		triggerRefresh(false);
	}
	
	public synchronized void destroy(){
		// The forced notify wakes the waiting loop so it sees running is false and exits.
		running = false;
		triggerRefresh(true);
	}
	
	private void triggerRefresh(boolean force){
		if (!force && !running){
			running = true;
			
			try{
				// A Thread starts only once. Any failure here is swallowed.
				start ();
			}catch(Throwable e){
				
			}
		}
		
		synchronized (refreshRequestTime) {
			// Each request is counted, not stamped with the clock: two requests in the same
			// millisecond are two requests, so the second one is not lost.
			refreshRequestTime.incrementAndGet();
			refreshRequestTime.notify();
		}
	}

}

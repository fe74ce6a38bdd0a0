/*
 * Runs runTask from the AsyncLoader loop, with a cap on runs per period: after maxLoopCount runs
 * within resetIntervalMs of server time, each further run first waits. The count and the period
 * start are stored in UserPrefs under the simple class name, so a new instance of the same
 * subclass resumes them.
 */
package com.braranor.cocovoice.activity.base;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;

public abstract class BaseLoadTask extends AsyncLoader {
	private final String tag;
	private String taskName;
	private int maxLoopCount = 200;
	private int waitTimeoutMs = 60 * 60 * 1000;
	private Object lock = new Object();
	private int resetIntervalMs = 24 * 60 * 60 * 1000;
	private long lastResetTime = 0;
	private int loopCount = 0;

	protected BaseLoadTask() {
		this.tag = getClass().getSimpleName();
		taskName = tag;
		lastResetTime = UserPrefs.getAbstractTaskStartTime(taskName);
		loopCount = UserPrefs.getAbstractTaskLoopCount(taskName);
	}

	@Override
	protected final void doWork() {
		long now = SessionManager.getInstance().getServerTime();
		// Start a new counting period once the reset interval has passed
		if (Math.abs(now - lastResetTime) > resetIntervalMs) {
			loopCount = 0;
			lastResetTime = now;
			UserPrefs.setAbstractTaskStartTime(taskName, now);
			UserPrefs.setAbstractTaskLoopCount(taskName, loopCount);
			AZusLog.e(tag, "loopCount limit sleep. loopCount =" + loopCount);
		}
		// Too many runs in this period: pause before running again
		if (loopCount >= maxLoopCount) {
			AZusLog.e(tag, "loopCount limit sleep. loopCount =" + loopCount);
			synchronized (lock) {
				try {
					lock.wait(waitTimeoutMs);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and skips this run without counting it.
					Thread.currentThread().interrupt();
					return;
				} catch (Exception e) {
					AZusLog.e(tag, e);
				}
			}
		}
		loopCount++;
		AZusLog.e(tag, "load");
		UserPrefs.setAbstractTaskLoopCount(taskName, loopCount);
		runTask();
	}

	abstract protected void runTask();
}

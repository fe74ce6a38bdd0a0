/*
 * Keeps a process-wide singleton that owns one retry countdown and passes its events to
 * VerifyStepListener objects. startRecoverTimer replaces any running RecoverTimer under a lock.
 * The timer reports each tick, its finish and its cancel to all registered listeners, and on
 * finish it calls ActivateNavigator.resumeActivate. Listeners are copied under their own lock
 * before each notification, so a callback can add or remove listeners without disturbing the loop.
 */
package com.braranor.cocovoice.ui.login.activate;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.utils.sms.CountDownTimer;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RecoverTimerManager {

	private static final String TAG = "b";


	private static RecoverTimerManager instance = null;
	private RecoverTimer recoverTimer = null;
	/**
	 * Guards recoverTimer; the listener set is guarded by its own monitor instead.
	 */
	private Object lock = new Object();

	public static synchronized RecoverTimerManager getInstance() {
		if (instance == null) {
			instance = new RecoverTimerManager();
		}

		return instance;
	}

	private RecoverTimerManager() {

	}
	
	
	/**
	 * Always cancels the current timer first, so seconds of 0 or less just stop the countdown
	 * without starting a new one.
	 */
	public void startRecoverTimer(int seconds) {
		AZusLog.d(TAG, "startRecoverTimer --" + seconds);
		synchronized (lock) {
			if (recoverTimer != null) {
				recoverTimer.cancel();
				recoverTimer = null;
			}
			if (seconds > 0) {
				recoverTimer = new RecoverTimer(seconds);
			}
		}

	}

	public void cancel() {
		synchronized (lock) {
			if (recoverTimer != null) {
				recoverTimer.cancel();
				recoverTimer = null;
			}
		}

	}

	/**
	 * True only while a timer exists and its last recorded seconds are above zero.
	 */
	public boolean isRecoverTimerRunning() {
		synchronized (lock) {
			if (recoverTimer != null) {
				return recoverTimer.getSecondsLeft() > 0;
			}
			return false;
		}
	}


	//listeners
	private final Set<VerifyStepListener> listeners = new HashSet<VerifyStepListener>();

	public void addListener(VerifyStepListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(VerifyStepListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private void notifyTick(int seconds) {
		List<VerifyStepListener> list = copyListeners();
		for (VerifyStepListener listener : list) {

			if (listener == null) {
				continue;
			}

			listener.onCountdown(seconds);
		}
	}

	/**
	 * The finish is delivered through each listener's onStart callback.
	 */
	private void notifyFinish() {
		List<VerifyStepListener> list = copyListeners();
		for (VerifyStepListener listener : list) {

			if (listener == null) {
				continue;
			}

			listener.onStart();
		}
	}
	
	/**
	 * A cancelled timer is delivered through each listener's onStop callback.
	 */
	private void notifyReset() {
		List<VerifyStepListener> list = copyListeners();
		for (VerifyStepListener listener : list) {

			if (listener == null) {
				continue;
			}

			listener.onStop();
		}

	}

	private List<VerifyStepListener> copyListeners() {
		synchronized (listeners) {
			return new LinkedList<VerifyStepListener>(listeners);
		}
	}
	
	
	/**
	 * -1 means no timer exists, which tells it apart from 0, the value a finished or cancelled
	 * timer reports.
	 */
	public int getSecondsLeft() {
		synchronized (lock) {
			if (recoverTimer != null) {
				return recoverTimer.getSecondsLeft();
			} else {
				return -1;
			}
		}
	}

	public class RecoverTimer extends CountDownTimer {

		private int secondsLeft = 0;

		/**
		 * Passes tillSecond * 1000 and a 1000 ms interval to CountDownTimer and starts at once,
		 * then reports the full count once, so 30 reports 30 before the first onTick.
		 */
		public RecoverTimer(int tillSecond) {
			super(tillSecond * 1000, 1000L);
			start();
			secondsLeft = tillSecond;

			notifyTick(secondsLeft);
		}

		@Override
		public void onFinish() {
			AZusLog.d(TAG, "SMSRecoverTimer onFinish");
			// Listeners hear the finish before resumeActivate resends the code or opens the
			// reminder.
			notifyFinish();

			ActivateNavigator.resumeActivate();

			secondsLeft = 0;
		}

		public int getSecondsLeft() {
			return secondsLeft;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Truncates, so 29400 ms left reports 29.
			secondsLeft = (int) (millisUntilFinished / 1000);
			notifyTick(secondsLeft);
			AZusLog.d(TAG, "onTick mSecondsLeft" + secondsLeft);
		}

		@Override
		public void onCancel() {
			secondsLeft = 0;
			notifyReset();
		}

	}
	
}

/*
 * Owns one process-wide countdown for the verification retry window and passes its events to
 * registered UI callbacks. startRecoverTimer replaces any running timer. Each tick, finish and
 * cancel of RecoverTimer notifies a snapshot of the callbacks, and finish then hands control to
 * ActivateHelper.dealCountDownTimerFinish. Two monitors are used: lock guards the timer reference,
 * and the callbacks set guards itself.
 */
package com.braranor.cocovoice.ui.login.helper;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.utils.sms.CountDownTimer;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ActivateTimerManager {
	private static final String TAG = ActivateTimerManager.class.getSimpleName();

	private static ActivateTimerManager instance = null;

	private RecoverTimer recoverTimer = null;
	private Object lock = new Object();
	private final Set<TimerRefrshUICallBack> callbacks = new HashSet<TimerRefrshUICallBack>();

	private ActivateTimerManager() {
	};

	public synchronized static ActivateTimerManager getInstance() {
		if (null == instance) {
			instance = new ActivateTimerManager();
		}
		return instance;
	}

	public void startRecoverTimer(int secondsLeft) {
		AZusLog.d(TAG, "startRecoverTimer --" + secondsLeft);
		synchronized (lock) {
			if (recoverTimer != null){
				recoverTimer.cancel();
				recoverTimer = null;
			}
			// A zero or negative value only clears the old timer, after which getSecondsLeft
			// returns -1.
			if (secondsLeft > 0){
				recoverTimer = new RecoverTimer(secondsLeft);
			}
		}
	}

	public void stopRecoverTimer() {
		synchronized (lock) {
			if (recoverTimer != null) {
				recoverTimer.cancel();
				recoverTimer = null;
			}
		}
	}

	public RecoverTimer getRecoverTimer() {
		synchronized (lock) {
			return recoverTimer;
		}
	}

	public boolean isTimerRunning() {
		synchronized (lock) {
			if (recoverTimer != null && (recoverTimer.getSecondsLeft() > 0)) {
				return true;
			}
			return false;
		}
	}

	public void setTimerRefrshUICallBack(TimerRefrshUICallBack callback) {
		synchronized (callbacks) {
			callbacks.add(callback);
		}
	}

	public void removeTimerRefrshUICallBack(TimerRefrshUICallBack callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	private void notifyRecoverTimeTick(int secondsLeft) {
		for (TimerRefrshUICallBack callback : copyCallbacks()) {
			if (callback != null) {
				callback.recoverTimeTick(secondsLeft);
			}
		}
	}

	private void notifyCountDownFinish() {
		for (TimerRefrshUICallBack callback : copyCallbacks()) {
			if (callback != null) {
				callback.countDownTimerFinish();
			}
		}
	}
	
	private void notifyTimerCancel(){
		 for (TimerRefrshUICallBack callback : copyCallbacks()) {
	            if (callback != null) {
	            	callback.onTimerCancel();
	            }
	        }
	}

	/**
	 * Notification loops iterate this copy, so a callback may add or remove itself during dispatch
	 * without a ConcurrentModificationException, and the set's monitor is not held while callbacks
	 * run.
	 */
	private List<TimerRefrshUICallBack> copyCallbacks() {
		List<TimerRefrshUICallBack> copyCallbacks;
		synchronized (callbacks) {
			copyCallbacks = new LinkedList<TimerRefrshUICallBack>(callbacks);
		}
		return copyCallbacks;
	}

	/**
	 * Returns -1 when no timer exists, including after a stop or a non-positive start, and 0 once
	 * a timer that is still referenced has finished.
	 */
	public int getSecondsLeft() {
		synchronized (lock) {
			if (recoverTimer != null) {
				return recoverTimer.getSecondsLeft();
			}
			return -1;
		}
	}

	public class RecoverTimer extends CountDownTimer {

		private int secondsLeft = 0;

		public RecoverTimer(int second) {
			super(second * 1000, 1000);
			this.start();
			secondsLeft = second;
			// Sends an immediate tick with the full count so listeners see the starting value
			// without waiting one second.
			notifyRecoverTimeTick(secondsLeft);
		}

		@Override
		public void onFinish() {
			AZusLog.d(TAG, "SMSRecoverTimer onFinish");
			// Callbacks are notified before dealCountDownTimerFinish runs, and secondsLeft is
			// zeroed only after both have finished.
			notifyCountDownFinish();
			ActivateHelper.dealCountDownTimerFinish();
			secondsLeft = 0;
		}

		public int getSecondsLeft() {
			return secondsLeft;
		}

		@Override
		public void onTick(long ms) {
			// Truncates toward zero; for example, 4999 ms left reports 4.
			secondsLeft = (int) (ms / 1000);
			notifyRecoverTimeTick(secondsLeft);
			AZusLog.d(TAG, "onTick mSecondsLeft" + secondsLeft);
		}

		@Override
		public void onCancel() {
			secondsLeft = 0;
			notifyTimerCancel();
		}
	}
}

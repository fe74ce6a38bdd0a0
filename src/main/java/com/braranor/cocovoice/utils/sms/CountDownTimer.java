package com.braranor.cocovoice.utils.sms;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with regular notifications on intervals along the way.
 *
 * Example of showing a 30 second countdown in a text field:
 * 
 * <pre class="prettyprint">
 * new CountDownTimer(30000, 1000) {
 * 
 * 	public void onTick(long millisUntilFinished) {
 * 		mTextField.setText(&quot;seconds remaining: &quot; + millisUntilFinished / 1000);
 * 	}
 * 
 * 	public void onFinish() {
 * 		mTextField.setText(&quot;done!&quot;);
 * 	}
 * 
 * 	public void onCancel() {
 * 	}
 * }.start();
 * </pre>
 *
 */
public abstract class CountDownTimer {

	/**
	 * Duration of the countdown in millis.
	 */
	private final long millisInFuture;

	/**
	 * The interval in millis that the user receives callbacks
	 */
	private final long countDownInterval;

	/**
	 * Absolute end time on the elapsedRealtime clock, set by start(); each tick measures what is
	 * left against it, so delays do not add up.
	 */
	private long stopTimeInFuture;

	private boolean cancelled = false;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)} callbacks.
	 */
	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	/**
	 * Cancel the countdown.
	 */
	public synchronized final void cancel() {
		cancelled = true;
		// Message 1 is the only kind ever posted, so this drops both a pending tick and a pending
		// final delay.
		handler.removeMessages(1);
		onCancel();
	}

	/**
	 * Start the countdown.
	 */
	public synchronized final CountDownTimer start() {
		// Clearing the flag lets a cancelled timer be started again; a zero or negative duration
		// calls onFinish() at once and posts nothing.
		cancelled = false;
		if (millisInFuture <= 0) {
			onFinish();
			return this;
		}
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
		handler.sendMessage(handler.obtainMessage(1));
		return this;
	}

	/**
	 * Callback fired on regular interval.
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	public abstract void onFinish();

	/**
	 * Callback fired when the countdown is cancelled.
	 */
	public abstract void onCancel();

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Locking on the timer orders ticks against start() and cancel(); the flag check drops
			// a message that was already being delivered when cancel() ran.
			synchronized (CountDownTimer.this) {
				if (cancelled) {
					return;
				}

				final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < countDownInterval) {
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(1), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than countDownInterval to
					// complete, skip to next interval
					while (delay < 0) delay += countDownInterval;

					// Example: interval 1000 and onTick took 2300 ms, so delay starts at -1300,
					// becomes 700, and the next tick lands on the following interval boundary.
					sendMessageDelayed(obtainMessage(1), delay);
				}
			}
		}

	};

}

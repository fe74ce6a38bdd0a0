/*
 * Broadcasts the elapsed call time once a second as a formatted string under voip_running_action,
 * using a java.util.Timer started from a given start time. stop broadcasts voip_end_action and
 * cancels the timer.
 */
package com.braranor.cocovoice.activity.chat.call;

import android.content.Intent;

import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoipTimer {
	private static VoipTimer instance;

	private VoipTimer() {

	}

	public synchronized static VoipTimer getInstance() {
		if (instance == null) {
			instance = new VoipTimer();
		}
		return instance;
	}

	private Timer timer;
	private TimerTask timerTask;
	long startTime;
	AtomicBoolean stopped = new AtomicBoolean(true);

	/**
	 * Ignored while already running, so a second start keeps the first start time.
	 */
	public void start(long startTime) {
		if (stopped.get()) {
			this.startTime = startTime;
			startTimer();
		}
	}

	private void startTimer() {
		stopped.set(false);
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (stopped.get()) {
					return;
				}

				int timeCostSecond = VoipManager.elapsedSeconds(VoipTimer.this.startTime);
				// One second is subtracted from positive counts, so 5 elapsed seconds show as 4,
				// while zero or negative show as 0.
				if (timeCostSecond > 0) {
					timeCostSecond--;
				} else {
					timeCostSecond = 0;
				}

				String formatStr = VoipManager.formatDuration(timeCostSecond);
				Intent runnigIntent = new Intent("voip_running_action");
				runnigIntent.putExtra("voip_running_time_key", formatStr);
				LocalBroadcastHelper.sendLocalBroadcast(runnigIntent);
			}
		};
		// Runs at once, then every 1000 ms on the timer's own thread.
		timer.schedule(timerTask, 0, 1000);
	}

	public void stop() {
		Intent deleteNotifyIntent = new Intent("voip_end_action");
		LocalBroadcastHelper.sendLocalBroadcast(deleteNotifyIntent);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		stopped.set(true);
	}

}

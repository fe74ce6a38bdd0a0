/*
 * Keeps a fake upload progress for one chat message, so the UI moves between real progress
 * reports. A timer adds bytes to fakeBytes every second and broadcasts a progress update for the
 * message's row and session. Fake progress never passes 98% of totalBytes, and reaching that point
 * stops the timer.
 */
package com.braranor.cocovoice.bizlogicservice.avatar;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.chat.voip.ChatBroadcast;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class UploadProgressSimulator {
	public long fakeBytes;
	public long totalBytes;
	public long progressBytes;
	public long rowId;
	public String sessionId;
	public int sessionType;
	private Timer fakeTimer;

	public UploadProgressSimulator(long rowId, String sessionId, int sessionType) {
		this.rowId = rowId;
		this.sessionId = sessionId;
		this.sessionType = sessionType;
	}

	/**
	 * Restarting cancels any earlier timer, and a totalBytes of 0 means no timer is started. Ticks
	 * are skipped while the device is disconnected.
	 */
	public void startFakeProgress() {
		if (fakeTimer != null) {
			fakeTimer.cancel();
			fakeTimer = null;
		}
		if (totalBytes == 0) {
			return;
		}
		final long finalRealProgressBytes = (long) (totalBytes * 0.98);
		AZusLog.d("AbstractChatAsyncUploadHttpRequest", "start fake timer");
		fakeTimer = new Timer();
		fakeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!NetworkBroadcastReceiver.isConnected()) {
					return;
				}
				// The step is 15000 for network codes 3 and 4, 40000 for code 1, and 2000
				// otherwise. For example, a totalBytes of 1000000 caps at 980000, which is reached
				// on the 25th tick at 40000.
				int incr = 2000;
				int networkType = NetworkBroadcastReceiver.getNetworkTypeCode();
				if (networkType == 3 || networkType == 4) {
					incr = 15000;
				} else if (networkType == 1) {
					incr = 40000;
				}
				AZusLog.d("AbstractChatAsyncUploadHttpRequest", "fake timer schedule fakebytes:" + fakeBytes + " total:" + totalBytes);
				if (fakeBytes < totalBytes) {
					fakeBytes += incr;
					if (fakeBytes > finalRealProgressBytes) {
						fakeBytes = finalRealProgressBytes;
						stopFakeProgress();
					}
					ChatBroadcast.broadcastProcess(sessionId, rowId, sessionType);
				}
			}
		}, 1000, 1000);
	}

	public void stopFakeProgress() {
		if (fakeTimer != null) {
			AZusLog.d("AbstractChatAsyncUploadHttpRequest", "stop fake timer");
			fakeTimer.cancel();
			fakeTimer = null;
		}
	}
}

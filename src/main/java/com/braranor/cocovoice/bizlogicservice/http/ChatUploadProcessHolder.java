/*
 * Shows upload progress for one chat message through a timer that raises fakeBytes once a second,
 * while publishProgress writes the real processBytes. Each tick broadcasts a progress event for
 * the session and row. The fake value stops at 98% of totalBytes. For example, with 1,000,000
 * bytes at 40000 per tick, the 25th tick reaches 1,000,000, is clamped to 980,000, and the timer
 * stops.
 */
package com.braranor.cocovoice.bizlogicservice.http;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.chat.util.ChatBroadcastUtil;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class ChatUploadProcessHolder {
	public long processBytes;
	public long fakeBytes;
	public long totalBytes;
	private Timer fakeTimer;

	public long rowId;
	public String sessionId;
	public int chatType;

	public ChatUploadProcessHolder(long rowId, String sessionId, int chatType) {
		this.rowId = rowId;
		this.sessionId = sessionId;
		this.chatType = chatType;
	}

	public void startProcess() {
		// Any earlier timer is cancelled so a restart never leaves two timers raising fakeBytes.
		// fakeBytes itself is not reset, so the count goes on from where it was.
		if (fakeTimer != null) {
			fakeTimer.cancel();
			fakeTimer = null;
		}

		if (totalBytes == 0L) {
			return;
		}

		final long fakeLimit = (long) (totalBytes * 0.98D);

		AZusLog.d("AbstractChatAsyncUploadHttpRequest", "start fake timer");
		fakeTimer = new Timer();
		fakeTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				// Without a stored network intent the tick changes nothing and sends no broadcast.
				if (!NetworkBroadcastReceiver.hasIntent())
					return;

				// The step per second depends on the network type code: 15000 for codes 3 and 4,
				// 40000 for code 1 and 2000 otherwise.
				int perRiseBytes = 2000;
				int netType = NetworkBroadcastReceiver.getNetworkTypeCode();
				if (netType == 3 || netType == 4) {
					perRiseBytes = 15000;
				} else if (netType == 1) {
					perRiseBytes = 40000;
				}
				
				AZusLog.d("AbstractChatAsyncUploadHttpRequest", "fake timer schedule fakebytes:" + fakeBytes + " total:" + totalBytes);
				
				// Once fakeBytes has reached totalBytes, ticks return early and send no broadcast.
				if (fakeBytes < totalBytes) {
					fakeBytes += perRiseBytes;
				} else {
					return;
				}

				// Clamping and then stopping means the bar waits at 98% until a real result
				// arrives. The clamped value is still broadcast on this tick.
				if (fakeBytes > fakeLimit) {
					fakeBytes = fakeLimit;
					stopProcess();
				}

				ChatBroadcastUtil.broadcastChatProcess(sessionId, rowId,
						chatType);
			}
		}, 1000L, 1000L);
	}

	public void stopProcess() {
		if (fakeTimer != null) {
			AZusLog.d("AbstractChatAsyncUploadHttpRequest", "stop fake timer");
			fakeTimer.cancel();
			fakeTimer = null;
		}
	}
}

/*
 * Runs about once per second on the given dispatch queue while call data exists for the room,
 * timing its checks by server time. It ends the call after more than 90 seconds of lost
 * connection, warns once after 20, sends a heartbeat RPC whose result updates the data's failure
 * count, and asks BibiTalkManager to check the connection every 5 seconds and to reconnect every
 * 60. Rescheduling stops when the data is gone or the call is auto-closed.
 */
package com.braranor.baba.activity.walkietalk;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.impl.BibiTalkRequestServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.service.DispatchQueue;
import com.braranor.cocovoice.utils.HelperFunc;

public class BibiCallDurationTask implements Runnable {
	private int roomId;
	private long lastHeartBeatTime;
	private long lastConnectCheckTime;
	private long lastReconnectTime;
	private DispatchQueue dispatchQueue;
	/**
	 * Starts true and is cleared once the unstable-network toast is posted, so that toast appears
	 * at most once per task.
	 */
	private boolean unstableToastShown = true;

	public BibiCallDurationTask(int roomId, DispatchQueue dispatchQueue) {
		super();
		this.roomId = roomId;
		this.dispatchQueue = dispatchQueue;
	}

	@Override
	public void run() {
		BibiCallData currentBibiCallData = BibiTalkManager.getInstance().getBibiCallData(roomId);
		// lostTime stays 0 while healthy, so both timeouts are skipped then; with lostTime 100000
		// the warning fires once server time passes 120000 and the close after 190000.
		if (currentBibiCallData != null) {
			// stop directly when over 90 seconds
			if (currentBibiCallData.getLostTime() > 0
					&& BabaAppRuntime.getInstance().getServerTimeMillisecond() - currentBibiCallData.getLostTime() > 90000L) {

				BabaApplication.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						HelperFunc.makeToast(BabaApplication.getAppContext(), R.string.sem_time_out, 0).show();
					}
				});
				AZusLog.e("BibiTalkManager", "over 90 seconds");
				BibiTalkManager.getInstance().onAutoClose(currentBibiCallData);
			} else {
				// show toast when over 20 seconds
				if (unstableToastShown
						&& currentBibiCallData.getLostTime() > 0
						&& BabaAppRuntime.getInstance().getServerTimeMillisecond() - currentBibiCallData.getLostTime() > 20000L) {

					BabaApplication.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							HelperFunc.makeToast(BabaApplication.getAppContext(), R.string.baba_unstable_network, 0).show();
						}
					});
					unstableToastShown = false;
				}

				long currentTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();

				// check heart beat
				if (currentTime - lastHeartBeatTime > 10000L) {
					BibiTalkRequestServiceImpl.sendHeartBeat(roomId, new CocoSocketAsyncCallbackBase() {
						@Override
						public void ResponseFail(int errorcode, String errstr, String rspfuncname, byte[] reqparam) {
							BibiCallData currentBibiCallData = BibiTalkManager.getInstance().getBibiCallData(roomId);
							if (currentBibiCallData != null) {
								currentBibiCallData.addHeartBeatFailCount();
							}

							AZusLog.d("BibiTalkManager", "send rpc heart beat fail");
						}

						@Override
						public void ResponseSuccess(String functionName, byte[] req, byte[] resp) {
							BibiCallData currentBibiCallData = BibiTalkManager.getInstance().getBibiCallData(roomId);
							if (currentBibiCallData != null) {
								currentBibiCallData.setHeartBeatFailCount(0);
							}
							AZusLog.d("BibiTalkManager", "send rpc heart beat ok");
						}

					});
					lastHeartBeatTime = currentTime;
				}

				// check connect status
				if (lastConnectCheckTime == 0) {
					lastConnectCheckTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
				} else if (currentTime - lastConnectCheckTime > 5000L) {
					lastConnectCheckTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
					BibiTalkManager.getInstance().checkConnection();
				}

				// check reconnect
				if (lastReconnectTime == 0) {
					lastReconnectTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
				} else if (currentTime - lastReconnectTime > 60000L) {
					lastReconnectTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
					BibiTalkManager.getInstance().connectToRoom(currentBibiCallData);
				}

				// Reposting keeps the loop alive; the close branch above does not repost, which
				// ends the task.
				dispatchQueue.postRunnable(BibiCallDurationTask.this, 1000L);
			}

		}
	}

}

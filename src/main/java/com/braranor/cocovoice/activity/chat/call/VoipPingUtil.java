/*
 * Sends periodic call health-check requests through the socket RPC client from its own
 * HandlerThread. start stores the bean, keeping the current one if room, creation time, peer uid
 * and type all match. It then schedules message 1, which sends a ping and reschedules itself at
 * the bean's interval while running is set. stop cancels pending pings, clears running and posts
 * message 2. Message 2 sends one last ping if the data counters are unsynced, or drops the bean
 * once they are synced. The data counters are read and written under the instance lock.
 */
package com.braranor.cocovoice.activity.chat.call;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.accountapp.proto.UpdateHaveReadPrivacyResponse;
import com.selvevik.javaserver.imchatserver.proto.VoipHealthCheckRequest;

import java.util.concurrent.atomic.AtomicBoolean;

public class VoipPingUtil {
	private static final String TAG = "b";
	private static VoipPingUtil instance;
	private VoipPingBean pingBean;
	private AtomicBoolean running = new AtomicBoolean(false);

	private Handler handler;

	/**
	 * Marks the current voipData as uploaded and returns it. sendPing calls this while building
	 * each request, so isUploadSynced stays true until more data is added.
	 */
	public synchronized long getDataConsumed() {
		if (pingBean == null) {
			return 0;
		} else {
			pingBean.uploaded = pingBean.voipData;
			return pingBean.voipData;
		}

	}

	public synchronized void addDataConsumed(long value) {
		if (pingBean == null) {
			return;
		}
		pingBean.voipData += value;
	}

	/**
	 * Returns true when there is no bean; otherwise true only if no data was added since the last
	 * getDataConsumed read.
	 */
	public synchronized boolean isUploadSynced() {
		if (pingBean == null) {
			return true;
		}

		return pingBean.voipData == pingBean.uploaded;

	}

	private VoipPingUtil() {
		HandlerThread thread = new HandlerThread("VoipPingUtilThread");
		thread.start();
		handler = new Handler(thread.getLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (running.get() && pingBean != null) {
						sendPing(pingBean);
						// Removing before re-posting keeps at most one pending ping, even when
						// start has also posted one.
						handler.removeMessages(1);
						handler.sendEmptyMessageDelayed(1, pingBean.getPingInterval());
					}
					break;
				case 2:
					// stop
					if (!isUploadSynced()) {
						// if not up-to-date, make a final attempt to upload it
						sendPing(pingBean);
					} else if (!running.get()) {
						pingBean = null;
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Lazily creates the single instance, whose constructor starts the handler thread on the first
	 * call.
	 */
	public static VoipPingUtil getInstance() {
		if (instance == null) {
			instance = new VoipPingUtil();
		}
		return instance;
	}

	/**
	 * A bean for the same call keeps the current one, so the accumulated voipData and timeCount
	 * carry over a restart. The first ping fires after one interval, e.g. 10000 ms for type 0.
	 */
	public void start(VoipPingBean bean) {
		if (pingBean == null || !TextUtils.equals(pingBean.roomId, bean.roomId) || pingBean.createdTime != bean.createdTime
				|| pingBean.partUid != bean.partUid || pingBean.type != bean.type) {
			pingBean = bean;
		}

		running.set(true);
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, bean.getPingInterval());
	}

	public void stop() {
		AZusLog.e(TAG, "STOP");
		handler.removeMessages(1);
		running.set(false);
		handler.sendEmptyMessage(2);
	}

	private void sendPing(VoipPingBean bean) {
		if (bean == null) {
			return;
		}
		// 成功或失败 都计入播放时长，增加次数
		bean.advanceTimeCount();
		final CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null)
			return;
		VoipHealthCheckRequest.Builder builder = new VoipHealthCheckRequest.Builder();
		builder.baseinfo(AppUtils.getBaseInfo());
		builder.created(bean.createdTime);
		builder.partuid(bean.partUid);
		// A roomId that cannot be parsed is logged and sent as 0.
		long roomIdLong = 0L;
		try {
			roomIdLong = Long.parseLong(bean.roomId);
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}
		builder.roomid(roomIdLong);
		builder.dataconsumed(getDataConsumed());

		builder.isCaller(bean.caller);
		builder.timecount(bean.timeCount);
		builder.uid(user.getUserId());
		try {
			VoipHealthCheckRequest request = builder.build();
			
			AZusLog.d(TAG,"pingVoip");
			SocketRpcClient.callSocketMethod("msgproxy.voipHealthCheck", request.toByteArray(), 10, new EmptyAsyncCallback() {

				@Override
				public void ResponseFail(int errorcode, String url, String errMsg, byte[] header) {
					AZusLog.d(TAG, " pingVoip =ResponseFail errorcode = " + errorcode);
				}

				@Override
				public void ResponseSuccess(String url, byte[] header, byte[] body) {
					try {
						// The reply is only logged; neither success nor failure changes the bean.
						UpdateHaveReadPrivacyResponse response = WireUtils.parseMessage(body, UpdateHaveReadPrivacyResponse.class);
						if (response == null) {
							AZusLog.d(TAG, " pingVoip =ResponseFail null ");
							return;
						}
						int returnCode = response.ret;
						AZusLog.d(TAG, "pingVoip returnCode = " + returnCode);

					} catch (Exception e) {
						AZusLog.d(TAG, " pingVoip =ResponseFail null " + e.toString());
					}
				}
			});
			
			
		} catch (Exception e) {
			AZusLog.d(TAG, " pingVoip =ResponseFail " + e.toString());
		}
		
	}
}

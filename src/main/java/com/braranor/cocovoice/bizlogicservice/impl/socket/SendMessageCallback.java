/*
 * Handles the server's answer to a point-to-point chat send and settles the message's local state.
 * Either response method acts at most once per instance, guarded by a shared flag, and leads into
 * onSendSuccess or onSendFailure. Both of those record the time elapsed since construction in the
 * send statistics. On success the stored row is advanced and the session and UI are notified. On
 * failure the message is either queued for resend or saved with status 0.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.cache.UserEccHelper;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.mention.GifManager;
import com.braranor.cocovoice.activity.chat.voip.ChatBroadcast;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.avatar.AbstractChatUploadRequest;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.P2PSendStats;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;

import java.io.IOException;

public class SendMessageCallback extends EmptyAsyncCallback {

	private ChatMessageModel message = null;
	private boolean silent = false;
	/**
	 * Set by whichever response method runs first, so a second callback for the same send is
	 * ignored.
	 */
	private boolean handled = false;
	/**
	 * Taken at construction; both outcome paths subtract it from the current time to report how
	 * long the send took.
	 */
	private long startTime;

	public SendMessageCallback(ChatMessageModel message, boolean silent) {
		super();
		this.message = message;
		this.silent = silent;
		startTime = System.currentTimeMillis();
	}

	@Override
	public void ResponseFail(int errorCode, String operationCode, String errMsg, byte[] data) {
		AZusLog.d("CocoMsg", "SendMessage fail callback from server, touid=" + message.getTouid() + ",msgtype=" + message.getMsgtype()
				+ ",msgid=" + message.getMsgtime());
		// This runs before the handled check, so a duplicate failure callback for action type 4
		// still writes this log line.
		if(message instanceof RtcChatMessage && ((RtcChatMessage)message).getActiontype() == 4){
			RtcChatMessage rtcMsg = (RtcChatMessage)message;
			AZusLog.e("voiplog", "发送失败 挂断消息 roomId = "+rtcMsg.getRoomId()+" created = "+rtcMsg.getCreated()+" toid = "+ rtcMsg.getFromuid());
		}
		if (handled) {
			return;
		}
		handled = true;
		onSendFailure(errorCode);
	}

	@Override
	public void ResponseSuccess(String operationCode, byte[] errorBody, byte[] respBody) {
		if (handled) {
			return;
		}
		handled = true;
		try {
			AZusLog.d("CocoMsg", "SendMessage success callback from server, touid=" + message.getTouid() + ",msgtype=" + message.getMsgtype()
					+ ",msgid=" + message.getMsgtime());
			// A parse error is caught by the IOException branch below, which reports failure with
			// code 0 and so goes through the network-and-time resend check.
			SendP2PMessageResponse response = WireUtils.parseMessage(respBody, SendP2PMessageResponse.class);

			int ret = response.ret.intValue();
			if (ret != 0) {
				if(message instanceof RtcChatMessage && ((RtcChatMessage)message).getActiontype() == 4){
					RtcChatMessage rtcMsg = (RtcChatMessage)message;
					AZusLog.e("voiplog", "发送失败 挂断消息 roomId = "+rtcMsg.getRoomId()+" created = "+rtcMsg.getCreated()+" toid = "+ rtcMsg.getFromuid());
				}
				// An SMS-limit ret is not treated as a failure: it falls through to the success
				// path below.
				if (!ChatMessageUtil.isSmsLimitError(ret)) {
					// On an ECC version mismatch, store the version and key the server returned,
					// or drop the cached one and fetch it again when the reply lacks them;
					// onSendFailure then queues a resend, since this code counts as retryable.
					if (ECocoErrorcode.ECocoErrorcode_SENDP2P_INVALID_ECCVERSION.getValue() == ret) {
						if (response.eccversion != null && response.publickey != null) {
							UserEccHelper.saveUserEcc(message.getTouid(), response.eccversion, response.publickey.toByteArray());
						} else {
							UserEccHelper.deleteUserEcc(message.getTouid());
							AccountRequestManager.getInstance().fetchUserEcc(message.getTouid());
						}
					}
					onSendFailure(ret);
					return;
				}
			}
			if(message instanceof RtcChatMessage && ((RtcChatMessage)message).getActiontype() == 4 ){
				RtcChatMessage rtcMsg = (RtcChatMessage)message;
				AZusLog.e("voiplog", "发送成功 挂断消息 roomId = "+rtcMsg.getRoomId()+" created = "+rtcMsg.getCreated()+" toid = "+ rtcMsg.getFromuid());
			}

			onSendSuccess(response.srvtime);
		} catch (IOException ex) {
			AZusLog.e("AZusLog", ex);
			onSendFailure(0);
		}
	}

	private void onSendSuccess(Long srvtime) {

		// calc send p2p message consume time
		long consumeTime = System.currentTimeMillis() - startTime;
		P2PSendStats.getInstance().recordSend(consumeTime, true);

		// RTC messages with action type 9 stay in the resend queue here, though any of the early
		// returns below still removes them.
		if(message instanceof RtcChatMessage ){//音视频交互消息
			RtcChatMessage rtcChatMessage = (RtcChatMessage) message;
			if(rtcChatMessage.getActiontype() != 9){
				ServiceLocator.getResendQueue().removeSendingMessage(message);
			}
		}else{
			ServiceLocator.getResendQueue().removeSendingMessage(message);
		}

		ChatMessageDao chatMessageDao = DaoManager.getInstance().getP2pMessageDao();
		if (null == chatMessageDao) {
			ServiceLocator.getResendQueue().removeSendingMessage(message);
			return;
		}
		ChatMessageModel dbModel = chatMessageDao.getMessageBetween(message.getFromuid(), message.getMsgtime());
		if (null == dbModel) {
			ServiceLocator.getResendQueue().removeSendingMessage(message);
			return;
		}
		// A stored status of 2 or more means the row was already advanced, so it is not written
		// again.
		if (dbModel.getStatus() >= 2) {
			ServiceLocator.getResendQueue().removeSendingMessage(message);
			return;
		}

		message.setStatus(2);

		if (null != srvtime) {
			message.setSrvtime(srvtime);
		}

		// Status is set in order: 2 for any accepted send, 3 for the fixed ids 10000 and 10001 or
		// public-account messages, and 4 when the recipient is the current user, which overrides
		// both.
		if (10000L == message.getTouid() || 10001L == message.getTouid() || message.isPublicAccountMsg()) {
			message.setStatus(3);
		}

		if (LoginedUserManager.getCurrentUser().getUserId() == message.getTouid()) {
			message.setStatus(4);
		}
		message.encodeBlob();
		chatMessageDao.save(message);

		if (!silent && message.needSentSound()) {
			ChatBroadcast.broadcastSent(message.getTouid(), 0);
		}

		// usage stats on message sent from client
		ChatUsageCounter.recordMessageUsage(message, true);

		SessionMessageUtil.updateMessage(message);
		// Upload progress timers are keyed by the row id as a string.
		AbstractChatUploadRequest.removeProgressTimer(String.valueOf(message.getRowid()));

		if (message instanceof GifChatMessage) {
			GifChatMessage gifMessage = (GifChatMessage) message;
			if (gifMessage.getBlobObj().updateFav) {
				GifManager.saveGifBlob(gifMessage.getBlobObj(), false);
			}
		}
	}

	private void onSendFailure(int errorCode) {
		// calc send p2p message consume time
		long consumeTime = System.currentTimeMillis() - startTime;
		P2PSendStats.getInstance().recordSend(consumeTime, false);

		// A message that is not stored locally is only dropped from the queue; no status is
		// written.
		if (!ChatMessageUtil.isStored(message)) {
			ServiceLocator.getResendQueue().removeSendingMessage(message);
			return;
		}
		boolean canResend = true;
		// Positive codes are server errors, and only the too-frequent and ECC-version codes are
		// retried. Zero or negative codes, including parse errors, are retried only while the
		// network is down and no more than 5 * 60 * 1000 = 300000 ms have passed since
		// getStartSendTime. For example, an offline send started 4 minutes ago is retried, but one
		// started 6 minutes ago is not.
		if(errorCode > 0){
			canResend = (ECocoErrorcode.ECocoErrorcode_SENDP2P_FREQUENTLY.getValue() == errorCode || ECocoErrorcode.ECocoErrorcode_SENDP2P_INVALID_ECCVERSION.getValue() == errorCode);
		}
		else{
			canResend = !AppUtils.isNetworkAvailable(BabaApplication.getAppContext()) && System.currentTimeMillis() - message.getStartSendTime() <= 5 * 60 * 1000;
		}
		
		
		if (!canResend) {
			ServiceLocator.getResendQueue().removeSendingMessage(message);
			ChatMessageDao chatMessageDao2 = DaoManager.getInstance().getP2pMessageDao();
			if (null == chatMessageDao2) {
				return;
			}
			// Status 0 is saved and the session refreshed so the failed outcome is recorded.
			message.setStatus(0);
			message.encodeBlob();
			chatMessageDao2.save(message);
			SessionMessageUtil.updateMessage(message);
		} else {
			ChatMessageDao chatMessageDao2 = DaoManager.getInstance().getP2pMessageDao();
			// With no message DAO available, the message is removed rather than queued for resend.
			if (null == chatMessageDao2) {
				ServiceLocator.getResendQueue().removeSendingMessage(message);
			} else {
				ServiceLocator.getResendQueue().addResendMessage(message);
			}
		}
	}

}

/*
 * Handles the server's one-to-one chat notifications: single messages, batches of offline
 * messages, and batches of offline delivery and read acks. Each entry point parses the body and
 * acts only if the target uid is the logged-in user. handleP2PMessageNotify then dispatches by
 * type to call notices, delivery and read acks, typing status or stored chat messages. Batch
 * processing collects pending acks in two groups of parallel lists. Each group is sent and cleared
 * when it reaches 30 entries, on the last batch, or by a task delayed five seconds, so any
 * remainder still goes out.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.content.Intent;

import com.obrilia.android.tcplogin.RpcServerNotifyMethod;
import com.obrilia.android.tcplogin.ServerNotifyImplBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.voip.ChatBroadcast;
import com.braranor.cocovoice.bizlogicservice.impl.HuaweiTipHelper;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.VoipManager;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageBatchNotify;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;

import java.util.ArrayList;
import java.util.List;

public class P2PChatServerNotifyImpl extends ServerNotifyImplBase {
	private static final String TAG = "P2PChatServerNotifyImpl";
	/**
	 * Threshold for both pending-ack groups: when a group holds 30 entries it is sent and cleared
	 * before more are added.
	 */
	private static final int BATCHACK_PIECE = 30;
	private static P2PChatServerNotifyImpl s_instance = null;

	/**
	 * Parallel lists of receipt acks for batched chat messages; index i in all five lists
	 * describes the same message, since entries are only added together and only cleared together.
	 */
	private List<Long> batchAckFromUids = new ArrayList<Long>();
	private List<Long> batchAckMsgTimes = new ArrayList<Long>();
	private List<Long> batchAckMsgSrvTimes = new ArrayList<Long>();
	private List<Boolean> batchAckMsgReaded = new ArrayList<Boolean>();
	private List<Boolean> batchAckNeedSave = new ArrayList<Boolean>();

	/**
	 * Parallel lists of delete-acks for batched delivery (type 4) and read (type 10) notices,
	 * flushed by deleteBatchAckMessages; clear() does not reset them.
	 */
	private List<Long> batchDeleteAckFromUids = new ArrayList<Long>();
	private List<Long> batchDeleteAckMsgTimes = new ArrayList<Long>();
	private List<Long> batchDeleteAckMsgSrvTimes = new ArrayList<Long>();

	/**
	 * Created on the first call; later calls return the same instance, so the pending-ack lists
	 * are shared by every caller.
	 */
	public static P2PChatServerNotifyImpl getInstance() {
		if (s_instance == null) {
			s_instance = new P2PChatServerNotifyImpl();
		}
		return s_instance;
	}

	/**
	 * A body that fails to parse is dropped after printing the trace. A matching message is
	 * handled on the work handler with the batch flag false, so it is acked on its own rather than
	 * queued in the batch lists.
	 */
	@RpcServerNotifyMethod(methodName = "P2PNtf")
	public void onReceivedP2PMsg(String methodName, byte[] body){
		AZusLog.d(TAG, "onReceivedP2PMsg");
		final P2PMessageNotify notify;
		try {
			notify = (P2PMessageNotify) WireUtils.parseMessage(body, P2PMessageNotify.class);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		CurrentUser myself = LoginedUserManager.getCurrentUser();

		// A null touid or no logged-in user counts as a mismatch and the notice is only logged.
		if (notify.touid != null && myself != null  && myself.getUserId() == notify.touid.longValue()) {
			if (notify.pushid != null && notify.pushserver != null) {
				PushAckService.ackPush(notify.pushid, notify.pushserver);
			}
			CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
				@Override
				public void run() {


					try {
						AZusLog.d(TAG, "handleP2PMessageNotify from P2PNtf");
						handleP2PMessageNotify(notify, false);
					} catch (Exception e) {
						AZusLog.e(TAG, e);
					}

				}
			});

		} else {
			AZusLog.i(TAG, "P2PMsg failed with not same touid");
		}

	}

	/**
	 * Runs the batch on the work handler via handleP2PBatchOffMessageNotify after the same parse
	 * and target-uid checks as the single-message path.
	 */
	@RpcServerNotifyMethod(methodName = "P2POffBatchNtf")
	public void onReceivedP2PBatchOffMsg(String methodName, byte[] body){
		AZusLog.d(TAG, "onReceivedP2PBatchOffMsg");
		final P2PMessageBatchNotify batchOffMsgs;
		try {
			batchOffMsgs = (P2PMessageBatchNotify) WireUtils.parseMessage(body, P2PMessageBatchNotify.class);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		CurrentUser myself = LoginedUserManager.getCurrentUser();

		if (batchOffMsgs.touid != null && myself != null && myself.getUserId() == batchOffMsgs.touid.longValue()) {
			handleP2PBatchOffMessageNotify(batchOffMsgs);
		} else {
			AZusLog.i(TAG, "P2PMsg failed with not same touid,touid");
		}
	}

	/**
	 * Applies batched delivery and read acks to local messages and queues a delete-ack for each.
	 * The queue is flushed on the last batch, when 30 entries pile up, or by a task posted five
	 * seconds later.
	 */
	@RpcServerNotifyMethod(methodName = "P2POffAckBatchNtf")
	public void onReceiveOffBatchAck(String methodName, byte[] body){
		AZusLog.d(TAG, "onReceiveOffBatchAck");
		final P2PMessageBatchNotify batchNotify;
		try {
			batchNotify = (P2PMessageBatchNotify) WireUtils.parseMessage(body, P2PMessageBatchNotify.class);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		CurrentUser myself = LoginedUserManager.getCurrentUser();

		if (batchNotify.touid != null && myself != null  && myself.getUserId() == batchNotify.touid.longValue()) {
			// An empty last batch only needs the queued delete-acks flushed, so the loop task is
			// skipped.
			if ((batchNotify.msgs == null || batchNotify.msgs.size() < 1) && batchNotify.islastbatch != null && batchNotify.islastbatch) {
				CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
					@Override
					public void run() {
						deleteBatchAckMessages();
					}
				});
				return;
			}

			CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
				@Override
				public void run() {
					try {
						for (P2PMessageNotify notify : batchNotify.msgs) {
							// Types other than 4 and 10 are skipped, so they get neither a state
							// change nor a delete-ack.
							if (4 == notify.type.intValue()) {
								onReceiveAckReceived(notify, true);

								batchDeleteAckFromUids.add(notify.fromuid);
								batchDeleteAckMsgTimes.add(notify.msgid);
								batchDeleteAckMsgSrvTimes.add(notify.msgsrvtime);
							} else if (10 == notify.type.intValue()) {
								onReceiveAckReaded(notify, true);

								batchDeleteAckFromUids.add(notify.fromuid);
								batchDeleteAckMsgTimes.add(notify.msgid);
								batchDeleteAckMsgSrvTimes.add(notify.msgsrvtime);
							}
						}

						if (batchNotify.islastbatch != null && batchNotify.islastbatch) {
							deleteBatchAckMessages();
						}
					} catch (Exception e) {
						AZusLog.e(TAG, e);
					}
				}
			});
			// Posted for every non-empty batch, so delete-acks left under the threshold are still
			// sent when no last batch follows.
			CocoServerNotifyImplBase.getWorkHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					deleteBatchAckMessages();
				}
			}, 5000);
		} else {
			AZusLog.i(TAG, "P2PMsg failed with not same touid,touid");
		}
	}

	/**
	 * Synchronized so that work-handler tasks and callers of the InPost methods cannot interleave
	 * on the shared ack lists. Returns the index from the message service for a stored chat
	 * message and -1 in every other case, including blocked senders, ignored types and decode
	 * failures.
	 */
	private synchronized long handleP2PMessageNotify(P2PMessageNotify notify, boolean isFromSquare) {
		if (notify == null) return -1;
		boolean isBlocked = false;

		if (notify.fromuid != null) {
			isBlocked = BlockListHelper.isBlocked(notify.fromuid.longValue());
		}

		AZusLog.e(TAG, "handleP2PMessageNotify: from id = " + ((notify.fromuid == null) ? "null" : notify.fromuid) + " msgid:" + notify.msgid + " msgsrvtime:" + notify.msgsrvtime + " type=" + notify.type);

		switch (notify.type) {
		case 21:
			// 只处理未block的
			if (!isBlocked) {
				com.braranor.cocovoice.activity.chat.voip.VoipManager.handleOfflineNotify(notify, isFromSquare, true);
			}
			// A call notice adds nothing to the receipt lists, but a backlog of 30 from earlier
			// messages is flushed here.
			if (isFromSquare && batchAckFromUids.size() >= BATCHACK_PIECE) {
				sendBatchAckMessage();
			}
			break;

		case 29:
			// 只处理未block的
			if (!isBlocked) {
				com.braranor.cocovoice.activity.chat.voip.VoipManager.handleOfflineNotify(notify, isFromSquare, false);
			}
			if (isFromSquare && batchAckFromUids.size() >= BATCHACK_PIECE) {
				sendBatchAckMessage();
			}
			break;

		case 4:
			onReceiveAckReceived(notify, isFromSquare);
			if (isFromSquare) {
				batchDeleteAckFromUids.add(notify.fromuid);
				batchDeleteAckMsgTimes.add(notify.msgid);
				batchDeleteAckMsgSrvTimes.add(notify.msgsrvtime);

				if (batchDeleteAckMsgTimes.size() >= BATCHACK_PIECE) {
					deleteBatchAckMessages();
				}
			}
			// isInCall comes from the chat.voip VoipManager, while peerId and removeRtcMessage
			// come from the imported utils VoipManager.
			if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
				if (notify.fromuid.longValue() == VoipManager.getInstance().peerId) {
					VoipManager.getInstance().removeRtcMessage(notify.msgid.longValue());
				}
			}
			break;
		case 5:
		case 6:
			// 只处理未block的
			if (isBlocked) {
				return -1;
			}
			onReceivedInputStatus(notify);
			break;

		// These types are accepted without action and end at the final return of -1.
		case 7:
		case 8:
		case 9:
		case 11:
			break;

		case 10:
			onReceiveAckReaded(notify, isFromSquare);
			if (isFromSquare) {
				batchDeleteAckFromUids.add(notify.fromuid);
				batchDeleteAckMsgTimes.add(notify.msgid);
				batchDeleteAckMsgSrvTimes.add(notify.msgsrvtime);

				if (batchDeleteAckMsgTimes.size() >= BATCHACK_PIECE) {
					deleteBatchAckMessages();
				}
			}
			break;
		default:
			ChatMessageModel chatmsg;
			try {
				AZusLog.d(TAG, "ChatMessageUtil decode p2p message");
				chatmsg = ChatMessageUtil.parseP2PNotify(notify);
			} catch (Throwable e) {
				AZusLog.e(TAG, "ChatMessageUtil decode p2p message exception");
				e.printStackTrace();
				return -1;
			}
			if (chatmsg == null) {
				AZusLog.e(TAG, "decode message null");
				return -1;
			}
			// Media is preloaded only for messages not already stored.
			if (!ChatMessageUtil.isStored(chatmsg)) {
				ChatMessageUtil.preloadMedia(chatmsg);
			}
			
			boolean sendAck = true;
			// Batched messages are queued for a group receipt instead of an individual ack. This
			// happens before the block check, so a blocked sender's message is still acked even
			// though it is not saved.
			if (isFromSquare && notify.fromuid != null && notify.msgid != null && notify.msgsrvtime != null) {
				batchAckFromUids.add(notify.fromuid);
				batchAckMsgTimes.add(notify.msgid);
				batchAckMsgSrvTimes.add(notify.msgsrvtime);

				// The read flag records whether this message's session was the open one when it
				// arrived.
				if (SessionMessageUtil.isCurrentSession(chatmsg.getSessionid(), chatmsg.getSessionType())) {
					batchAckMsgReaded.add(true);
				} else {
					batchAckMsgReaded.add(false);
				}
				batchAckNeedSave.add(true);
				sendAck = false;
			}
			long messageIndex = -1;
			if (!isBlocked) {
				// Passed as the save argument. Msgtype 1000 gives true. With the session not open, or with
				// read receipts not open to everyone, it gives sendAck. Otherwise it gives false.
				// For example, a batched message (sendAck false) in the open session gives
				// false.
				boolean silent = chatmsg.getMsgtype() == ChatMessageModel.kChatMsgType_Future ? true : (!SessionMessageUtil
						.isCurrentSession(chatmsg.getSessionid(), chatmsg.getSessionType())
						|| !UserPrefs.isHaveReadPrivacyEveryone() ? sendAck : false);

				// The batch flag is passed as the showNotificaitonBar argument.
				messageIndex = onReceivedIMChatMessage(chatmsg, notify.fromnickname, notify.fromavatar, isFromSquare, silent, notify.isVip);

				if (((long) chatmsg.getFromuid()) == 10001) {
					UserPrefs.setReservedFlag(true);
				}
			}

			// For example, the 30th queued message triggers sendBatchAckMessage, which sends all
			// 30 and empties the five lists.
			if (isFromSquare && batchAckFromUids.size() >= BATCHACK_PIECE) {
				sendBatchAckMessage();
			}

			return messageIndex;
		}
		return -1;
	}

	/**
	 * Empty batches are handled by checkIsLastBatchFlag. Otherwise the messages are handled on the
	 * work handler, and a flush of receipt acks is scheduled five seconds later.
	 */
	private synchronized void handleP2PBatchOffMessageNotify(final P2PMessageBatchNotify batchOffMsgs) {
		AZusLog.d(TAG, "handleP2PBatchOffMessageNotify");
		if (checkIsLastBatchFlag(batchOffMsgs)) return;

		CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
			@Override
			public void run() {
				dealBatchMessages(batchOffMsgs);
			}
		});

		CocoServerNotifyImplBase.getWorkHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sendBatchAckMessage();
			}
		}, 5000);
	}

	/**
	 * Runs on the caller's thread with the batch flag false, so the message is acked on its own.
	 * Unlike onReceivedP2PMsg, it does not check the target uid.
	 */
	public void handleP2PMessageNotifyInPost(final P2PMessageNotify notify) {
		AZusLog.d(TAG, "handleP2PMessageNotifyInPost");
		if (notify == null) return;

		if (notify.pushid != null && notify.pushserver != null) {
			PushAckService.ackPush(notify.pushid, notify.pushserver);
		}
		handleP2PMessageNotify(notify, false);
	}

	/**
	 * Same as handleP2PBatchOffMessageNotify except that the messages are handled on the caller's
	 * thread before the delayed flush is scheduled.
	 */
	public void handleP2PBatchOffMessageNotifyInPost(final P2PMessageBatchNotify batchOffMsgs) {
		AZusLog.d(TAG, "handleP2PBatchOffMessageNotifyInPost");

		if (checkIsLastBatchFlag(batchOffMsgs)) return;

		dealBatchMessages(batchOffMsgs);

		CocoServerNotifyImplBase.getWorkHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sendBatchAckMessage();
			}
		}, 5000);
	}

	/**
	 * Returns true when the batch has no messages, so the caller stops. In that case any queued
	 * receipt acks are flushed on the work handler. If it is also the last batch, loading is first
	 * marked finished and announced.
	 */
	private boolean checkIsLastBatchFlag(P2PMessageBatchNotify batchOffMsgs) {
		if ((batchOffMsgs.msgs == null || batchOffMsgs.msgs.size() < 1)) {
			AZusLog.d(TAG, "batchOffMsgs.getMsgsCount() < 1");
			if (batchOffMsgs.islastbatch != null && batchOffMsgs.islastbatch) {
				LocalBroadcastHelper.sendLocalBroadcast(new Intent(
						"message_load_finish"));
				setLoadingMessageFinish();
			}

			CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
				@Override
				public void run() {
					sendBatchAckMessage();
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Any exception stops the remaining messages of the batch and skips the last-batch handling;
	 * it is only logged.
	 */
	private void dealBatchMessages(final P2PMessageBatchNotify batchOffMsgs) {
		try {
			for (P2PMessageNotify notify : batchOffMsgs.msgs) {
				AZusLog.d(TAG, "handleP2PMessageNotify from dealBatchMessages");
				handleP2PMessageNotify(notify, true);
			}

			// Calls canShowHwTip with each message's server time in order, stopping at the first
			// call that returns true.
			for (P2PMessageNotify notify : batchOffMsgs.msgs) {
				if (HuaweiTipHelper.canShowHwTip(notify.msgsrvtime)) {
					break;
				}
			}

			// Unlike the delayed flush, the last batch sends pending receipt acks at once.
			if (batchOffMsgs.islastbatch != null && batchOffMsgs.islastbatch) {
				LocalBroadcastHelper.sendLocalBroadcast(new Intent(
						"message_load_finish"));
				setLoadingMessageFinish();
				sendBatchAckMessage();
			}
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}
	}

	/**
	 * With no logged-in user nothing is recorded.
	 */
	private void setLoadingMessageFinish() {
		CurrentUser curUser = LoginedUserManager.getCurrentUser();
		if (curUser != null) {
			curUser.setMessageLoadingFinish(true);
		}
	}

	/**
	 * Handles the notice on the work handler with the caller's batch flag. There is no target-uid
	 * check and no push ack.
	 */
	public void dealMsgNotifyFromGcm(final P2PMessageNotify notify, final boolean isFromSquare) {

		CocoServerNotifyImplBase.getWorkHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					AZusLog.d(TAG, "handleP2PMessageNotify from gcmMsgNotify");
					handleP2PMessageNotify(notify, isFromSquare);
				} catch (Exception e) {
					AZusLog.e(TAG, e);
				}
			}
		});

	}

	/**
	 * Does nothing while any of the three id lists is empty. Otherwise it passes all five lists to
	 * the socket service, then clears them so the next batch starts empty.
	 */
	private void sendBatchAckMessage() {
		if (batchAckFromUids.size() > 0 && batchAckMsgTimes.size() > 0 && batchAckMsgSrvTimes.size() > 0) {
			P2PChatSocketService.ackReceivedsP2POffMessage(batchAckFromUids, batchAckMsgTimes, batchAckMsgSrvTimes, batchAckMsgReaded, batchAckNeedSave, null);
			batchAckFromUids.clear();
			batchAckMsgTimes.clear();
			batchAckMsgSrvTimes.clear();
			batchAckMsgReaded.clear();
			batchAckNeedSave.clear();
		}
	}

	/**
	 * Only the uid list size is checked before the three lists are sent and cleared.
	 */
	private void deleteBatchAckMessages() {
		if (batchDeleteAckFromUids.size() > 0) {
			P2PChatSocketService.ackBatchReceivedDel(batchDeleteAckFromUids, batchDeleteAckMsgTimes, batchDeleteAckMsgSrvTimes);
			batchDeleteAckFromUids.clear();
			batchDeleteAckMsgTimes.clear();
			batchDeleteAckMsgSrvTimes.clear();
		}
	}

	/**
	 * A null message returns -1 without calling the message service. Otherwise it returns the
	 * service's result.
	 */
	private static long onReceivedIMChatMessage(ChatMessageModel chatmsg, String fromnickname, String fromavatar, boolean showNotificaitonBar, boolean save, Boolean isVip) {
		if (chatmsg != null) {
			return ServiceLocator.getMessageService().receiveMessage(save, chatmsg, fromnickname, fromavatar, true, true, showNotificaitonBar, isVip);
		}

		return -1;
	}

	/**
	 * Maps type 5 to status 1 and type 6 to status 2. Any other type broadcasts nothing.
	 */
	private static void onReceivedInputStatus(P2PMessageNotify notify) {
		int status = -1;
		if (5 == notify.type.intValue()) {
			status = 1;
		} else if (6 == notify.type.intValue()) {
			status = 2;
		}

		if (-1 != status) {
			ChatBroadcast.broadcastInputting(notify.fromuid.longValue(), status);
		}
	}

	/**
	 * Marks the matching local message with state 3 unless the sender uid is 10000.
	 */
	private static void onReceiveAckReceived(P2PMessageNotify notify, boolean isFromSquare) {
		if (notify.fromuid != null && notify.fromuid.longValue() == 10000L) {
			return;
		}

		modifyMessage(notify, 3, isFromSquare);

	}

	/**
	 * With read receipts open to everyone, the message gets state 4. Notices from sender uid 10000
	 * are ignored.
	 */
	private static void onReceiveAckReaded(P2PMessageNotify notify, boolean isFromSquare) {
		if (notify.fromuid != null && notify.fromuid.longValue() == 10000L) {
			return;
		}

		if (UserPrefs.isHaveReadPrivacyEveryone()) {
			modifyMessage(notify, 4, isFromSquare);
		} else {
			// read receipts are off: keep the message as delivered and delete the ack
			modifyMessage(notify, 3, isFromSquare);
			P2PChatSocketService.ackReceivedDelMessage(notify.fromuid.longValue(), notify.msgid.longValue(), notify.msgsrvtime.longValue());
		}
	}

	/**
	 * Does nothing if the notice or any of its three ids is null. Batched notices pass false as
	 * the last argument, single ones pass true.
	 */
	private static void modifyMessage(P2PMessageNotify notify, int state, boolean isFromSquare) {
		if (notify == null || notify.fromuid == null || notify.msgid == null || notify.msgsrvtime == null) {
			return;
		}

		ServiceLocator.getMessageService().updateMessageState(notify.fromuid.longValue(), notify.msgid.longValue(), notify.msgsrvtime.longValue(), state, !isFromSquare);
	}

	/**
	 * Replaces only the five receipt lists with new empty ones; queued delete-acks are kept.
	 */
	public void clear() {
		batchAckFromUids = new ArrayList<Long>();
		batchAckMsgTimes = new ArrayList<Long>();
		batchAckMsgSrvTimes = new ArrayList<Long>();
		batchAckMsgReaded = new ArrayList<Boolean>();
		batchAckNeedSave = new ArrayList<Boolean>();
	}
}

/*
 * Base for chat media uploads, where each instance follows one message's upload. On the transfer
 * callbacks it writes the returned URL and AES key into the message, saves it, and hands it to a
 * subclass send hook, or it resets or flags the message for resend. Two static maps, keyed by the
 * message row id as a string, link running tasks and fake progress simulators, so cancellation and
 * the UI can find an upload from the message alone. Subclasses choose the message store, the
 * stored-check and the send step. The constructor starts tracking, and the success and failure
 * callbacks stop fake progress before anything else.
 */
package com.braranor.cocovoice.bizlogicservice.avatar;

import android.content.Context;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.ChatBroadcast;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.cache.MediaTrackManager;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.blobs.AudioBlob;
import com.braranor.cocovoice.dao.model.blobs.FileBlob;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.AudioChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.FileChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MusicChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.OrignalImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.transfer.FileTransferTask;
import com.braranor.cocovoice.transfer.TransferResult;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractChatUploadRequest extends FileTransferTask {
	/**
	 * Shared by every upload of every subclass. An entry is added when a task is built and removed
	 * by cancelTask or cancelMessage.
	 */
	private static Map<String, FileTransferTask> pendingTasks = new HashMap<String, FileTransferTask>();
	/**
	 * Simulators stay here after their task ends, so getProgressTimer can still return them. Only
	 * removeProgressTimer drops one, which happens on the no-send branch of onTransferSuccess.
	 */
	private static Map<String, UploadProgressSimulator> progressTimers = new HashMap<String, UploadProgressSimulator>();
	/**
	 * The elapsed time reported to MediaTrackManager is measured from this value, which the
	 * constructor sets again.
	 */
	private long startTime = System.currentTimeMillis();

	protected ChatMessageModel message;

	protected AbstractChatUploadRequest(Context context, ChatMessageModel msg) {
		super(context);
		this.message = msg;
		startTime = System.currentTimeMillis();
		// Registering in the constructor lets cancelMessage find the task as soon as it is built,
		// before any transfer starts.
		startTracking(String.valueOf(msg.getRowid()), this, msg);
	}

	public static UploadProgressSimulator getProgressTimer(String key) {
		return progressTimers.get(key);
	}

	/**
	 * A null key or task is ignored. An existing simulator for the row id is reused, so restarting
	 * resumes from its fakeBytes instead of zero.
	 */
	public static void startTracking(String key, FileTransferTask task, ChatMessageModel msg) {
		if (key == null || task == null) {
			return;
		}
		pendingTasks.put(key, task);

		UploadProgressSimulator sim = progressTimers.get(key);
		if (sim == null) {
			sim = new UploadProgressSimulator(msg.getRowid(), msg.getSessionid(), msg.getSessionType());
			// Only image, video, music and file messages set totalBytes. For audio and any other
			// type it stays 0, and startFakeProgress then returns without a timer.
			if (msg instanceof ImageChatMessage) {
				sim.totalBytes = ((ImageChatMessage) msg).getImgSize();
			} else if (msg instanceof VideoChatMessage) {
				sim.totalBytes = ((VideoChatMessage) msg).getBlobObj().videosize;
			} else if (msg instanceof MusicChatMessage) {
				sim.totalBytes = ((MusicChatMessage) msg).getBlobObj().fileSize;
			} else if (msg instanceof FileChatMessage) {
				sim.totalBytes = ((FileChatMessage) msg).getBlobObj().fileSize;
			}
			progressTimers.put(String.valueOf(msg.getRowid()), sim);
		}
		sim.startFakeProgress();
	}

	/**
	 * Stops the fake timer but keeps the simulator in progressTimers, so its last fakeBytes stays
	 * readable.
	 */
	public static void cancelTask(String taskKey) {
		pendingTasks.remove(taskKey);
		UploadProgressSimulator sim = progressTimers.get(taskKey);
		if (sim != null) {
			sim.stopFakeProgress();
		}
	}


	/**
	 * While the upload is still pending, the task's own cancel is called. When no task is
	 * registered, the stored message is flagged directly, so cancelling still works after the task
	 * object is gone.
	 */
	public static void cancelMessage(final ChatMessageModel msg) {
		String taskKey = String.valueOf(msg.getRowid());
		UploadProgressSimulator sim = progressTimers.get(taskKey);
		if (sim != null) {
			sim.stopFakeProgress();
		}
		FileTransferTask task = null;
		task = pendingTasks.remove(taskKey);
		if (task != null) {
			task.cancel();
		} else {
			markCancelled(msg);
		}

	}
	
	public static void removeProgressTimer(String taskKey)
	{
		progressTimers.remove(taskKey);
	}

	/**
	 * The tracking name is the part after the last slash. For example, a URL ending in
	 * "dir/abc123" reports "abc123". A null URL or one with no slash uses the plain finishTrack
	 * instead.
	 */
	@Override
	public void onTransferSuccess(TransferResult result) {
		long elapsedTime = System.currentTimeMillis() - startTime;
		String key = String.valueOf(message.getRowid());
		cancelTask(key);
		String resourceUrl = result.url;
		int index = (resourceUrl == null ? -1 : resourceUrl.lastIndexOf("/"));
		if (index != -1) {
			MediaTrackManager.finishTrackWithUrl(key, getRequestBytes(), elapsedTime, getResultCode(),
					getResultMessage(), resourceUrl.substring(index + 1));
		} else {
			MediaTrackManager.finishTrack(key, getRequestBytes(), elapsedTime, getResultCode(), getResultMessage());
		}

		// With no store, or when the subclass reports the message as not stored, the message only
		// goes through requeueTask and no URL is written.
		if (getMessageDao() == null) {
			ServiceLocator.getResendQueue().requeueTask(message);
			return;
		}

		if (!isSendable()) {
			ServiceLocator.getResendQueue().requeueTask(message);
			return;
		}

		// Both URL fields receive the same result.url. File and music messages get no crypt URL
		// field.
		String aesKey = result.aesKey;
		String cryptUrl = result.url;
		String httpUrl = result.url;

		switch (message.getMsgtype()) {
		case ChatMessageModel.kChatMsgType_OrigImage:
			OrignalImageChatMessage imageChatMessage1 = (OrignalImageChatMessage) message;
			imageChatMessage1.setOrigImgUrlHttp(httpUrl);
			imageChatMessage1.setFileaes256key(aesKey);
			imageChatMessage1.setCryptorigimgurl(cryptUrl);
			break;
		case ChatMessageModel.kChatMsgType_Image:
			ImageChatMessage imageChatMessage = (ImageChatMessage) message;
			imageChatMessage.setImgUrlHttp(httpUrl);
			imageChatMessage.setFileaes256key(aesKey);
			imageChatMessage.setCryptimgurl(cryptUrl);
			break;

		case ChatMessageModel.kChatMsgType_Audio:
			AudioChatMessage voiceBlob = (AudioChatMessage) message;
			AudioBlob audioBlob = voiceBlob.getBlobObj();
			audioBlob.fileUrlHttp = httpUrl;
			audioBlob.fileaes256key = aesKey;
			audioBlob.cryptfileurlHttp = cryptUrl;
			break;

		case ChatMessageModel.kChatMsgType_ShortVideo:
			VideoChatMessage videoMessage = (VideoChatMessage) message;
			ShortVideoBlob blob = videoMessage.getBlobObj();
			blob.videourl = httpUrl;
			blob.fileaes256key = aesKey;
			blob.cryptfileurl = cryptUrl;
			break;
		case ChatMessageModel.kChatMsgType_File:
			FileChatMessage fileChatMessage = (FileChatMessage) message;
			FileBlob fileBlob = fileChatMessage.getBlobObj();
			fileBlob.urlHttp = httpUrl;
			fileBlob.fileaes256key = aesKey;
			break;

		case ChatMessageModel.kChatMsgType_Music:
			MusicChatMessage musicChatMessage = (MusicChatMessage) message;
			MusicBlob musicBlob = musicChatMessage.getBlobObj();
			musicBlob.urlHttp = httpUrl;
			musicBlob.fileaes256key = aesKey;
			break;

		default:
			break;
		}

		// This call comes before the database check, so it runs even when the stored record turns
		// out to be deleted.
		ServiceLocator.getResendQueue().requeueTask(message);

		ChatMessageDao messageDao = getMessageDao();

		if (messageDao == null) {
			return;
		}

		// The record is looked up by sender id and message time, not by row id. If it is gone,
		// nothing is saved or sent.
		final ChatMessageModel dbRecord = messageDao.getMessageBetween(message.getFromuid(), message.getMsgtime());
		if (dbRecord == null) {
			return; // 消息已经被删除
		}
		boolean shouldSend = true;
		// Only messages from the p2p table can take the no-send branch, and only when
		// isSmsLimitError(-1) returns true.
		if (message.isFromP2PTable() && ChatMessageUtil.isSmsLimitError(-1)) {
			shouldSend = false;
		}

		// The blob holding the new URL and key is encoded before saving, so the stored copy
		// matches what sendMessage sends.
		if (shouldSend) {
			message.encodeBlob();
			messageDao.save(message);
			sendMessage();
		} else {
			// Status 2 is set only when the stored record is below 2. A recipient id of 10000 or a
			// public account message then gets 3, which overrides that.
			if (dbRecord.getStatus() < 2) {
				message.setStatus(2);
			}

			if (10000L == message.getTouid() || message.isPublicAccountMsg()) {
				message.setStatus(3);
			}
			message.encodeBlob();
			messageDao.save(message);
			if (message.needSentSound()) {
				ChatBroadcast.broadcastSent(message.getTouid(), message.getSessionType());
			}
			SessionMessageUtil.updateMessage(message);
			ChatUsageCounter.recordMessageUsage(message, true);
			// This branch ends the upload locally, so the simulator is dropped here.
			removeProgressTimer(String.valueOf(message.getRowid()));
		}
	}

	/**
	 * Codes 1001 and 1002 give up at once. Other codes give up when the network is reported
	 * available, or when more than 300000 ms (five minutes) have passed since getStartSendTime;
	 * otherwise the message is retried. For example, offline at 2 minutes calls retryTask, while
	 * offline at 6 minutes resets the message.
	 */
	@Override
	public void onTransferFailed(int code) {
		long elapsedTime = System.currentTimeMillis() - startTime;
		String key = String.valueOf(message.getRowid());
		cancelTask(key);

		final ChatMessageDao messageDao = getMessageDao();

		if (messageDao == null) {
			ServiceLocator.getResendQueue().requeueTask(message);
			return;
		}

		if (!isSendable()) {
			ServiceLocator.getResendQueue().requeueTask(message);
			return;
		}

		boolean shouldCancel = false;
		if (code == 1001 || code==1002) {
			shouldCancel = true;
		} else if (AppUtils.isNetworkAvailable(BabaApplication.getAppContext())
				|| System.currentTimeMillis() - message.getStartSendTime() > 300000L) {
			shouldCancel = true;
		}
		if (shouldCancel) {

			// 重置Message的状态, 以用于重发
			if(code!=1001)
			     MediaTrackManager.failTrack(key, getRequestBytes(), elapsedTime, getResultCode(), getResultMessage());

			ServiceLocator.getResendQueue().requeueTask(message);

			// Saving status 0 leaves the message ready to be sent again later.
			message.setStatus(0);
			message.encodeBlob();
			messageDao.save(message);

			SessionMessageUtil.updateMessage(message);
		} else {
			if(code!=1001)
			     MediaTrackManager.updateProgress(key, getRequestBytes(), elapsedTime, getResultMessage());
			ServiceLocator.getResendQueue().retryTask(message);
		}
	}

	@Override
	public void onCancel() {
		// Flags the stored message the same way cancelMessage does when no task is pending.
		markCancelled(this.message);
	}

	/**
	 * Works on the freshly loaded record, not on msg, and picks the store by session type rather
	 * than by subclass, so it can run from static code. Short video, image, original image, music
	 * and file messages keep their status and get cancelByUser set. Any other type is reset to
	 * status 0 and its session is updated.
	 */
	private static void markCancelled(final ChatMessageModel msg) {
		if (msg == null) {
			return;
		}
		ServiceLocator.getResendQueue().requeueTask(msg);

		final ChatMessageDao messageDao = DaoManager.getInstance().getMessageCacheByType(msg.getSessionType());
		if (messageDao == null) {
			return;
		}
		final ChatMessageModel dbMsg = messageDao.getMessageBetween(msg.getFromuid(), msg.getMsgtime());
		if (dbMsg == null) {
			return; // 消息已经被删除
		}
		if (dbMsg.getMsgtype() == ChatMessageModel.kChatMsgType_ShortVideo) {
			((VideoChatMessage) dbMsg).getBlobObj().cancelByUser = true;
			messageDao.save(dbMsg);
		} else if (dbMsg.getMsgtype() == ChatMessageModel.kChatMsgType_Image || dbMsg.getMsgtype() == ChatMessageModel.kChatMsgType_OrigImage) {
			((ImageChatMessage) dbMsg).setCancelByUser(true);
			messageDao.save(dbMsg);
		}else if(dbMsg.getMsgtype()==ChatMessageModel.kChatMsgType_Music){
			((MusicChatMessage)dbMsg).getBlobObj().cancelByUser=true;
			messageDao.save(dbMsg);
		}else if(dbMsg.getMsgtype()==ChatMessageModel.kChatMsgType_File){
			((FileChatMessage)dbMsg).getBlobObj().cancelByUser=true;
			messageDao.save(dbMsg);
		}else {
			// 重置Message的状态, 以用于重发
			dbMsg.setStatus(0);
			messageDao.save(dbMsg);
			SessionMessageUtil.updateMessage(dbMsg);
		}
	}

	/**
	 * Real progress goes into progressBytes, while fakeBytes keeps its own count. The simulator is
	 * looked up by row id and may be absent.
	 */
	@Override
	public void onProgress(long progress, long total) {
		message.setProcessBytes(progress);
		UploadProgressSimulator sim = progressTimers.get(String.valueOf(message.getRowid()));
		if (sim != null) {
			sim.progressBytes = progress;
		}
	}

	protected abstract ChatMessageDao getMessageDao();

	protected abstract boolean isSendable();

	protected void sendMessage() {

	}

	/**
	 * transferInfo is inherited. These three getters fall back to 0, 0 and an empty string while
	 * it is null.
	 */
	private long getRequestBytes() {
		return (transferInfo != null) ? transferInfo.getBytes() : 0;
	}

	private int getResultCode() {
		return (transferInfo != null) ? transferInfo.getCode() : 0;
	}

	private String getResultMessage() {
		return (transferInfo != null) ? transferInfo.getMessage() : "";
	}
}

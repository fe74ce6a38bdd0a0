/*
 * Uploads a chat message's media file and then finishes sending that message, with subclasses
 * choosing the message store and the server path. Two static maps keyed by the message row id link
 * each running upload request and its progress holder, so UI code and cancellation can reach them
 * from outside the request. The constructor registers the request. processResult copies the
 * returned URL and AES key into the message, saves it and sends it or marks it sent. processFailed
 * either gives up or queues a resend, and publishProgress feeds real byte counts to the holder.
 */
package com.braranor.cocovoice.bizlogicservice.http;

import android.content.Context;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.chat.ChatUsageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatBroadcastUtil;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.blobs.AudioBlob;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.AudioChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MusicChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.OrignalImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.tcpupload.TcpUploadFileBase;
import com.braranor.cocovoice.tcpupload.UploadResult;
import com.braranor.cocovoice.track.TrackManager;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractChatAsyncUploadHttpRequest extends TcpUploadFileBase {
	/**
	 * Running uploads by row id string; cancelUpload removes an entry here to find the request it
	 * cancels.
	 */
	private static Map<String, TcpUploadFileBase> uploadRequests = new HashMap<String, TcpUploadFileBase>();

	/**
	 * Progress holders by row id string; entries stay after an upload ends until
	 * removeFromProcessMap drops them, so the UI can still read progress.
	 */
	private static Map<String, ChatUploadProcessHolder> progressHolders = new HashMap<String, ChatUploadProcessHolder>();

	protected ChatMessageModel message;
	/**
	 * Start of the upload, used to work out the elapsed time reported to TrackManager on success
	 * and on failure.
	 */
	private long startTime = System.currentTimeMillis();

	protected AbstractChatAsyncUploadHttpRequest(Context context, ChatMessageModel message) {
		super(context);
		this.message = message;
		startTime = System.currentTimeMillis();
		// Registering in the constructor means any request that is built is at once reachable
		// through cancelUpload and has its fake-progress timer started.
		addToUploadMap(String.valueOf(message.getRowid()), this, message);
	}

	public static ChatUploadProcessHolder getUploadProcessHolder(String chatKey) {
		return progressHolders.get(chatKey);
	}

	/**
	 * A null row id or request is ignored. A holder that already exists is reused, so on a retry
	 * its timer restarts instead of a second holder being made.
	 */
	public static void addToUploadMap(String rowId, TcpUploadFileBase request, ChatMessageModel msg) {
		if (rowId == null || request == null)
			return;
		uploadRequests.put(rowId, request);

		ChatUploadProcessHolder holder = progressHolders.get(rowId);
		if (holder == null) {
			holder = new ChatUploadProcessHolder(msg.getRowid(),
					msg.getSessionid(), msg.getSessionType());
			// Only image, video and music set totalBytes; for other types it stays 0 and
			// startProcess runs no fake timer.
			if (msg instanceof ImageChatMessage) {
				holder.totalBytes = ((ImageChatMessage) msg).getImgSize();
			} else if (msg instanceof VideoChatMessage) {
				holder.totalBytes = ((VideoChatMessage) msg).getBlobObj().videosize;
			} else if (msg instanceof MusicChatMessage) {
				holder.totalBytes = ((MusicChatMessage) msg).getBlobObj().fileSize;
			}
			progressHolders.put(String.valueOf(msg.getRowid()), holder);
		}
		holder.startProcess();
	}

	public static void removeFromUploading(String rowId) {
		uploadRequests.remove(rowId);
		ChatUploadProcessHolder holder = progressHolders.get(rowId);
		if (holder != null) {
			holder.stopProcess();
		}
	}

	/**
	 * The holder's timer is stopped first. If a live request is found it is cancelled, and its
	 * processCanceled then marks the cached message. Otherwise the cached copy is marked directly,
	 * which covers a message waiting for resend.
	 */
	public static void cancelUpload(ChatMessageModel model) {
		String rowId = String.valueOf(model.getRowid());

		ChatUploadProcessHolder holder = progressHolders.get(rowId);
		if (holder != null) {
			holder.stopProcess();
		}

		TcpUploadFileBase uploadRequest = uploadRequests.remove(rowId);

		if (uploadRequest != null) {
			uploadRequest.cancel();
		} else {
			cancelCachedMessage(model);
		}
	}

    /**
     * Pulls the message out of the resend queue and reloads the stored copy by sender uid and
     * message time. Video, image and music get a user-cancel flag. Any other type gets status 0
     * and a session status refresh.
     */
    private static void cancelCachedMessage(ChatMessageModel msgModel) {
        if (msgModel != null) {
            CocoBizServiceMgr.getResendService().removeResendable(msgModel);

            ChatMessageDao msgDao = CocoDBFactory.getInstance().getCacheChatMessageDao(msgModel.getSessionType());
            if (msgDao != null) {
                ChatMessageModel saved = msgDao.getMessage(msgModel.getFromuid(), msgModel.getMsgtime());
                if (saved != null) {
                    if (saved.getMsgtype() == ChatMessageModel.kChatMsgType_ShortVideo) {
                        ((VideoChatMessage) saved).getBlobObj().cancelByUser = true;
                        msgDao.saveMessage(saved);
                    } else if (saved.getMsgtype() == ChatMessageModel.kChatMsgType_Image || saved.getMsgtype() == ChatMessageModel.kChatMsgType_OrigImage) {
                        ((ImageChatMessage) saved).setCancelByUser(true);
                        msgDao.saveMessage(saved);
                    } else if (saved.getMsgtype() == ChatMessageModel.kChatMsgType_Music) {
                        ((MusicChatMessage) saved).getBlobObj().cancelByUser = true;
                        msgDao.saveMessage(saved);
                    } else {
                        saved.setStatus(0);
                        msgDao.saveMessage(saved);
                        SessionUtil.updateSendStatus(saved);
                    }
                }
            }
        }
    }


    /**
     * Drops the progress holder for good. Unlike removeFromUploading, this forgets the byte
     * counts.
     */
    public static void removeFromProcessMap(String chatkey) {
		progressHolders.remove(chatkey);
	}

	@Override
    public void processResult(UploadResult result) {
        // The upload is dropped from the running map and its fake timer stopped before anything
        // else, so a later cancelUpload finds no request for this row.
        long costTime = System.currentTimeMillis() - startTime;
        String rowid = String.valueOf(message.getRowid());
        removeFromUploading(rowid);

        UploadResult uploadResult = result;
        String fileUrl = uploadResult.url;

        // When the URL has a slash, the part after the last one is passed to tracking as well; for
        // "a/b/c.jpg" that is "c.jpg".
        int hasNamespace = fileUrl == null ? -1 : fileUrl.lastIndexOf("/");
        if(hasNamespace != -1){
            TrackManager.onUploadSuccess(rowid,getUploaderConnectTime(),costTime, getUploaderProtoType(), getUploaderServerUrl(), fileUrl.substring(hasNamespace + 1));
        }else {
            TrackManager.onUploadSuccess(rowid,getUploaderConnectTime(),costTime, getUploaderProtoType(), getUploaderServerUrl());
        }

        // Updates only go ahead while the subclass's store exists and still holds the message;
        // otherwise the upload result is only tracked.
        if (getMessageDao() != null && checkMessageExist()) {
            String aeskey = uploadResult.mediaaeskey;
            String fileUrlCrypt = uploadResult.url;
            String fileUrlHttp = uploadResult.url;

            // The same url goes into both the plain and the crypt fields. Music has no crypt
            // field, and types not listed get no URL.
            switch (message.getMsgtype()) {
                case ChatMessageModel.kChatMsgType_Audio: {
                    AudioBlob audioBlob = ((AudioChatMessage) message).getBlobObj();
                    audioBlob.fileUrlHttp = fileUrlHttp;
                    audioBlob.fileaes256key = aeskey;
                    audioBlob.cryptfileurlHttp = fileUrlCrypt;
                    break;
                }
                case ChatMessageModel.kChatMsgType_OrigImage: {
                    OrignalImageChatMessage orimessage = (OrignalImageChatMessage) message;
                    orimessage.setOrigImgUrlHttp(fileUrlHttp);
                    orimessage.setFileaes256key(aeskey);
                    orimessage.setCryptorigimgurl(fileUrlCrypt);
                    break;
                }
                case ChatMessageModel.kChatMsgType_Image: {
                    ImageChatMessage imessage = (ImageChatMessage) message;
                    imessage.setImgUrlHttp(fileUrlHttp);
                    imessage.setFileaes256key(aeskey);
                    imessage.setCryptimgurl(fileUrlCrypt);
                    break;
                }
                case ChatMessageModel.kChatMsgType_ShortVideo: {
                    VideoChatMessage videoMessage = (VideoChatMessage) message;
                    ShortVideoBlob blob = videoMessage.getBlobObj();
                    blob.videourl = fileUrlHttp;
                    blob.fileaes256key = aeskey;
                    blob.cryptfileurl = fileUrlCrypt;
                    break;
                }
                case ChatMessageModel.kChatMsgType_Music: {
                    MusicBlob musicBlob = ((MusicChatMessage) message).getBlobObj();
                    musicBlob.urlHttp = fileUrlHttp;
                    musicBlob.fileaes256key = aeskey;
                    break;
                }
            }

            CocoBizServiceMgr.getResendService().removeResendable(message);

            ChatMessageDao msgdao = getMessageDao();
            if (msgdao != null) {
                // The stored row must still exist, so a message deleted while uploading is not
                // written back.
                ChatMessageModel saved = msgdao.getMessage(message.getFromuid(), message.getMsgtime());
                if (saved != null) {

                    // sendSuc is true only for P2P-table messages when isSmsLimitError(-1) holds.
                    // The message is then marked sent locally and not sent to the server.
                    boolean sendSuc = message.isFromP2PTable() && ChatMessageUtil.isSmsLimitError(-1);
                    if (!sendSuc) {
                        // 发消息
                        message.encodeBlob();
                        msgdao.saveMessage(message);
                        sendMessageToServer();
                    } else {
                        // Status 2 is set only when the stored status is below 2, so a status
                        // already advanced is not lowered.
                        if (saved.getStatus() < 2)
                            message.setStatus(2);
                        if (10000L == message.getTouid() || message.isPublicAccountMsg())
                            message.setStatus(3);

                        message.encodeBlob();
                        msgdao.saveMessage(message);

                        if (message.needSentSound())
                            ChatBroadcastUtil.broadcastMessageSent(message.getTouid(), message.getSessionType());
                        SessionUtil.updateSendStatus(message);

                        ChatUsageHelper.recordSentUsage(message, true);

                        // No further progress is expected on this branch, so the holder is dropped
                        // here, while the send-to-server branch keeps it.
                        removeFromProcessMap(String.valueOf(message.getRowid()));
                    }
                }
            }
        }
    }

   @Override
   public void processFailed(int failtype) {
       // Mirrors processResult: the elapsed time is measured and the upload unregistered before
       // deciding between giving up and retrying.
       long costTime = System.currentTimeMillis() - startTime;
       String rowid = String.valueOf(message.getRowid());
       removeFromUploading(rowid);

       ChatMessageDao msgDao = getMessageDao();

       // With no store, or with the message gone, there is nothing to mark, so the message only
       // leaves the resend queue.
       if (msgDao == null || !checkMessageExist()) {
           CocoBizServiceMgr.getResendService().removeResendable(message);
       } else if (failtype == 1001
               || failtype == 1002
               || HelperFunc.isRealAirplaneMode(BabaApplication.getAppContext())
               || System.currentTimeMillis() - message.getStartSendTime() > 300000L) {
           // Gives up on fail type 1001 or 1002, in airplane mode, or after more than 300000 ms
           // since the send started. A message started 6 minutes ago (360000 ms) is set to status
           // 0 even on another fail type. Type 1001 is not tracked.
           if (failtype != 1001) {
               TrackManager.onUploadFinalFail(rowid,getUploaderConnectTime(),costTime, getUploaderProtoType(), getUploaderServerUrl());
           }
           CocoBizServiceMgr.getResendService().removeResendable(message);
           message.setStatus(0);
           message.encodeBlob();
           msgDao.saveMessage(message);
           SessionUtil.updateSendStatus(message);
       } else {
           // The retry path tracks every fail type except 1001 and hands the message to the resend
           // service.
           if (failtype != 1001) {
               TrackManager.onUploadFailAndWaitToRetry(rowid,getUploaderConnectTime(),costTime, getUploaderServerUrl());
           }
           CocoBizServiceMgr.getResendService().addResendable(message);
       }
   }

    @Override
    public void processCanceled() {
        // Reached when the uploader cancels, and cancelUpload relies on it to set the user-cancel
        // flag on the stored message.
        cancelCachedMessage(message);
    }

    @Override
	public void publishProgress(long bytes, long totalsize) {
		// The real count goes to both the message and the holder; the holder's fakeBytes is left
		// as it is.
		message.setProcessBytes(bytes);

		ChatUploadProcessHolder holder = progressHolders.get(String.valueOf(message
				.getRowid()));
		if (holder != null) {
			holder.processBytes = bytes;
		}
	}

	/**
	 * Store used for the success and failure updates; returning null skips them.
	 */
	protected abstract ChatMessageDao getMessageDao();

	protected abstract boolean checkMessageExist();

	/**
	 * Does nothing here; subclasses override it to send the saved message once the upload
	 * succeeds.
	 */
	protected void sendMessageToServer() {
	}

	@Override
	public void aPostFile(String ftnUrl, String posturl) {
		// Passes whether the message is not a public account message, plus the row id, to the base
		// upload.
		super.aPostFile(ftnUrl, posturl, !message.isPublicAccountMsg(), message.getRowid());
	}

	/**
	 * These helpers return 0 or an empty string while no uploader is set, so tracking calls never
	 * dereference null.
	 */
	private long getUploaderConnectTime() {
		return this.uploader != null ? this.uploader.getConnectTime() : 0;
	}

	private int getUploaderProtoType() {
		return this.uploader != null ? this.uploader.getProtoType() : 0;
	}

	private String getUploaderServerUrl() {
		return this.uploader != null ? this.uploader.getServerUrl() : "";
	}
}

/*
 * Builds outgoing chat messages of each kind for a target uid, stamps them, and routes them
 * through one dispatch step that stores, queues, uploads or sends them. Most public send methods
 * check for a logged-in user, fill a typed message and its blob, call initMessage for sender, time
 * and row id, and then call dispatchMessage. dispatchMessage saves the message through the
 * subclass and holds it for the resend queue when there is no network. It starts an upload for
 * local media through the subclass's uploader, and otherwise hands the message to sendToServer.
 * Short videos that still need compression are stored and queued for compression instead of being
 * dispatched. resendChatMessage forwards a fresh copy of an existing message to another uid
 * through these same send methods.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.chat.video.VideoCompressQueue;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.MessageSender;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.cache.MediaTrackManager;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.blobs.AudioBlob;
import com.braranor.cocovoice.dao.model.blobs.FileBlob;
import com.braranor.cocovoice.dao.model.blobs.GifBlob;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.blobs.StickerBlob;
import com.braranor.cocovoice.dao.model.chatmessage.AudioChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ContactCardChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.FileChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.GeoChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameScoreMessage;
import com.braranor.cocovoice.dao.model.chatmessage.MusicChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.OrignalImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.StickerChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.TextChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.WrapTextChatMessage;
import com.braranor.cocovoice.transfer.FileTransferTask;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.BitmapUtils;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.selvevik.javaserver.imchatserver.proto.IMChatGameScoreItemPB;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

/**
 * Subclasses supply storage, the DAO, the uploader, the chat type and the final server call. In
 * every send method here, the target uid also becomes the session id as its decimal string; for
 * example, uid 42 gives session "42".
 */
abstract class AbstractChatSender implements MessageSender {

    @Override
    public void sendText(final long uid, String str, RelateMsgPB relateMsgPB) {
        // Without a logged-in user the call does nothing, so no message is saved, queued or sent.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        TextChatMessage chatMessage = new TextChatMessage();
        chatMessage.setTouid(uid);
        chatMessage.setContent(str);
        chatMessage.setSessionid(String.valueOf(uid));
        chatMessage.encodeBlob();
        initMessage(chatMessage);
        chatMessage.setRelateMsgPB(relateMsgPB);
        // Passing true lets dispatchMessage also push the message through
        // SessionMessageUtil.sendRtcMessage once it has been marked as sending.
        dispatchMessage(chatMessage, true);
    }

    @Override
    public void sendTextMentioning(final long uid, String str, List<Long> userIds, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        WrapTextChatMessage textChatMessage = new WrapTextChatMessage();
        textChatMessage.setTouid(uid);
        textChatMessage.setContent(str);
        // The mention list travels with this message; resendChatMessage clears it when it forwards
        // a copy.
        textChatMessage.setAtIds(userIds);
        textChatMessage.setSessionid(String.valueOf(uid));
        textChatMessage.encodeBlob();
        initMessage(textChatMessage);
        textChatMessage.setRelateMsgPB(relateMsgPB);
        dispatchMessage(textChatMessage, true);
    }

    /**
     * Called by dispatchMessage before the DAO is fetched, so the subclass sees every dispatched
     * message even when getMessageDao returns null. sendShortVideo also calls it directly for
     * videos that are queued for compression.
     */
    protected abstract void saveMessage(ChatMessageModel message);

    /**
     * May return null; dispatchMessage, sendShortVideo and sendMiniGameToSession all stop at that
     * point without storing the row.
     */
    protected abstract ChatMessageDao getMessageDao();

    /**
     * Gives the uploader for one media message; dispatchMessage calls upload on it and then
     * returns without calling sendToServer.
     */
    protected abstract FileTransferTask getUploader(ChatMessageModel message);

    /**
     * Sent as the "chatType" entry in the upload data of every media upload that carries upload
     * data.
     */
    protected abstract int getChatType();

    /**
     * The last step of dispatchMessage, reached by messages that need no upload or whose media
     * already has a remote address.
     */
    protected abstract void sendToServer(ChatMessageModel message);

    /**
     * Only called from deleteMessage, with the row id it received.
     */
    protected abstract void notifyWebSend(long receivedId);

    @Override
    public void sendImage(long uid, String imagePath, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // An empty path ends the call before any message is built.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        ImageChatMessage imageChatMessage = new ImageChatMessage();
        // initMessage runs before touid is set; it only touches the sender, times, row id and
        // retry count, so this order does not matter here.
        initMessage(imageChatMessage);
        imageChatMessage.setTouid(uid);
        imageChatMessage.setSessionid(String.valueOf(uid));
        final String srcPath = imagePath;
        // A failed decode or thumbnail is only printed; the message still goes out, just without
        // thumb_bytes.
        try {
            Bitmap bitmap = BitmapUtils.decodeBitmap(srcPath, 3);
            if (bitmap != null) {
                // The decoded bitmap becomes blurred JPEG bytes, stored as base64 text in
                // thumb_bytes.
                byte[] bytes = ImageUtil.Bitmap2BlurThumbJPEGBytes(bitmap);
                String strBase64 = ByteString.of(bytes).base64();
                imageChatMessage.setThumb_bytes(strBase64);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageChatMessage.setImgUrl(srcPath);
        // Width, height and byte size are read from the local file. dispatchMessage later puts the
        // width and height into the upload data.
        ImageUtil.CGSize imageSize = ImageUtil.getImageSize(srcPath);
        int imgWidth = imageSize.getWidth();
        int imgHeight = imageSize.getHeight();
        long imgSize = FileUtil.getFileSize(srcPath);
        imageChatMessage.setImgHeight(imgHeight);
        imageChatMessage.setImgSize(imgSize);
        imageChatMessage.setImgWidth(imgWidth);
        imageChatMessage.setRelateMsgPB(relateMsgPB);
        dispatchMessage(imageChatMessage, true);
    }

    @Override
    public void sendEmoticon(long uid, String emotPath, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(emotPath)) {
            return;
        }
        // Builds an original-image message from one local file. Its image fields and its orig
        // fields get the same path and dimensions, so dispatchMessage's check on origImgUrl and
        // its upload of imgUrl refer to the same file.
        OrignalImageChatMessage imageChatMessage = new OrignalImageChatMessage();
        initMessage(imageChatMessage);
        imageChatMessage.setTouid(uid);
        imageChatMessage.setSessionid(String.valueOf(uid));
        final String srcPath = emotPath;
        try {
            Bitmap bitmap = BitmapUtils.decodeBitmap(srcPath, 3);
            if (bitmap != null) {
                byte[] bytes = ImageUtil.Bitmap2BlurThumbJPEGBytes(bitmap);
                String strBase64 = ByteString.of(bytes).base64();
                imageChatMessage.setThumb_bytes(strBase64);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageChatMessage.setImgUrl(srcPath);
        ImageUtil.CGSize imageSize = ImageUtil.getImageSize(srcPath);
        int imgWidth = imageSize.getWidth();
        int imgHeight = imageSize.getHeight();
        long imgSize = FileUtil.getFileSize(srcPath);
        imageChatMessage.setImgHeight(imgHeight);
        imageChatMessage.setImgWidth(imgWidth);
        imageChatMessage.setImgSize(imgSize);
        imageChatMessage.setOrigImgUrl(srcPath);
        imageChatMessage.setOrigImgWidth(imgWidth);
        imageChatMessage.setOrigImgHeight(imgHeight);

        imageChatMessage.setRelateMsgPB(relateMsgPB);
        dispatchMessage(imageChatMessage, true);
    }

    @Override
    public void sendVoice(long uid, String filePath, int duration, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        final AudioChatMessage msg = new AudioChatMessage();
        msg.setTouid(uid);
        msg.setSessionid(String.valueOf(uid));
        AudioBlob blobObj = msg.getBlobObj();
        // The duration is stored as playTime, and dispatchMessage sends it as "playDuration" with
        // the audio upload.
        blobObj.playTime = duration;
        blobObj.fileUrl = filePath;
        // The file size comes from the local file at send time.
        blobObj.fileSize = FileUtil.getFileSize(filePath);
        blobObj.played = true;
        msg.encodeBlob();
        initMessage(msg);
        msg.setRelateMsgPB(relateMsgPB);
        dispatchMessage(msg, true);
    }

    @Override
    public void sendQuote(long uid, String json, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        ContactCardChatMessage msg = new ContactCardChatMessage();
        msg.setTouid(uid);
        msg.setSessionid(String.valueOf(uid));
        msg.setContactJson(json);
        msg.encodeBlob();
        initMessage(msg);
        msg.setRelateMsgPB(relateMsgPB);
        dispatchMessage(msg, true);
    }

    @Override
    public void sendLocation(long uid, double lat, double lngt, String addressName, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        GeoChatMessage msg = new GeoChatMessage();
        msg.setTouid(uid);
        msg.setSessionid(String.valueOf(uid));
        msg.setLat(lat);
        msg.setLngt(lngt);
        // A null address is stored as an empty string, so the encoded blob never holds null for
        // it.
        msg.setAddrName(addressName == null ? "" : addressName);
        msg.encodeBlob();
        initMessage(msg);
        msg.setRelateMsgPB(relateMsgPB);
        dispatchMessage(msg, true);
    }

    @Override
    public void sendShortVideo(long uid, ShortVideoBlob blobObj, RelateMsgPB relateMsgPB) {
        // A null blob ends the call, and this check runs before the login check.
        if (blobObj == null) {
            return;
        }
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // The compressed file is preferred when it is set. For example, localorgpath "/a.mp4" with
        // an empty local16mpath makes filePath "/a.mp4", and the message then takes the
        // compression branch below.
        String filePath = blobObj.localorgpath;
        if (!TextUtils.isEmpty(blobObj.local16mpath)) {
            filePath = blobObj.local16mpath;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // A path whose file is missing ends the call silently.
        if (!file.exists()) {
            return;
        }
        final VideoChatMessage message = new VideoChatMessage();
        message.setBlobObj(blobObj);
        initMessage(message);
        message.setTouid(uid);
        message.setSessionid(String.valueOf(uid));
        message.setRelateMsgPB(relateMsgPB);
        // A thumbnail is only made when the blob has no local image yet. The fields below are
        // written into blobObj itself.
        if (TextUtils.isEmpty(blobObj.localimgpath)) {
            try {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, 2);
                if (bitmap != null) {
                    // The video frame is written to a new file, and localimgpath is set only if
                    // that file exists afterwards.
                    String localImgPath = FileStore.genNewFilePath();
                    ImageUtil.writeBitmap(localImgPath, bitmap, 80);
                    if (new File(localImgPath).exists()) {
                        blobObj.localimgpath = localImgPath;
                    }
                    // A 90 by 90 scaled copy of the frame is used for the blurred base64
                    // thumbnail, not the full frame.
                    Bitmap mBitmap = BitmapUtils.scaleBitmap(bitmap, 90, 90, 0);
                    if (mBitmap != null) {
                        byte[] bytes = ImageUtil.Bitmap2BlurThumbJPEGBytes(mBitmap);
                        String strBase64 = ByteString.of(bytes).base64();
                        blobObj.thumb_bytes = strBase64;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // not yet compressed: store the message and queue it for compression
        if (TextUtils.isEmpty(blobObj.local16mpath)) {
            // This path skips dispatchMessage: it sets status 1, saves the row and notifies, then
            // leaves sending to the compression queue. With a null DAO the message reaches
            // saveMessage but is neither stored in the DAO nor queued.
            message.setStatus(1);
            saveMessage(message);
            ChatMessageDao messageDao = getMessageDao();
            if (messageDao == null) {
                return;
            }
            messageDao.save(message);
            SessionMessageUtil.sendRtcMessage(message);
            VideoCompressQueue.getInstance().enqueue(message);
        } else {
            // The video is already compressed, so it goes through the normal dispatch and upload
            // path.
            dispatchMessage(message, true);
        }
    }

    @Override
    public void sendGif(long uid, GifModel gifModel, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        // A gif needs both an id and a url; a missing model or either value ends the call.
        if (gifModel == null || TextUtils.isEmpty(gifModel.getGifid()) || TextUtils.isEmpty(gifModel.getUrl())) {
            return;
        }
        GifChatMessage gifChatMessage = new GifChatMessage();
        gifChatMessage.setTouid(uid);
        gifChatMessage.setSessionid(String.valueOf(uid));
        GifBlob blobObj = gifChatMessage.getBlobObj();
        blobObj.gifid = gifModel.getGifid();
        blobObj.prevUrl = gifModel.getPrevUrl();
        blobObj.url = gifModel.getUrl();
        blobObj.mp4url = gifModel.getMp4url();
        blobObj.width = gifModel.getWidth();
        blobObj.height = gifModel.getHeight();
        // The thumbnail is computed from the filled-in blob, so it must come after the fields
        // above.
        blobObj.thumb_bytes = ChatMessageUtil.getGifThumbBase64(blobObj);
        gifChatMessage.encodeBlob();
        initMessage(gifChatMessage);
        gifChatMessage.setRelateMsgPB(relateMsgPB);
        dispatchMessage(gifChatMessage, true);
    }

    @Override
    public void sendUserCard(long uid, long setID, long stickerID, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        StickerChatMessage message = new StickerChatMessage();
        message.setTouid(uid);
        message.setSessionid(String.valueOf(uid));
        // The sticker blob takes setID and stickerID as given; nothing else is filled in.
        StickerBlob blob = message.getBlobObj();
        blob.setID = setID;
        blob.stickerID = stickerID;
        message.encodeBlob();
        initMessage(message);
        message.setRelateMsgPB(relateMsgPB);
        dispatchMessage(message, true);
    }

    @Override
    public void sendMiniGame(long uid, MiniGamePB game, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        MiniGameChatMessage msg = new MiniGameChatMessage();
        msg.setTouid(uid);
        msg.setSessionid(String.valueOf(uid));
        MiniGameBlob blobObj = msg.getBlobObj();
        // Each field of the game proto is copied into the blob one by one, before encodeBlob.
        blobObj.appid = game.app_id;
        blobObj.game_id = game.game_id;
        blobObj.name = game.name;
        blobObj.game_url = game.game_url;
        blobObj.logo_url = game.logo_url;
        blobObj.image_url = game.image_url;
        blobObj.description = game.description;
        blobObj.rank_url = game.rank_url;
        blobObj.score_url = game.score_url;
        msg.encodeBlob();
        initMessage(msg);
        msg.setRelateMsgPB(relateMsgPB);
        dispatchMessage(msg, true);
    }

    @Override
    public void sendMiniGameInvite(long uid, MiniGamePB miniGamePB, String score) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        MiniGameScoreMessage message = new MiniGameScoreMessage();
        // The score and the game are packed into one IMChatGameScoreItemPB. This message carries
        // no related-message data.
        IMChatGameScoreItemPB.Builder builder = new IMChatGameScoreItemPB.Builder();
        builder.score = score;
        builder.game = miniGamePB;
        message.setScoreItemPB(builder.build());
        message.setTouid(uid);
        message.setSessionid(String.valueOf(uid));
        message.encodeBlob();
        initMessage(message);
        dispatchMessage(message, true);
    }

    @Override
    public void sendMiniGameToSession(String sessionId, MiniGamePB miniGamePB, String score) {
        // This path bypasses initMessage and dispatchMessage: the DAO builds and stores the row
        // for the given session. The score argument is not used here.
        ChatMessageDao messageDao = getMessageDao();
        if (messageDao == null) {
            return;
        }
        ChatMessageModel message = messageDao.saveMiniGameMessage(sessionId, miniGamePB);
        if (message != null) {
            // The DAO's result is cast to MiniGameChatMessage; a null result means nothing more is
            // done.
            MiniGameChatMessage miniGameMessage = (MiniGameChatMessage) message;
            // The rank flag is cleared and stored before refreshRanks is asked to load ranks for
            // this message.
            miniGameMessage.getBlobObj().rankGot = false;
            messageDao.save(miniGameMessage);
            ServiceLocator.getMiniGameService().refreshRanks(miniGameMessage);
        }
    }

    @Override
    public void sendMusic(long uid, MusicBlob blobObj, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        MusicChatMessage msg = new MusicChatMessage();
        msg.setTouid(uid);
        msg.setSessionid(String.valueOf(uid));
        // The caller's blob is attached as is. Unlike the text methods, initMessage runs before
        // encodeBlob here.
        msg.setBlobObj(blobObj);
        initMessage(msg);
        msg.encodeBlob();
        msg.setRelateMsgPB(relateMsgPB);
        dispatchMessage(msg, true);
    }

    @Override
    public void sendFile(long uid, FileBlob blobObj, RelateMsgPB relateMsgPB) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        FileChatMessage msg = new FileChatMessage();
        msg.setTouid(uid);
        msg.setSessionid(String.valueOf(uid));
        msg.setBlobObj(blobObj);
        initMessage(msg);
        msg.encodeBlob();
        msg.setRelateMsgPB(relateMsgPB);
        dispatchMessage(msg, true);
    }

    /**
     * Shared final step for all sends. It fills any missing identity fields, stores the message,
     * and then decides between holding the message offline, uploading its media, or calling
     * sendToServer. sent controls only the extra sendRtcMessage notification.
     */
    protected void dispatchMessage(ChatMessageModel message, boolean sent) {
        if (null == message) {
            return;
        }
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        long msgTo = message.getTouid();
        // Zero means unassigned. Messages built by initMessage already have a row id and times, so
        // these fills only apply to messages that arrive without them, such as those given to
        // saveChatMessage.
        if (message.getRowid() == 0) {
            message.setRowid(generateRowId());
        }
        if (message.getMsgtime() == 0) {
            message.setMsgtime(SessionManager.getInstance().getServerTime());
        }
        // The sender is always overwritten with the logged-in user, even on a message that already
        // had one.
        message.setFromuid(user.getUserId());
        if (message.getDisplaytime() == 0) {
            message.setDisplaytime(SessionManager.getInstance().getServerTime());
        }

        // An empty session id falls back to the target uid as text.
        if (TextUtils.isEmpty(message.getSessionid())) {
            message.setSessionid(String.valueOf(msgTo));
        }

        // Storing happens before the DAO null check, so the subclass sees the message even when no
        // DAO is available.
        saveMessage(message);

        ChatMessageDao dao = getMessageDao();
        if (dao == null) {
            return;
        }
        // text messages (types 0 and 11) longer than 2048 chars are not sent
        boolean hugeDataMessage = (ChatMessageModel.kChatMsgType_Text == message.getMsgtype() || ChatMessageModel.kChatMsgType_WrapText == message.getMsgtype())
                && message.getContent() != null && message.getContent().length() > 2048;
        // For example, a 2049-character text gives hugeDataMessage true and canSend false. A
        // 100-character text on a device without network also gives canSend false, but only that
        // one goes to the resend queue.
        boolean canSend = !hugeDataMessage && !AppUtils.isNetworkUnavailable(BabaApplication.getAppContext());

        if (!canSend) {
            // Status 0 is saved and pushed to listeners before returning, so the stored row
            // matches what was shown.
            message.setStatus(0);
            dao.save(message);
            SessionMessageUtil.sendRtcMessage(message);
            // Without a network the message waits in the resend queue, which sends it again once
            // the network is back (a message too long to send is not queued).
            if (!hugeDataMessage) {
                ServiceLocator.getResendQueue().addResendMessage(message);
            }
            return;
        }

        // Only a status change is saved. A message already at status 1 keeps its original
        // startSendTime and is not saved again here.
        if (1 != message.getStatus()) {
            message.setStatus(1);
            message.setStartSendTime(System.currentTimeMillis());
            // RTC-type rows are updated in place, while every other type goes through save.
            if (message.getMsgtype() != ChatMessageModel.kChatMsgType_RTC) {
                dao.save(message);
            } else {
                dao.update(message);
            }
        }

        // The notification is skipped for RTC-type messages even when sent is true.
        if (sent) {
            if (message.getMsgtype() != ChatMessageModel.kChatMsgType_RTC) {
                SessionMessageUtil.sendRtcMessage(message);
            }
        }
        // In each media case, an empty local path marks the message status 0 and ends it. A local
        // file without a remote address starts an upload and returns. Otherwise the case breaks to
        // sendToServer. Cases not listed fall to default and are sent directly.
        switch (message.getMsgtype()) {
            case ChatMessageModel.kChatMsgType_OrigImage: { // original image
                OrignalImageChatMessage imageChatMessage = (OrignalImageChatMessage) message;
                String filePath = imageChatMessage.getOrigImgUrl();
                // With no path to upload, the blob is re-encoded and saved with status 0, and
                // updateMessage pushes the change out.
                if (TextUtils.isEmpty(filePath)) {
                    message.setStatus(0);
                    message.encodeBlob();
                    dao.save(message);
                    SessionMessageUtil.updateMessage(message);
                    return;
                }
                // Uploads only a local file that has no encrypted url yet. A path beginning with
                // "http", or a filled cryptorigimgurl, counts as already uploaded and goes on to
                // sendToServer.
                if (!filePath.startsWith("http") && TextUtils.isEmpty(imageChatMessage.getCryptorigimgurl())) {
                    MediaTrackManager.startImageTrack(imageChatMessage);
                    FileTransferTask uploader = getUploader(imageChatMessage);
                    // Upload data carries language, chat type, msgtime as "msgId", target id,
                    // sender nickname when there is one, and the message type.
                    Map<String, String> userData = new HashMap<String, String>();
                    userData.put("languagecode", LanguageManager.getInstance().getCurrentLanguage());
                    userData.put("chatType", String.valueOf(getChatType()));
                    userData.put("msgId", String.valueOf(imageChatMessage.getMsgtime()));
                    userData.put("toId", String.valueOf(msgTo));
                    String userName = user.getName();
                    if (!TextUtils.isEmpty(userName)) {
                        userData.put("fromNick", userName);
                    }
                    // This case sends msgType 1 and the original dimensions, while the plain image
                    // case below sends 0 with width and height. The file uploaded is imgUrl.
                    final int fileType = 1;
                    userData.put("msgType", String.valueOf(fileType));
                    userData.put("orgWidth", String.valueOf(imageChatMessage.getOrigImgWidth()));
                    userData.put("orgHeight", String.valueOf(imageChatMessage.getOrigImgHeight()));
                    uploader.upload("image", imageChatMessage.getImgUrl(), true, false, userData);
                    return;
                }
                break;
            }
            case ChatMessageModel.kChatMsgType_Image: { // image
                ImageChatMessage imageChatMessage = (ImageChatMessage) message;
                String filePath = imageChatMessage.getImgUrl();
                if (TextUtils.isEmpty(filePath)) {
                    message.setStatus(0);
                    message.encodeBlob();
                    dao.save(message);
                    SessionMessageUtil.updateMessage(message);
                    return;
                }
                // Same rule as for original images, checked against imgUrl and cryptimgurl.
                if (!filePath.startsWith("http") && TextUtils.isEmpty(imageChatMessage.getCryptimgurl())) {
                    MediaTrackManager.startImageTrack(imageChatMessage);
                    FileTransferTask uploader = getUploader(imageChatMessage);
                    Map<String, String> userData = new HashMap<String, String>();
                    userData.put("languagecode", LanguageManager.getInstance().getCurrentLanguage());
                    userData.put("chatType", String.valueOf(getChatType()));
                    userData.put("msgId", String.valueOf(imageChatMessage.getMsgtime()));
                    userData.put("toId", String.valueOf(msgTo));
                    String userName = user.getName();
                    if (!TextUtils.isEmpty(userName)) {
                        userData.put("fromNick", userName);
                    }
                    final int fileType = 0;
                    userData.put("msgType", String.valueOf(fileType));
                    userData.put("width", String.valueOf(imageChatMessage.getImgWidth()));
                    userData.put("height", String.valueOf(imageChatMessage.getImgHeight()));
                    uploader.upload("image", imageChatMessage.getImgUrl(), true, false, userData);
                    return;
                }
                break;
            }
            case ChatMessageModel.kChatMsgType_Audio: { // audio
                AudioChatMessage audioChatMessage = (AudioChatMessage) message;
                AudioBlob audiofile = audioChatMessage.getBlobObj();
                if (TextUtils.isEmpty(audiofile.fileUrl)) {
                    message.setStatus(0);
                    message.encodeBlob();
                    dao.save(message);
                    SessionMessageUtil.updateMessage(message);
                    return;
                }
                // Local audio is uploaded unless it already has an encrypted http url. Its msgType
                // is 2 and it carries playDuration.
                if (!audiofile.fileUrl.startsWith("http") && TextUtils.isEmpty(audiofile.cryptfileurlHttp)) {
                    MediaTrackManager.startAudioTrack(audioChatMessage);
                    FileTransferTask uploader = getUploader(audioChatMessage);
                    Map<String, String> userData = new HashMap<String, String>();
                    userData.put("languagecode", LanguageManager.getInstance().getCurrentLanguage());
                    userData.put("chatType", String.valueOf(getChatType()));
                    userData.put("msgId", String.valueOf(audioChatMessage.getMsgtime()));
                    userData.put("msgType", String.valueOf(2));
                    userData.put("toId", String.valueOf(msgTo));
                    userData.put("playDuration", String.valueOf(audiofile.playTime));
                    String userName = user.getName();
                    if (!TextUtils.isEmpty(userName)) {
                        userData.put("fromNick", userName);
                    }
                    uploader.upload("audio", audiofile.fileUrl, true, false, userData);
                    return;
                }
                break;
            }
            case ChatMessageModel.kChatMsgType_Music: { // music
                MusicChatMessage musicMsg = (MusicChatMessage) message;
                MusicBlob audiofile = musicMsg.getBlobObj();
                // A null blob is handled the same way as a missing local path.
                if (audiofile == null || TextUtils.isEmpty(audiofile.localPath)) {
                    message.setStatus(0);
                    message.encodeBlob();
                    dao.save(message);
                    SessionMessageUtil.updateMessage(message);
                    return;
                }

                // Music with a remote url skips the upload and goes to sendToServer; there is no
                // "http" prefix check here.
                if (!TextUtils.isEmpty(audiofile.urlHttp)) {
                    break;
                }

                // Music reuses the audio tracking, upload kind and msgType 2, and uploads from
                // localPath.
                MediaTrackManager.startAudioTrack(musicMsg);
                FileTransferTask uploader = getUploader(musicMsg);
                Map<String, String> userData = new HashMap<String, String>();
                userData.put("languagecode", LanguageManager.getInstance().getCurrentLanguage());
                userData.put("chatType", String.valueOf(getChatType()));
                userData.put("msgId", String.valueOf(musicMsg.getMsgtime()));
                userData.put("msgType", String.valueOf(2));
                userData.put("toId", String.valueOf(msgTo));
                userData.put("playDuration", String.valueOf(audiofile.playTime));
                String userName = user.getName();
                if (!TextUtils.isEmpty(userName)) {
                    userData.put("fromNick", userName);
                }
                uploader.upload("audio", audiofile.localPath, true, false, userData);

                return;
            }
            case ChatMessageModel.kChatMsgType_File: { // file
                FileChatMessage mMessage = (FileChatMessage) message;
                FileBlob audiofile = mMessage.getBlobObj();
                if (audiofile == null || TextUtils.isEmpty(audiofile.localPath)) {
                    message.setStatus(0);
                    message.encodeBlob();
                    dao.save(message);
                    SessionMessageUtil.updateMessage(message);
                    return;
                }

                if (!TextUtils.isEmpty(audiofile.urlHttp)) {
                    break;
                }
                // Files use the upload overload without upload data, with both flags false and the
                // "audio" kind string as written.
                getUploader(mMessage).upload("audio", audiofile.localPath, false, false);
                return;
            }
            case ChatMessageModel.kChatMsgType_ShortVideo: { // short video
                VideoChatMessage videoChatMessage = (VideoChatMessage) message;
                ShortVideoBlob videoFile = videoChatMessage.getBlobObj();
                String filePath = null;
                if (videoFile == null || TextUtils.isEmpty(videoFile.localorgpath)) {
                    message.setStatus(0);
                    message.encodeBlob();
                    dao.save(message);
                    SessionMessageUtil.updateMessage(message);
                    return;
                }

                // An uncompressed video is not sent now. It is enqueued for compression unless a
                // task for its row id is already queued, which prevents double compression on
                // repeated dispatch.
                if (TextUtils.isEmpty(videoFile.local16mpath)) {
                    if (!VideoCompressQueue.getInstance().isQueued(videoChatMessage.getRowid())) {
                        VideoCompressQueue.getInstance().enqueue(videoChatMessage);
                    }
                    return;
                }

                // Only a null cryptfileurl triggers an upload; any non-null value, even an empty
                // one, breaks to sendToServer.
                if (videoFile.cryptfileurl != null) {
                    break;
                } else {
                    filePath = videoFile.local16mpath;
                    MediaTrackManager.startVideoTrack(videoChatMessage);
                    FileTransferTask uploader = getUploader(videoChatMessage);
                    Map<String, String> userData = new HashMap<String, String>();
                    userData.put("languagecode", LanguageManager.getInstance().getCurrentLanguage());
                    userData.put("chatType", String.valueOf(getChatType()));
                    userData.put("msgId", String.valueOf(videoChatMessage.getMsgtime()));
                    userData.put("msgType", String.valueOf(3));
                    userData.put("toId", String.valueOf(msgTo));
                    userData.put("playDuration", String.valueOf(videoFile.duration));
                    // The compressed file is uploaded with msgType 3 and its duration. Unlike the
                    // other uploads, this one sends no fromNick.
                    uploader.upload("video", filePath, true, false, userData);

                    return;
                }
            }
            default: {
                break;
            }
        }
        // Reached by text and every other type without a case, and by media that already has a
        // remote address.
        sendToServer(message);
    }

    @Override
    public void saveChatMessage(ChatMessageModel message, boolean sent) {
        // Identical to dispatchMessage, so identity fields are filled only where they are zero or
        // empty.
        dispatchMessage(message, sent);
    }

    @Override
    public void resendChatMessage(final long uid, ChatMessageModel message) {
        // Each branch builds a new message for uid rather than re-sending this row. Media files
        // are copied to new paths, so the new message owns its own file.
        if (message == null) {
            return;
        }
        if (message.getMsgtype() == ChatMessageModel.kChatMsgType_Image) {
            ImageChatMessage imageMessage = (ImageChatMessage) message;
            String imgUrl = imageMessage.getImgUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                return;
            }
            // A remote image is sent only if a cached local copy exists; with no cached copy
            // nothing happens.
            if (imgUrl.startsWith("http")) {
                final String tempfilePath = MediaFileManager.getCachedFilePath(imgUrl);
                if (!TextUtils.isEmpty(tempfilePath)) {
                    String localfilePath = FileStore.genNewFilePath();
                    try {
                        FileUtil.copyFile(new File(tempfilePath), new File(localfilePath));
                        sendImage(uid, localfilePath, null);
                    } catch (IOException e) {
                        AZusLog.e("ChatMessageService", "copy original pic error");
                    }
                }
            } else if (AppUtils.isOriginalImage(imgUrl)) {
                String localfilePath = FileStore.genNewFilePath();
                try {
                    FileUtil.copyFile(new File(imgUrl), new File(localfilePath));
                    sendEmoticon(uid, localfilePath, null);
                } catch (IOException e) {
                    AZusLog.e("ChatMessageService", "send original image, copy file error!");
                }
            } else {
                // Any other local image is rescaled with the three values from
                // CallUtil.getNetworkIconIds as scalePicture's arguments; a null result means
                // nothing is sent.
                int[] wh = CallUtil.getNetworkIconIds();
                File imgFile = PictureHelper.scalePicture(imgUrl, wh[0], wh[1], wh[2]);
                if (imgFile != null) {
                    sendImage(uid, imgFile.getAbsolutePath(), null);
                }
            }
        } else if (message.getMsgtype() == ChatMessageModel.kChatMsgType_OrigImage) {
            OrignalImageChatMessage imageMessage = (OrignalImageChatMessage) message;
            String imgUrl = imageMessage.getOrigImgUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                return;
            }
            // Follows the same cache-or-copy rule as above, but always sends through sendEmoticon.
            if (imgUrl.startsWith("http")) {
                final String tempfilePath = MediaFileManager.getCachedFilePath(imgUrl);
                if (!TextUtils.isEmpty(tempfilePath)) {
                    String localfilePath = FileStore.genNewFilePath();
                    try {
                        FileUtil.copyFile(new File(tempfilePath), new File(localfilePath));
                        sendEmoticon(uid, localfilePath, null);
                    } catch (IOException e) {
                        AZusLog.e("ChatMessageService", "copy original pic error");
                    }
                }
            } else {
                String localfilePath = FileStore.genNewFilePath();
                try {
                    FileUtil.copyFile(new File(imgUrl), new File(localfilePath));
                    sendEmoticon(uid, localfilePath, null);
                } catch (IOException e) {
                    AZusLog.e("ChatMessageService", "send original image, copy file error!");
                }
            }
        } else if (message.getMsgtype() == ChatMessageModel.kChatMsgType_ShortVideo) {
            final VideoChatMessage videoMsg = (VideoChatMessage) message;
            final ShortVideoBlob shortVideoBlob = videoMsg.getBlobObj();
            final String localPath = shortVideoBlob.local16mpath;
            // A compressed file that exists is copied on a background thread named "forwardvideo",
            // so the file copy stays off the calling thread.
            if (localPath != null && new File(localPath).exists()) {

                ThreadUtils.runInThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both paths point at the copy, so sendShortVideo treats it as already
                        // compressed and dispatches it straight away.
                        String tarFile = FileStore.genNewFilePath();
                        try {
                            FileUtil.copyFile(new File(localPath), new File(tarFile));
                            ShortVideoBlob newBlob = shortVideoBlob.clone();
                            newBlob.localorgpath = tarFile;
                            newBlob.local16mpath = tarFile;
                            File videoFile = new File(tarFile);
                            if (videoFile.exists()) {
                                newBlob.videosize = videoFile.length();
                            }
                            // The remote, key and crypt fields are cleared so that
                            // dispatchMessage's video case sees cryptfileurl as null and uploads
                            // the copy.
                            newBlob.videourl = null;
                            // localimgpath is reset first, so if copying the thumbnail fails,
                            // sendShortVideo generates a new one from the video.
                            newBlob.localimgpath = null;

                            String imgPath = shortVideoBlob.localimgpath;
                            if (!TextUtils.isEmpty(imgPath)) {
                                String tq = FileStore.genNewFilePath();
                                try {
                                    FileUtil.copyFile(new File(imgPath), new File(tq));
                                    newBlob.localimgpath = tq;
                                } catch (IOException e) {
                                    AZusLog.e("ChatMessageService", "copy video pic error");
                                }
                            }
                            newBlob.cancelByUser = false;
                            newBlob.fileaes256key = null;
                            newBlob.cryptfileurl = null;

                            sendShortVideo(uid, newBlob, null);
                        } catch (IOException e) {
                            AZusLog.e("ChatMessageService", "send video image, copy file error!");
                        }

                    }
                }, "forwardvideo");
            } else {
                // The original blob object itself is passed back with its related data. If
                // local16mpath is set but its file is gone, sendShortVideo uses that path, finds
                // no file and returns without sending.
                String imgPath = shortVideoBlob.localorgpath;
                if (!TextUtils.isEmpty(imgPath)) {
                    this.sendShortVideo(uid, shortVideoBlob, videoMsg.getRelateMsgPB());
                }
            }
        } else if (message.getMsgtype() == ChatMessageModel.kChatMsgType_Music) {
            MusicChatMessage musicChatMessage = (MusicChatMessage) message;
            MusicBlob oldBlob = musicChatMessage.getBlobObj();
            String localPath = oldBlob.localPath;
            // Music is forwarded only if its local file still exists; any failure while copying is
            // only logged.
            if (localPath != null && new File(localPath).exists()) {
                try {
                    String tempPath = FileStore.genNewFilePath();
                    FileUtil.copyFile(new File(localPath), new File(tempPath));
                    MusicBlob newBlob = oldBlob.clone();
                    newBlob.localPath = tempPath;
                    newBlob.cancelByUser = false;
                    newBlob.fileaes256key = null;
                    // Clearing urlHttp and the key makes dispatchMessage upload the copied file
                    // again.
                    newBlob.urlHttp = null;
                    sendMusic(uid, newBlob, null);

                } catch (Exception e) {
                    AZusLog.e("ChatMessageService", "forward music file, copy file error!");
                }
            }
        } else if (message.getMsgtype() == ChatMessageModel.kChatMsgType_File) {
            FileChatMessage fileChatMessage = (FileChatMessage) message;
            FileBlob oldBlob = fileChatMessage.getBlobObj();
            String localPath = oldBlob.localPath;
            // Unlike music, the file is not copied, so the new blob keeps the same localPath as
            // the old one.
            if (localPath != null && new File(localPath).exists()) {
                FileBlob newBlob = oldBlob.clone();
                newBlob.cancelByUser = false;
                newBlob.fileaes256key = null;
                newBlob.urlHttp = null;
                sendFile(uid, newBlob, null);
            }
        } else {
            // Every other type is cloned as a whole message; a null clone ends the call.
            ChatMessageModel newMessage = message.clone();
            if (newMessage == null) {
                return;
            }
            if (newMessage.getMsgtype() == ChatMessageModel.kChatMsgType_WrapText) {
                WrapTextChatMessage m = (WrapTextChatMessage) newMessage;
                // Mentions are cleared, so a forwarded wrapped text carries no mentions.
                m.clearAtIds();
            } else if (newMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif) {
                GifChatMessage mGifChatMessage = (GifChatMessage) newMessage;
                mGifChatMessage.getBlobObj().updateFav = false;
            } else if (newMessage.getMsgtype() == ChatMessageModel.kChatMsgType_MiniGame) {
                MiniGameChatMessage mMiniGameChatMessage = (MiniGameChatMessage) newMessage;
                mMiniGameChatMessage.getBlobObj().rankGot = false;
                // Ranks are emptied and marked not loaded, so the copy starts with no ranking
                // data.
                mMiniGameChatMessage.getBlobObj().ranks = new ArrayList<>();
            }


            // Related data is cleared and fromtype is set to 0 before the copy is retargeted to
            // uid.
            newMessage.setRelatedPbData(null);
            newMessage.setFromtype(0);
            newMessage.setTouid(uid);
            newMessage.setSessionid(String.valueOf(uid));
            // initMessage gives the copy a new row id, msgtime and displaytime, so it is stored as
            // a separate row.
            initMessage(newMessage);
            // dispatchMessage only sets status 1 and startSendTime when the status is not already
            // 1. Resetting a cloned status here makes sure the copy is saved and timed as a new
            // send.
            newMessage.setStatus(0);
            dispatchMessage(newMessage, true);

        }
    }

    /**
     * Row ids come from SessionManager. Both initMessage and dispatchMessage call this method, the
     * latter only when the row id is zero.
     */
    protected long generateRowId() {
        return SessionManager.getInstance().allocateRowId();
    }

    /** the msgtime last stamped: the server takes it as the message's id, so each one differs */
    private static long lastMsgTime;

    /**
     * Stamps sender, one server time for both msgtime and displaytime, a new rowid and a zero
     * retry count. With no logged-in user the message is left unchanged. A message stamped in the
     * same millisecond as the one before (several picked pictures) gets the next millisecond.
     */
    protected void initMessage(ChatMessageModel message) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        message.setFromuid(user.getUserId());
        long time = SessionManager.getInstance().getServerTime();
        // The lock is on the class because lastMsgTime is static and shared by every subclass
        // instance.
        synchronized (AbstractChatSender.class) {
            // For example, if the last stamped time was 5000 and the server time reads 5000, this
            // gives 5001; a server time of 5200 stays 5200.
            time = Math.max(time, lastMsgTime + 1);
            lastMsgTime = time;
        }
        message.setMsgtime(time);
        // The row id is allocated after the time is fixed, and displaytime reuses that same time.
        long rowid = generateRowId();
        message.setRowid(rowid);
        message.setDisplaytime(time);
        message.setRetryCount(0);
    }

    @Override
    public void deleteMessage(long rowid) {
        // Nothing happens unless the current user also has a web login. In that case only
        // notifyWebSend is called with the row id; nothing is deleted locally here.
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null || !user.isWebHasLogin()) {
            return;
        }
        notifyWebSend(rowid);
    }

}

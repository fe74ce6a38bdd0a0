package com.braranor.cocovoice.bizlogicservice.impl;

import com.braranor.cocovoice.bizlogicservice.ChatMessageService;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.blobs.ShareStickerBlob;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ShareStickerChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.transfer.FileTransferTask;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;

import java.util.List;

/**
 * The send API of the older service registry (CocoBizServiceMgr) over the message building and
 * dispatching of AbstractChatSender. A chat type supplies where its messages are stored, how they
 * are uploaded and how they go to the server.
 */
public abstract class BaseChatMessageService extends AbstractChatSender implements ChatMessageService {

    /**
     * Marks the message as belonging to this chat type's table before it is stored.
     */
    protected abstract void wrapChatMessageModel(ChatMessageModel chatMsg);

    protected abstract FileTransferTask getUploadRequest(ChatMessageModel chatMsg);

    protected abstract void sendSocketMessage(ChatMessageModel chatMsg);

    /**
     * The chat type sent along with uploads: 0 one-to-one, 1 group.
     */
    protected abstract int getUpSendMessageType();

    protected abstract void sendSocketSessionReadForWeb(long sessionId);

    protected long getNextRowId() {
        return generateRowId();
    }

    @Override
    protected void saveMessage(ChatMessageModel message) {
        wrapChatMessageModel(message);
    }

    @Override
    protected FileTransferTask getUploader(ChatMessageModel message) {
        return getUploadRequest(message);
    }

    @Override
    protected int getChatType() {
        return getUpSendMessageType();
    }

    @Override
    protected void sendToServer(ChatMessageModel message) {
        sendSocketMessage(message);
    }

    @Override
    protected void notifyWebSend(long receivedId) {
        sendSocketSessionReadForWeb(receivedId);
    }

    /**
     * Sends a stored message again; sendFlag also announces it to the session list.
     */
    @Override
    public void resendChatMessage(ChatMessageModel chatMsg, boolean sendFlag) {
        dispatchMessage(chatMsg, sendFlag);
    }

    @Override
    public void sendTextMessage(long toId, String text, RelateMsgPB relateMessagePB) {
        sendText(toId, text, relateMessagePB);
    }

    /**
     * Sends a copy of the message to toId.
     */
    @Override
    public void forwardChatMessage(long toId, ChatMessageModel model) {
        resendChatMessage(toId, model);
    }

    @Override
    public void sendImageMessage(long toId, String imageUrl, RelateMsgPB relateMessagePB) {
        sendImage(toId, imageUrl, relateMessagePB);
    }

    /**
     * The image is sent at its full size (sendEmoticon builds the original-image message).
     */
    @Override
    public void sendOriginalImageMessage(long toId, String path, RelateMsgPB relateMessagePB) {
        sendEmoticon(toId, path, relateMessagePB);
    }

    /**
     * sendUserCard builds the sticker message from the set id and the sticker id; the callers
     * (ChatMessageHelper.sendSticker) pass the set id first.
     */
    @Override
    public void sendSticer(long toId, long setId, long stickerId, RelateMsgPB relateMessagePB) {
        sendUserCard(toId, setId, stickerId, relateMessagePB);
    }

    /** The caller (ChatMessageHelper.sendLocation) passes the latitude first, then the longitude. */
    @Override
    public void sendLocationMessage(long toId, double latitude, double longitude, String address,
            RelateMsgPB relateMessagePB) {
        sendLocation(toId, latitude, longitude, address, relateMessagePB);
    }

    @Override
    public void sendAudioMessage(long toId, String downloadKey, int mediaTimeLength, RelateMsgPB relateMessagePB) {
        sendVoice(toId, downloadKey, mediaTimeLength, relateMessagePB);
    }

    @Override
    public void sendShortVideoMessage(long toId, ShortVideoBlob shortBlob, RelateMsgPB relateMessagePB) {
        sendShortVideo(toId, shortBlob, relateMessagePB);
    }

    @Override
    public void sendMusicMessage(long toId, MusicBlob musicBlob, RelateMsgPB relateMessagePB) {
        sendMusic(toId, musicBlob, relateMessagePB);
    }

    /**
     * Shares a sticker package: stickerId is the package id and content its title.
     */
    @Override
    public void sendShareSticker(long toId, long stickerId, String content, RelateMsgPB relateMessagePB) {
        if (LoginedUserManager.getCurrentUser() == null) {
            return;
        }
        ShareStickerChatMessage msg = new ShareStickerChatMessage();
        msg.setTouid(toId);
        msg.setSessionid(String.valueOf(toId));
        ShareStickerBlob blob = msg.getBlobObj();
        blob.setID = stickerId;
        blob.stickerTitle = content;
        msg.encodeBlob();
        initMessage(msg);
        msg.setRelateMsgPB(relateMessagePB);
        dispatchMessage(msg, true);
    }

    @Override
    public void sendWrapTextMessage(long toId, String content, List<Long> atSet, RelateMsgPB relateMessagePB) {
        sendTextMentioning(toId, content, atSet, relateMessagePB);
    }

    @Override
    public void sendGifMessage(long toId, GifModel gifModel, RelateMsgPB relateMessagePB) {
        sendGif(toId, gifModel, relateMessagePB);
    }

    /**
     * content is the card's JSON (sendQuote builds the contact card message).
     */
    @Override
    public void sendContactCardMessage(long toId, String content, RelateMsgPB relateMessagePB) {
        sendQuote(toId, content, relateMessagePB);
    }

    @Override
    public void sendSessionReadForWeb(long sessionId) {
        sendSocketSessionReadForWeb(sessionId);
    }

    @Override
    public void sendWebclip(long toId, String displayUrl, String title, String description, String imageUrl,
            RelateMsgPB relateMessagePB) {
        if (LoginedUserManager.getCurrentUser() == null) {
            return;
        }
        WebclipChatMessage msg = new WebclipChatMessage();
        msg.setTouid(toId);
        msg.setSessionid(String.valueOf(toId));
        msg.setUrl(displayUrl);
        msg.setTitle(title);
        msg.setDescription(description);
        msg.setImage(imageUrl);
        msg.encodeBlob();
        initMessage(msg);
        msg.setRelateMsgPB(relateMessagePB);
        dispatchMessage(msg, true);
    }
}

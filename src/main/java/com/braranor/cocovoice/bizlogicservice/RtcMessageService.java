package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatAckCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfflineAckCallback;
import com.selvevik.javaserver.imchatserver.proto.IMAgoraChatRTCItemPB;

/**
 * Contract for saving, updating and sending chat messages built from RTC items. Methods identify a
 * message by server id, client id or message id as their parameters show; the interface itself
 * fixes no threading or ordering.
 */
public interface RtcMessageService extends MessageSender {

    void cancelAll();

    void updateMessageStatus(long serverId, long clientId, int status);

    void updateMessageTime(long toId, long msgId, long timeStamp);

    void updateMessageState(long toId, long serverId, long clientId, int state, boolean hasRead);

    void updateMessageFlags(long toId, long msgId, long timeSt, boolean isShowd, boolean IsRtc);

    void addListener(ChatAckCallback callback);

    void setSocketCallback(OfflineAckCallback socketCallback);

    void saveRtcMessage(RtcChatMessage rtcChatMessage, long toId);

    void saveChatMessage(ChatMessageModel chatMessageModel);

    void handleRtcItem(IMAgoraChatRTCItemPB item, long toId);

    ChatMessageModel buildChatMessage(RtcChatMessage msg, long toId);

    void deleteMessage2(long messageId);

    void updateMessageOwner(long oldOwnerId, long newOwnerId, long messageId);

    void markMessageRead(long messageId);

    void markMessageSent(long messageId);

    void markMessageFailed(long messageId);

    /**
     * isGrpMsg is a boxed Boolean, so callers may pass null; what null means is left to the
     * implementation.
     */
    long saveChatMessage(boolean isSecret, ChatMessageModel msg,
                         String targetId,
                         String token,
                         boolean share,
                         boolean shouldPush,
                         boolean shouldCache,
                         Boolean isGrpMsg);

    // ---- The names the callers use for the operations above.

    /**
     * Acks one received message to the server (the same as updateMessageFlags).
     */
    default void ackMessage(long fromUid, long msgTime, long srvTime, boolean isRead, boolean isNeedAck) {
        updateMessageFlags(fromUid, msgTime, srvTime, isRead, isNeedAck);
    }

    /**
     * Sends the ack that the callback holds again (the same as addListener).
     */
    default void addResendWork(ChatAckCallback callback) {
        addListener(callback);
    }

    /**
     * Sends the batch ack that the callback holds again (the same as setSocketCallback).
     */
    default void addResendWork(OfflineAckCallback callback) {
        setSocketCallback(callback);
    }

    /**
     * Stores a received message (the same as the eight-argument saveChatMessage).
     */
    default long processMessage(boolean isAck, ChatMessageModel msg, String userName, String imgUrl,
            boolean isSpeaking, boolean createSession, boolean mute, Boolean vip) {
        return saveChatMessage(isAck, msg, userName, imgUrl, isSpeaking, createSession, mute, vip);
    }

    /**
     * Stores a received message (the same as the eight-argument saveChatMessage).
     */
    default long receiveMessage(boolean isAck, ChatMessageModel msg, String userName, String imgUrl,
            boolean isSpeaking, boolean createSession, boolean mute, Boolean vip) {
        return saveChatMessage(isAck, msg, userName, imgUrl, isSpeaking, createSession, mute, vip);
    }

    /**
     * Stores a received message (the same as the eight-argument saveChatMessage).
     */
    default long handleReceivedMessage(boolean isAck, ChatMessageModel msg, String userName, String imgUrl,
            boolean isSpeaking, boolean createSession, boolean mute, Boolean vip) {
        return saveChatMessage(isAck, msg, userName, imgUrl, isSpeaking, createSession, mute, vip);
    }

    /**
     * A sent message was recalled: it is replaced by a recall record (the same as
     * updateMessageOwner).
     */
    default void cancelMessage(long cancelUid, long sentUid, long sentMsgId) {
        updateMessageOwner(cancelUid, sentUid, sentMsgId);
    }

    /**
     * A message was recalled on another device of this user: it is replaced by a recall record
     * (the same as updateMessageOwner).
     */
    default void cancelSentMessage(long cancelUid, long sentUid, long sentMsgId) {
        updateMessageOwner(cancelUid, sentUid, sentMsgId);
    }

    /**
     * Stores the first system message of a one-to-one session; option is its source (the same as
     * updateMessageStatus).
     */
    default void setSessionOption(long uid, long msgTime, int option) {
        updateMessageStatus(uid, msgTime, option);
    }

    /**
     * Sends the read acks of the session's messages (the same as markMessageSent).
     */
    default void clearSessionMessages(long sessionId) {
        markMessageSent(sessionId);
    }

    /**
     * Marks the session's messages read here (the same as markMessageFailed).
     */
    default void clearHistory(long sessionId) {
        markMessageFailed(sessionId);
    }

    /**
     * A message was deleted here: the web session of this user is told (the same as
     * deleteMessage).
     */
    default void onMessageDeleted(ChatMessageModel msg) {
        if (msg != null) {
            deleteMessage(msg.getRowid());
        }
    }

    /**
     * Sends the call item to the other user (the same as handleRtcItem).
     */
    default void updateReceiver(IMAgoraChatRTCItemPB item, long toUid) {
        handleRtcItem(item, toUid);
    }
}

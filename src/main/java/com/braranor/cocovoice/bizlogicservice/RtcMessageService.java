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

    void addChatAckCallback(ChatAckCallback callback);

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
    long sendChatMessage(boolean isSecret, ChatMessageModel msg,
                         String targetId,
                         String token,
                         boolean share,
                         boolean shouldPush,
                         boolean shouldCache,
                         Boolean isGrpMsg);
}

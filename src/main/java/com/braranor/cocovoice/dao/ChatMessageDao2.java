/*
 * Extends the chat message DAO with abstract reads by session and timestamp, by creation time, and
 * by group id and sequence, plus a batch update, a single save and a group delete; every member
 * here is left to implementers.
 */
package com.braranor.cocovoice.dao;

import com.obrilia.android.database.DBOperateDeleteListener;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;

import java.util.List;

public abstract interface ChatMessageDao2 extends ChatMessageDao {

    public abstract List<ChatMessageModel> getChatMessages(String sessionId,
            long timestamp);

    /**
     * The delete outcome reaches the caller through the given listener, not through a return
     * value.
     */
    public abstract void deleteChatMessages(long gid, DBOperateDeleteListener op);

    public abstract List<RtcChatMessage> getRtcChatMessages(long createdAt);

    public abstract List<RichMediaChatMessage> getRichMediaChatMessages(
            String msgGroupId, long msgSeq);

    public abstract void updateChatMessages(List<ChatMessageModel> messages);

    public abstract void saveChatMessage(ChatMessageModel msgModel);

}

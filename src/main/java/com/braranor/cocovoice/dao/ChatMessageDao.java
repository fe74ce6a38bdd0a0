package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import java.util.List;

/**
 * Messages are addressed by localMsgId and grouped by conversation id. There are per-type queries
 * for media, files, links and locations.
 */
public interface ChatMessageDao extends BaseDao {

    public ChatMessageModel getMessage(long localMsgId);

    public ChatMessageModel getMessageBetween(long fromId, long toId);

    public ChatMessageModel saveMiniGameMessage(String  converstaionId, MiniGamePB miniGamePB);

    public List<ChatMessageModel> getAllMessages();

    public List<ChatMessageModel> getMessagesByConversation(String id);

    public void update(ChatMessageModel msg);

    public void updateStatus(ChatMessageModel msg);

    public List<ChatMessageModel> getPendingMessages();

    public List<ChatMessageModel> getFailedMessages(String chatid);

    public void delete(ChatMessageModel message);

    public void save(ChatMessageModel message);

    public void deleteConversation(String convesationId);

    public List<ChatMessageModel> getImageMessages(String chatObjectId);

    public List<ChatMessageModel> getVoiceMessages(String chatObjectId);

    public List<ChatMessageModel> getVideoMessages(String chatObjectId);

    public List<ChatMessageModel> getFileMessages(String chatObjectId);

    public List<ChatMessageModel> getLinkMessages(String chatObjectId);

    public List<ChatMessageModel> getLocationMessages(String chatObjectId);

    public void saveAll(List<ChatMessageModel> newMessages);

    /**
     * These loaders add results to the caller's list and return a boolean instead of a new list.
     */
    public boolean loadMessages(long tuid, String conversationId, int limit, List<ChatMessageModel> list);

    public boolean loadMessagesByType(String conversationId, int lastType, List<ChatMessageModel> list);

    public boolean loadMessagesSince(String conversationId, long lastRcvTime, List<ChatMessageModel> list);

    public ChatMessageModel getLastMessage(String conversationId);

    public List<ChatMessageModel> getUnreadMessages();

}

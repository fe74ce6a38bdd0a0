package com.braranor.cocovoice.dao;

import com.obrilia.android.database.DBOperateDeleteListener;
import com.braranor.cocovoice.dao.model.chatmessage.RichMediaChatMessage;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import java.util.List;

/**
 * Messages are addressed by localMsgId and grouped by conversation id. There are per-type queries
 * for media, files, links and locations.
 */
public interface ChatMessageDao extends BaseDao {

    default ChatMessageModel getMessage(long localMsgId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getMessage(localMsgId);
        }
        return null;
    }

    default ChatMessageModel getMessageBetween(long fromId, long toId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getMessageBetween(fromId, toId);
        }
        return null;
    }

    default ChatMessageModel saveMiniGameMessage(String  converstaionId, MiniGamePB miniGamePB) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.saveMiniGameMessage(converstaionId, miniGamePB);
        }
        return null;
    }

    default List<ChatMessageModel> getAllMessages() {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getAllMessages();
        }
        return null;
    }

    default List<ChatMessageModel> getMessagesByConversation(String id) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getMessagesByConversation(id);
        }
        return null;
    }

    default void update(ChatMessageModel msg) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            other.update(msg);
        }
    }

    default void updateStatus(ChatMessageModel msg) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            other.updateStatus(msg);
        }
    }

    default List<ChatMessageModel> getPendingMessages() {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getPendingMessages();
        }
        return null;
    }

    default List<ChatMessageModel> getFailedMessages(String chatid) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getFailedMessages(chatid);
        }
        return null;
    }

    default void delete(ChatMessageModel message) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            other.delete(message);
        }
    }

    default void save(ChatMessageModel message) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            other.save(message);
        }
    }

    default void deleteConversation(String convesationId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            other.deleteConversation(convesationId);
        }
    }

    default List<ChatMessageModel> getImageMessages(String chatObjectId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getImageMessages(chatObjectId);
        }
        return null;
    }

    default List<ChatMessageModel> getVoiceMessages(String chatObjectId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getVoiceMessages(chatObjectId);
        }
        return null;
    }

    default List<ChatMessageModel> getVideoMessages(String chatObjectId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getVideoMessages(chatObjectId);
        }
        return null;
    }

    default List<ChatMessageModel> getFileMessages(String chatObjectId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getFileMessages(chatObjectId);
        }
        return null;
    }

    default List<ChatMessageModel> getLinkMessages(String chatObjectId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getLinkMessages(chatObjectId);
        }
        return null;
    }

    default List<ChatMessageModel> getLocationMessages(String chatObjectId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getLocationMessages(chatObjectId);
        }
        return null;
    }

    default void deleteAll(List<ChatMessageModel> messages) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            other.deleteAll(messages);
        }
    }

    /**
     * These loaders add results to the caller's list and return a boolean instead of a new list.
     */
    default boolean loadMessages(long tuid, String conversationId, int limit, List<ChatMessageModel> list) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.loadMessages(tuid, conversationId, limit, list);
        }
        return false;
    }

    default boolean loadMessagesByType(String conversationId, int lastType, List<ChatMessageModel> list) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.loadMessagesByType(conversationId, lastType, list);
        }
        return false;
    }

    default boolean loadMessagesSince(String conversationId, long lastRcvTime, List<ChatMessageModel> list) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.loadMessagesSince(conversationId, lastRcvTime, list);
        }
        return false;
    }

    default ChatMessageModel getLastMessage(String conversationId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getLastMessage(conversationId);
        }
        return null;
    }

    default List<ChatMessageModel> getUnreadMessages() {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getUnreadMessages();
        }
        return null;
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveMessage(ChatMessageModel msgModel) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.saveMessage(msgModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveMessageToCache(ChatMessageModel msgModel) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.saveMessageToCache(msgModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeMessage(ChatMessageModel msgModel) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.removeMessage(msgModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeMessageFromCache(ChatMessageModel msgModel) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.removeMessageFromCache(msgModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeMsgBySession(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.removeMsgBySession(sessionId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeAllCanCleanMessages() {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.removeAllCanCleanMessages();
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeAllCanCleanMessages(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.removeAllCanCleanMessages(sessionId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeCanCleanImageMessages(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.removeCanCleanImageMessages(sessionId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeCanCleanVideoMessages(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.removeCanCleanVideoMessages(sessionId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeCanCleanOtherMessages(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.removeCanCleanOtherMessages(sessionId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void removeBatchMessage(List<ChatMessageModel> msgModels) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.removeBatchMessage(msgModels);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default ChatMessageModel getMessage(long fromuid, long msgtime) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getMessage(fromuid, msgtime);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default ChatMessageModel getMessageByRowid(long rowid) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getMessageByRowid(rowid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void updateMessage(ChatMessageModel msgModel) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            other.updateMessage(msgModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default boolean getMessagesBySession(String sessionId, int limit, List<ChatMessageModel> resultList) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getMessagesBySession(sessionId, limit, resultList);
        }
        return false;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getAllPicMessages() {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getAllPicMessages();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getPicMessagesBySession(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getPicMessagesBySession(sessionId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getAllCanCleanMessages() {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getAllCanCleanMessages();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getAllCanCleanMessages(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getAllCanCleanMessages(sessionId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getAllCanCleanImageMessages(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getAllCanCleanImageMessages(sessionId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getAllCanCleanVideoMessages(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getAllCanCleanVideoMessages(sessionId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getAllCanCleanMusicMessages(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getAllCanCleanMusicMessages(sessionId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getAllCanCleanOtherMessages(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getAllCanCleanOtherMessages(sessionId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default boolean getMessagesBySession(long oldestRowId, String sessionId, int limit, List<ChatMessageModel> resultList) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getMessagesBySession(oldestRowId, sessionId, limit, resultList);
        }
        return false;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> searchMessage(String source) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.searchMessage(source);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default boolean getMessagesAfterRow(String sessionId, long neckRowId, List<ChatMessageModel> resultList) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getMessagesAfterRow(sessionId, neckRowId, resultList);
        }
        return false;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default ChatMessageModel getLatestMessageModel(String sessionId, int msgType) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getLatestMessageModel(sessionId, msgType);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getAllSendingMessages() {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getAllSendingMessages();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getFutureTypeMessages() {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getFutureTypeMessages();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default ChatMessageModel getLatestMessageModelExcludeRtc(String sessionId) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getLatestMessageModelExcludeRtc(sessionId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getMessageByRowid(List<Long> rowIds) {
        ChatMessageDao other = oldSibling(this);
        if (other != null && other != this) {
            return other.getMessageByRowid(rowIds);
        }
        return null;
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default void saveChatMessage(ChatMessageModel msg) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            other.saveChatMessage(msg);
        }
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default void updateChatMessages(List<ChatMessageModel> messageList) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            other.updateChatMessages(messageList);
        }
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default void saveUnreadMessage(ChatMessageModel message) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            other.saveUnreadMessage(message);
        }
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getAllMessagesList() {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getAllMessagesList();
        }
        return null;
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default boolean getChatMessages(String conversationId, long rowid, List<ChatMessageModel> msgs) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getChatMessages(conversationId, rowid, msgs);
        }
        return false;
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default List<ChatMessageModel> getReceivedMessages(String conversationId, long destUserId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getReceivedMessages(conversationId, destUserId);
        }
        return null;
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default List<RichMediaChatMessage> getRichMediaChatMessages(String conversationId, long destUserId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getRichMediaChatMessages(conversationId, destUserId);
        }
        return null;
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default List<RtcChatMessage> getRtcChatMessages(long destUserId) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            return other.getRtcChatMessages(destUserId);
        }
        return null;
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default void deleteChatMessages(long destUserId, DBOperateDeleteListener listener) {
        ChatMessageDao other = newSibling(this);
        if (other != null && other != this) {
            other.deleteChatMessages(destUserId, listener);
        }
    }

    /**
     * The older DAO (CocoDBFactory) that keeps the same kind of messages as dao: group messages for
     * the group store, the cached one-to-one messages for the one-to-one cache, else one-to-one.
     */
    static ChatMessageDao oldSibling(ChatMessageDao dao) {
        DaoManager manager = DaoManager.getInstance();
        CocoDBFactory factory = CocoDBFactory.getInstance();
        if (dao == manager.getGroupMessageDao()) {
            return factory.getGroupMessageDao();
        }
        if (dao == manager.getP2pMessageCache()) {
            return factory.getP2PCacheMessageDao();
        }
        return factory.getP2PMessageDao();
    }

    /**
     * The DaoManager store that keeps the same kind of messages as dao (see oldSibling).
     */
    static ChatMessageDao newSibling(ChatMessageDao dao) {
        DaoManager manager = DaoManager.getInstance();
        CocoDBFactory factory = CocoDBFactory.getInstance();
        if (dao == factory.getGroupMessageDao()) {
            return manager.getGroupMessageDao();
        }
        if (dao == factory.getP2PCacheMessageDao()) {
            return manager.getP2pMessageCache();
        }
        return manager.getP2pMessageDao();
    }
}

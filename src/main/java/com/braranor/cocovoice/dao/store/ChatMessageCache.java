/*
 * Keeps recent chat messages in a 100-entry LRU cache in front of ChatMessageDao, keyed by sender
 * uid joined to message time. Writes change the cache under the lock on this. Save,
 * saveChatMessage, delete, deleteAll and deleteConversation then pass through to super outside the
 * lock. getMessageBetween reads the cache first and falls back to super. A second map from cache
 * key to session id lets a whole conversation be dropped from the cache, and both maps are changed
 * together under that lock.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMessageCache extends ChatMessageDao {

    /**
     * LruCache counts each entry as size one by default, so 100 is a number of messages. Only true
     * evictions clean sessionIndex here, because remove and a put that replaces a key report
     * evicted as false.
     */
    private android.support.v4.util.LruCache<String, ChatMessageModel> messageCache = new android.support.v4.util.LruCache<String, ChatMessageModel>(100) {
        @Override
        protected void entryRemoved(boolean evicted, String key, ChatMessageModel oldValue, ChatMessageModel newValue) {
            // Evictions run inside put, which is always called while holding the lock on this.
            if (evicted) {
                sessionIndex.remove(key);
            }
        }
    };
    /**
     * Maps each cache key to its message's session id. It is filled and emptied alongside
     * messageCache so deleteConversation can find all keys of one session.
     */
    private Map<String, String> sessionIndex = new HashMap<String, String>();

    // Only messages of these types (and RTC messages) are kept in the cache.
    private boolean isCacheable(ChatMessageModel msg) {

        if (msg instanceof RtcChatMessage) {
            return true;
        }

        switch (msg.getMsgtype()) {
            case ChatMessageModel.kChatMsgType_Image:
            case ChatMessageModel.kChatMsgType_Audio:
            case ChatMessageModel.kChatMsgType_OrigImage:
            case ChatMessageModel.kChatMsgType_ShortVideo:
            case ChatMessageModel.kChatMsgType_Music:
            case ChatMessageModel.kChatMsgType_File:
            case ChatMessageModel.kChatMsgType_MiniGame:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Only cacheable messages enter the cache, but every message is stored through super.
     */
    @Override
    public void save(ChatMessageModel msg) {
        synchronized (this) {
            if (isCacheable(msg)) {
                String key = buildCacheKey(msg);
                messageCache.put(buildCacheKey(msg), msg);
                sessionIndex.put(key, msg.getSessionid());
            }
        }
        super.save(msg);
    }

    /**
     * Refreshes the cache entry for any message type and writes nothing through to super.
     */
    @Override
    public void update(ChatMessageModel msg) {
        synchronized (this) {
            String key = buildCacheKey(msg);
            messageCache.put(key, msg);
            sessionIndex.put(key, msg.getSessionid());
        }
    }

    /**
     * Unlike save, this caches the message whatever its type, then stores it through super.save.
     */
    @Override
    public void saveChatMessage(ChatMessageModel msg) {
        synchronized (this) {
            String key = buildCacheKey(msg);
            messageCache.put(buildCacheKey(msg), msg);
            sessionIndex.put(key, msg.getSessionid());
        }
        super.save(msg);
    }

    @Override
    public void delete(ChatMessageModel msg) {
        synchronized (this) {
            String key = buildCacheKey(msg);
            messageCache.remove(key);
            sessionIndex.remove(key);
        }
        super.delete(msg);
    }

    @Override
    public void deleteAll(List<ChatMessageModel> chatMessageModels) {
        synchronized (this) {
            // Each message's cache entry is dropped before the delete, so the next
            // getMessageBetween reads the stored row through super.
            for (ChatMessageModel msg : chatMessageModels) {
                String key = buildCacheKey(msg);
                messageCache.remove(key);
                sessionIndex.remove(key);
            }
        }
        super.deleteAll(chatMessageModels);
    }

    /**
     * Drops the cached copy so the next getMessageBetween reads the stored row from super; nothing
     * is written to super here.
     */
    @Override
    public void updateStatus(ChatMessageModel chatMessage) {
        synchronized (this) {
            String key = buildCacheKey(chatMessage);
            messageCache.remove(key);
            sessionIndex.remove(key);
        }
    }

    @Override
    public void deleteConversation(String sessionId) {
        synchronized (this) {
            // Keys are gathered first, because removing from sessionIndex while iterating its
            // entry set would throw ConcurrentModificationException.
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, String> e : sessionIndex.entrySet()) {
                if (sessionId.equals(e.getValue())) {
                    keys.add(e.getKey());
                }
            }

            for (String key : keys) {
                messageCache.remove(key);
                sessionIndex.remove(key);
            }
        }

        super.deleteConversation(sessionId);
    }

    /**
     * A cacheable message found in the cache has status 4 set on the cached object, which is
     * re-cached and sent to super in place of the passed one. Every other message goes to super as
     * given, so the list keeps its length and order.
     */
    @Override
    public void updateChatMessages(List<ChatMessageModel> messageList) {

        List<ChatMessageModel> noInCacheList = new ArrayList<>();
        for (ChatMessageModel msg : messageList) {
            if (isCacheable(msg)) {
                ChatMessageModel cacheMessage = null;
                synchronized (this) {
                    // The lock covers only the lookup; update takes it again by itself.
                    cacheMessage = messageCache.get(buildCacheKey(msg));
                }
                if (cacheMessage == null) {
                    noInCacheList.add(msg);
                } else {
                    cacheMessage.setStatus(4);
                    update(cacheMessage);
                    noInCacheList.add(cacheMessage);
                }
            } else {
                noInCacheList.add(msg);
            }
        }

        super.updateChatMessages(noInCacheList);
    }

    @Override
    public ChatMessageModel getMessageBetween(long fromId, long msgTime) {
        ChatMessageModel cacheMessage = null;
        synchronized (this) {
            cacheMessage = messageCache.get(buildCacheKey(fromId, msgTime));
        }
        if (cacheMessage == null) {
            return super.getMessageBetween(fromId, msgTime);
        }
        return cacheMessage;
    }

    /**
     * Joins the two numbers with no separator, e.g. fromuid 12 and msgtime 345 give "12345". Both
     * overloads must build the same string so that lookups match saves.
     */
    private static String buildCacheKey(ChatMessageModel chatMessageModel) {
        return "" + chatMessageModel.getFromuid() + chatMessageModel.getMsgtime();
    }

    private static String buildCacheKey(long fromId, long msgTime) {
        return "" + fromId + msgTime;
    }

}

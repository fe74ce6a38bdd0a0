/*
 * Keeps up to 100 recent chat messages in an LRU cache keyed by sender id and message time, in
 * front of the database-backed parent. A second map from the same keys to session ids lets
 * removeMsgBySession find a session's cached messages. Every path that adds or removes a cache
 * entry updates both maps under this object's monitor. Saves fill the cache before writing
 * through, and getMessage tries the cache before the parent.
 */
package com.braranor.cocovoice.dao.impl;

import android.support.v4.util.LruCache;

import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class P2PCacheMessageDaoImpl extends P2PMessageDaoImpl {
    /**
     * The size counts entries, since sizeOf is not overridden, so the 101st distinct key evicts
     * the least recently used one.
     */
    private LruCache<String, ChatMessageModel> msgCache = 
            new LruCache<String, ChatMessageModel>(100) {// 100 msg size 
                @Override
                protected void entryRemoved(boolean evicted, String key, ChatMessageModel oldValue, ChatMessageModel newValue) {
                    // Evictions run inside put, which is always called while holding the lock on this.
                    if (evicted) {
                        // remove calls and puts that replace a value arrive with evicted false.
                        // Those paths update sessionIndex themselves, so only true evictions are
                        // handled here.
                        sessionIndex.remove(key);
                    }
                }
            };
    /**
     * LRU eviction removes the evicted key here too, so this map holds the keys msgCache holds.
     */
    private Map<String, String> sessionIndex = new HashMap<String, String>();
 
    /**
     * Any RtcChatMessage is cached; other messages are cached only when their type is one of the
     * listed values.
     */
    private boolean isCacheable(ChatMessageModel msgModel) {
        if (msgModel instanceof RtcChatMessage) return true;
        final int type = msgModel.getMsgtype();
        switch (type) {
        case 1:
        case 2:
        case 4:
        case 14:
        case 20: return true;
        }
        return false;
    }
    
    @Override
    public void saveMessage(ChatMessageModel msgModel) {
        synchronized (this) {
            // Messages that are not cacheable still go to the parent below; they are just not kept
            // in memory.
            if (isCacheable(msgModel)) {
                String key = messageKey(msgModel);
                msgCache.put(messageKey(msgModel), msgModel);
                sessionIndex.put(key, msgModel.getSessionid());
            }
        }
        super.saveMessage(msgModel);
    }
    
    @Override
    public void saveMessageToCache(ChatMessageModel msgModel) {
        // Unlike saveMessage, this stores a message of any type and writes nothing to the
        // database.
        synchronized (this) {
            String key = messageKey(msgModel);
            msgCache.put(key, msgModel);
            sessionIndex.put(key, msgModel.getSessionid());
        }
    }
    @Override
    public void  saveMessageAndCache(ChatMessageModel msgModel){
        synchronized (this) {
                String key = messageKey(msgModel);
                msgCache.put(messageKey(msgModel), msgModel);
                sessionIndex.put(key, msgModel.getSessionid());
        }
        super.saveMessage(msgModel);
    }

    @Override
    public void removeMessage(ChatMessageModel msgModel) {
        synchronized (this) {
            String key = messageKey(msgModel);
            // LruCache.remove does not report an eviction, so the session index entry is removed
            // by hand.
            msgCache.remove(key);
            sessionIndex.remove(key);
        }
        super.removeMessage(msgModel);
    }
    
    @Override
    public void removeBatchMessage(List<ChatMessageModel> messageModels) {
        synchronized (this) {
            for (ChatMessageModel msgModel : messageModels) {
                String key = messageKey(msgModel);
                msgCache.remove(key);
                sessionIndex.remove(key);
            }
        } 
        super.removeBatchMessage(messageModels);
    }
    
    @Override
    public void removeMessageFromCache(ChatMessageModel msgModel){
        synchronized (this) {
            String key = messageKey(msgModel);
            msgCache.remove(key);
            sessionIndex.remove(key);
        }
    }

    
    @Override
    public void removeMsgBySession(String sessionId) {
        synchronized (this) {
            // Keys are gathered first and removed afterwards, because removing from sessionIndex
            // while iterating its entry set would throw ConcurrentModificationException. A null
            // sessionId throws at equals once the index has any entry.
            List<String> keys = new ArrayList<String>();
            Iterator<Entry<String, String>> iter = sessionIndex.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, String> e = iter.next();
                if (sessionId.equals(e.getValue())) {
                    keys.add(e.getKey());
                }
            }
            for (String s : keys) {
                msgCache.remove(s);
                sessionIndex.remove(s);
            }
        }
        super.removeMsgBySession(sessionId);
    }

    @Override
    public void saveBatchMessageReaded(List<ChatMessageModel> models) {
        List<ChatMessageModel> readedMessageList = new ArrayList<ChatMessageModel>();
        for (final ChatMessageModel msgModel : models) {
            // Non-cacheable messages are passed to the parent unchanged, without a cache lookup.
            if (!isCacheable(msgModel)) {
                readedMessageList.add(msgModel);
                continue;
            }
            ChatMessageModel cachedModel = null;
            synchronized (this) {
                cachedModel = msgCache.get(messageKey(msgModel));
            }

            if (null == cachedModel) {
                readedMessageList.add(msgModel);
            } else {
                // The cached instance gets status 4 and is stored again. That instance, rather
                // than the caller's, is handed to the parent, so memory and database hold the same
                // object.
                cachedModel.setStatus(4);
                saveMessageToCache(cachedModel);
                readedMessageList.add(cachedModel);
            }
        }
        super.saveBatchMessageReaded(readedMessageList);
    }

    @Override
    public ChatMessageModel getMessage(long fromuid, long msgtime) {
        ChatMessageModel msgModel = null;
        synchronized (this) {
            msgModel = msgCache.get(buildKey(fromuid, msgtime));
        }
        
        if (null == msgModel) {
            // A message read from the parent is not added to the cache.
            msgModel = super.getMessage(fromuid, msgtime);
        }
        return msgModel;
    }
    
    /**
     * The key is the sender id followed directly by the message time; for example, fromuid 12 and
     * msgtime 345 give "12345". buildKey must produce the same string for lookups to hit.
     */
    private static String messageKey(ChatMessageModel msgModel) {
        return String.valueOf(msgModel.getFromuid()) + String.valueOf(msgModel.getMsgtime());
    }

    private static String buildKey(long fromuid, long msgtime) {
        return String.valueOf(fromuid) + String.valueOf(msgtime);
    }

}

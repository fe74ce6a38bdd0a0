/*
 * Base for message DAOs that gives them an empty clearCache.
 */
package com.braranor.cocovoice.dao.impl;

import com.braranor.cocovoice.dao.ChatMessageDao;

/**
 * Message Dao 抽象类
 */
public abstract class AbstractMessageDaoImpl implements ChatMessageDao {

    @Override
    public void clearCache() {

    }
}

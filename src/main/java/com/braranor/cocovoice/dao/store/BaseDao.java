package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.Dao;

/**
 * Gives every DAO an empty clearAll, so subclasses holding no state need not provide one.
 */
public abstract class BaseDao implements Dao {

    @Override
    public void clearAll() {
    }

}

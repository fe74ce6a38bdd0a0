/*
 * Gives store DAOs an empty clearAll, so subclasses need not override it.
 */
package com.braranor.cocovoice.dao.store;


public abstract class BaseDao implements com.braranor.cocovoice.dao.BaseDao {

    @Override
    public void clearAll() {
    }

}

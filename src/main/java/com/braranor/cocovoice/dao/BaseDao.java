package com.braranor.cocovoice.dao;

/**
 * Root of every DAO here.
 */
public interface BaseDao {

    /**
     * Drops what the DAO holds in memory. The DAOs that keep a cache and are cleared through
     * clearCache (those of CocoDBFactory) get here the same.
     */
    default void clearAll() {
        clearCache();
    }

    /**
     * Drops the DAO's cache; CocoDBFactory calls it when the database is closed.
     */
    default void clearCache() {
    }

}

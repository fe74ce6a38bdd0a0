package com.braranor.cocovoice.dao;

/**
 * Root of every DAO here: each one must implement clearAll.
 */
public interface BaseDao {

    public void clearAll();

}

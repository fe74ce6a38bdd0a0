/*
 * Base interface that DAO interfaces extend, with one method that drops a DAO's cached data.
 */
package com.braranor.cocovoice.dao;

public interface CocoBaseDao
{
    /** 清除该dao下所有缓存 */
    void clearCache();
}

/*
 * Persists call logs keyed by room id and keeps up to 15 recently used logs in an LruCache keyed
 * by the room id's string form. encodeBlob runs before each replace and decodeBlob after each
 * database read, so callers get decoded models. updateCallStatus and updateCallType read through
 * getCallLog, change one field and save the whole log back. Each method except clearAll does
 * nothing, or returns null, when DaoManager has no DatabaseManager.
 */
package com.braranor.cocovoice.dao.store;

import android.support.v4.util.LruCache;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.BibiCallFullLogDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.calllog.BibiCallFullLogModel;

import java.util.List;

public class CallLogDaoImpl implements BibiCallFullLogDao {

    /**
     * With the default entry size of one, LruCache holds at most 15 logs and evicts the least
     * recently used.
     */
    private LruCache<String, BibiCallFullLogModel> cache = new LruCache<>(15);

    @Override
    public void save(BibiCallFullLogModel log) {

        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return;
        }

        // The cache keeps a reference to the passed object, so later changes by the caller show in
        // the cached entry too.
        cache.put(String.valueOf(log.getRoomId()), log);

        log.encodeBlob();

        db.replace(BibiCallFullLogModel.class, log, null);

    }

    @Override
    public void updateCallStatus(int roomId, int status) {
        // A cached log is returned as the same object, so the change below also updates the cache
        // before it is saved.
        BibiCallFullLogModel log = getCallLog(roomId);
        if (log == null) {
            return;
        }

        log.setStatus(status);

        save(log);
    }

    @Override
    public void updateCallType(int roomId, int actioned) {
        BibiCallFullLogModel log = getCallLog(roomId);
        if (log == null) {
            return;
        }

        log.setActioned(actioned);

        save(log);
    }

    @Override
    public BibiCallFullLogModel getCallLog(int roomId) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return null;
        }

        // A hit skips both the query and decodeBlob; a miss loads the first row for that room id,
        // decodes it and caches it.
        BibiCallFullLogModel log = cache.get(String.valueOf(roomId));

        if (log == null) {
            List<BibiCallFullLogModel> logs = db.select(BibiCallFullLogModel.class, null, "roomid=?",
                    new String[]{String.valueOf(roomId)}, null, null, null, null);

            if (logs == null || logs.size() < 1) {
                return null;
            }

            log = logs.get(0);
            log.decodeBlob();
            cache.put(String.valueOf(roomId), log);
        }

        return log;
    }

    @Override
    public List<BibiCallFullLogModel> getCallLogs(long sessionId) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return null;
        }

        // Logs read by session are decoded but not added to the cache.
        List<BibiCallFullLogModel> list = db.select(BibiCallFullLogModel.class, null, "sessionid=?",
                new String[]{String.valueOf(sessionId)}, null, null, null, null);

        if (list == null || list.size() < 1) {
            return null;
        }

        for (BibiCallFullLogModel log : list) {
            log.decodeBlob();
        }

        return list;
    }

    @Override
    public BibiCallFullLogModel getCallLogByCallId(long sessionId) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return null;
        }

        List<BibiCallFullLogModel> list = db.select(BibiCallFullLogModel.class, null, "sessionid=?",
                new String[]{String.valueOf(sessionId)}, null, null, "roomid desc", "1");

        if (list == null || list.size() < 1) {
            return null;
        }

        BibiCallFullLogModel log = list.get(0);
        log.decodeBlob();
        return log;
    }

    @Override
    public void deleteCallLog(long sessionId) {
        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return;
        }

        db.delete(BibiCallFullLogModel.class, "sessionid=?", new String[]{String.valueOf(sessionId)}, null);
        // The cache is keyed by room id and cannot find a session's entries, so it is emptied
        // entirely to avoid serving deleted logs.
        cache.evictAll();

    }


    @Override
    public void clearAll() {

    }
}

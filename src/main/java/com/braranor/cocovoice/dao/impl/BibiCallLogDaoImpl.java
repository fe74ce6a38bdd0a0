/*
 * Stores call log records in the main database, one row per room id, encoding each model's blob
 * before writing and decoding it after reading. Lookups by room go through a small LRU cache, so
 * status and user-action updates read the model, change one field and save it back. Per-session
 * queries always hit the database and are never cached.
 */
package com.braranor.cocovoice.dao.impl;

import android.support.v4.util.LruCache;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.BibiCallLogDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.calllog.BibiCallFullLogModel;

import java.util.List;

public class BibiCallLogDaoImpl implements BibiCallLogDao {

    /**
     * Holds up to 15 rooms, keyed by room id as a string, and stores the same instances handed to
     * callers.
     */
    private LruCache<String, BibiCallFullLogModel> recentLogCache;
    
    public BibiCallLogDaoImpl(){
        super();
        recentLogCache = new LruCache<String, BibiCallFullLogModel>(15);
    }
    
    @Override
    public void clearCache() {

    }

    @Override
    public void saveBibiCallLogModel(BibiCallFullLogModel model) {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            // The cache is updated only when the database is available; the cached instance is the
            // one then encoded and written.
            recentLogCache.put(String.valueOf(model.getRoomId()), model);
            model.encodeBlob();
            // Written with no listener, so no change notice is sent.
            database.replace(BibiCallFullLogModel.class, model, null);
        }

    }

    @Override
    public void updateBibiCallLogLogRoomStatus(int roomId, int status) {
        // Read-modify-write through the cache; if no row exists for the room, nothing is saved.
        BibiCallFullLogModel model = getBibiCallLogModelByRoomId(roomId);
        if (model != null) {
            model.setStatus(status);
            saveBibiCallLogModel(model);
        }
    }

    @Override
    public void updateBibiCallLogUserAction(int roomId, int userAction) {
        BibiCallFullLogModel model = getBibiCallLogModelByRoomId(roomId);
        if (model != null) {
            model.setActioned(userAction);
            saveBibiCallLogModel(model);
        }
    }

    @Override
    public BibiCallFullLogModel getBibiCallLogModelByRoomId(int roomId) {

        BibiCallFullLogModel bibiCallFullLogModel = null;

        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            // Cache first; on a miss the row is selected by room id, its blob decoded, and the
            // model cached so later updates skip the query. With no database the result is null
            // even when the room is cached.
            BibiCallFullLogModel tempBibiCallFullLog = recentLogCache.get(String.valueOf(roomId));
            if(tempBibiCallFullLog == null){
                List<BibiCallFullLogModel> bibiCallFullLogModelList = database.select(
                    BibiCallFullLogModel.class, null, "roomid=?", new String[] { String
                        .valueOf(roomId) }, null, null, null, null);
                if (bibiCallFullLogModelList != null && bibiCallFullLogModelList.size() >= 1) {
                    bibiCallFullLogModel = bibiCallFullLogModelList.get(0);
                    bibiCallFullLogModel.decodeBlob();
                    recentLogCache.put(String.valueOf(roomId), bibiCallFullLogModel);
                }
            } else {
                bibiCallFullLogModel = tempBibiCallFullLog;
            }
        }

        return bibiCallFullLogModel;
    }

    @Override
    public List<BibiCallFullLogModel> getBibiCallLogModel(long sessionId) {

        // Null when no rows match; otherwise every row for the session, each decoded.
        List<BibiCallFullLogModel> bibiCallFullLogModelList = null;

        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            List<BibiCallFullLogModel> tempBibiCallList = database.select(
                BibiCallFullLogModel.class, null, "sessionid=?", new String[] { String.valueOf
                    (sessionId) }, null, null, null, null);
            if (tempBibiCallList != null && tempBibiCallList.size() >= 1) {
                for(BibiCallFullLogModel model : tempBibiCallList){
                    model.decodeBlob();
                }
                bibiCallFullLogModelList = tempBibiCallList;
            }
        }
        return bibiCallFullLogModelList;
    }

    @Override
    public BibiCallFullLogModel getRecentBibiCallLogModel(long sessionId) {

        BibiCallFullLogModel bibiCallFullLogModel = null;

        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            // Sorted by room id descending and limited to one, so the result is the highest room
            // id in the session.
            List<BibiCallFullLogModel> bibiCallFullLogModelList = database.select(
                BibiCallFullLogModel.class, null, "sessionid=?", new String[] { String.valueOf
                    (sessionId) }, null, null, "roomid desc", "1");
            if (bibiCallFullLogModelList != null && bibiCallFullLogModelList.size() >= 1) {
                bibiCallFullLogModel = bibiCallFullLogModelList.get(0);
                bibiCallFullLogModel.decodeBlob();
            }
        }

        return bibiCallFullLogModel;
    }

    @Override
    public void deleteAllLogs(long sessionId) {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if(database != null){
            database.delete(BibiCallFullLogModel.class, "sessionid=?", new String[]{ String.valueOf
                (sessionId) }, null);
            // The cache is keyed by room, not session, so every entry is evicted, including rooms
            // of other sessions.
            recentLogCache.evictAll();
        }
    }
}

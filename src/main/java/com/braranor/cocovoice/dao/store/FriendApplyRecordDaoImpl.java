/*
 * Keeps a timestamp for each (uid, userType) pair, with an in-memory map in front of the database
 * table. getApplyTime checks the map first. On a miss it queries by fid and type and caches the
 * first row found. setApplyTime updates or creates the cached record and writes it through with a
 * replace. clearAll only swaps in an empty map, so database rows stay and are read again on the
 * next lookup.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SnsSyncStore;
import com.braranor.cocovoice.dao.model.FriendApplyRecordModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendApplyRecordDaoImpl implements SnsSyncStore {

    /**
     * Keys come from buildKey. Values are the same model objects handed to the database, so a
     * later getApplyTime sees the time set by setApplyTime straight from the map.
     */
    private Map<String, FriendApplyRecordModel> recordsByKey = new HashMap<String, FriendApplyRecordModel>();

    @Override
    public void clearAll() {
        recordsByKey = new HashMap<String, FriendApplyRecordModel>();
    }

    @Override
    public long getApplyTime(long uid, int userType) {

        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        // -1 marks "no database available", which is kept apart from 0, the value for a pair with
        // no row.
        if (dm == null)
            return -1;

        String key = buildKey(uid, userType);
        FriendApplyRecordModel record = this.recordsByKey.get(key);

        if (record != null) {
            return record.getTime();
        }

        String where = "fid=? and type=?";
        String[] values = {String.valueOf(uid), String.valueOf(userType)};
        List<FriendApplyRecordModel> list = dm.select(FriendApplyRecordModel.class, null, where, values, null, null,
                null, null);
        // Only the first row is used if several match. A miss is not cached, so every later lookup
        // for an absent pair queries the table again.
        if (list != null && list.size() >= 1) {
            record = list.get(0);
            this.recordsByKey.put(key, record);
            return record.getTime();
        }

        return 0;
    }

    @Override
    public void setApplyTime(long uid, long time, int userType) {
        DatabaseManager dm = DaoManager.getInstance().getDatabaseManager();
        if (dm == null)
            return;

        String key = buildKey(uid, userType);
        FriendApplyRecordModel record = this.recordsByKey.get(key);

        // A pair that is in the table but not yet in the map is not read here. A fresh model is
        // built and handed to replace.
        if (record == null) {
            record = new FriendApplyRecordModel();
            record.setFid(uid);
            record.setType(userType);
        }

        record.setTime(time);
        this.recordsByKey.put(key, record);

        dm.replace(FriendApplyRecordModel.class, record);
    }

    /**
     * Example: uid 42 and userType 3 give the key "42_3". The int userType from the callers is
     * widened to long.
     */
    private static final String buildKey(long uid, long userType) {
        return new StringBuilder().append(uid).append("_").append(userType).toString();
    }
}

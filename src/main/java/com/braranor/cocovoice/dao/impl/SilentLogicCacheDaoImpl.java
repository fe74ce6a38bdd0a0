/*
 * Puts an in-memory set of do-not-disturb entries in front of SilentLogicDaoImpl. Entries are
 * keyed "type_uid" and kept only while silent, so a missing key means not silent. Until loadAll
 * has read every row, isSilent asks the database and caches positive answers; after that it
 * answers from the map alone. Each write updates the map under the instance lock and then passes
 * through to the database layer.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.SilentModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 免打扰缓存DAO CacheImpl
 */
public class SilentLogicCacheDaoImpl extends SilentLogicDaoImpl {

    /**
     * Holds only silent entries, each with the value true. A key is removed rather than set to
     * false.
     */
    private Map<String, Boolean> silentCache = new HashMap<>();
    /**
     * Set once loadAll has filled the map. clearCache resets it so lookups fall back to the
     * database.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    @Override
    public void clearCache() {
        synchronized (this) {
            silentCache.clear();
            loaded.set(false);
        }
    }

    @Override
    public void saveSilent(long uid, int type, boolean silent) {
        synchronized (this) {
            if (silent) {
                silentCache.put(buildKey(type, uid), silent);
            } else {
                silentCache.remove(buildKey(type, uid));
            }
            super.saveSilent(uid, type, silent);
        }
    }

    @Override
    public boolean isSilent(long uid, int type) {
        synchronized (this) {
            boolean ret;
            // Once loaded the map is complete, so an absent key means not silent.
            if (loaded.get()) {
                Boolean result = silentCache.get(buildKey(type, uid));
                ret = result != null ? result : false;
            } else {
                ret = super.isSilent(uid, type);
                // Negative answers are not cached, so an unknown entry is asked of the database
                // again on the next call.
                if (ret) {
                    silentCache.put(buildKey(type, uid), ret);
                }
            }
            return ret;
        }
    }

    @Override
    public void loadAll() {
        // Checked before taking the lock so the work is skipped when already loaded. It stays
        // false if the database is missing, so a later call tries again.
        if (!loaded.get()) {
            synchronized (this) {
                silentCache.clear();
                DatabaseManager mainDB = CocoDBFactory.getInstance().getMainDB();
                if (mainDB != null) {
                    List<SilentModel> modelList = mainDB.select(SilentModel.class, null, null,
                            null, null, null, null, null);
                    if (modelList != null && !modelList.isEmpty()) {
                        for (SilentModel model : modelList) {
                            // Every stored row counts as silent, so each one becomes a true entry.
                            silentCache.put(buildKey(model.getType(), model.getUid()), true);
                        }
                    }
                    loaded.set(true);
                }
            }
        }
    }

    @Override
    public void saveUserSilentList(List<SilentModel> data) {
        synchronized (this) {
            // Keys starting "0_" belong to type 0, the user entries. All of them are dropped, and
            // for a non-empty list the given models are added back. This mirrors the database
            // layer, which deletes type 0 rows and then writes the list.
            if (data == null || data.isEmpty()) {
                //clear all user's
                List<String> userSessions = new ArrayList<>();
                for (String key : silentCache.keySet()) {
                    if (key.startsWith("0_")) {
                        userSessions.add(key);
                    }
                }
                for (String item : userSessions) {
                    silentCache.remove(item);
                }
            } else {
                List<String> userSessions = new ArrayList<>();
                for (String key : silentCache.keySet()) {
                    if (key.startsWith("0_")) {
                        userSessions.add(key);
                    }
                }
                for (String item : userSessions) {
                    silentCache.remove(item);
                }
                // Keys use each model's own type, so an entry lands under "0_" only when that type
                // is 0.
                for (SilentModel model : data) {
                    silentCache.put(buildKey(model.getType(), model.getUid()), true);
                }
            }
            super.saveUserSilentList(data);
        }
    }

    @Override
    public void saveGroupSilentList(List<SilentModel> data) {
        synchronized (this) {
            // Same steps as saveUserSilentList, but for the type 1 keys with prefix "1_".
            if (data == null || data.isEmpty()) {
                //clear all group's
                List<String> groupSessions = new ArrayList<>();
                for (String key : silentCache.keySet()) {
                    if (key.startsWith("1_")) {
                        groupSessions.add(key);
                    }
                }
                for (String item : groupSessions) {
                    silentCache.remove(item);
                }
            } else {
                List<String> groupSessions = new ArrayList<>();
                for (String key : silentCache.keySet()) {
                    if (key.startsWith("1_")) {
                        groupSessions.add(key);
                    }
                }
                for (String item : groupSessions) {
                    silentCache.remove(item);
                }
                for (SilentModel model : data) {
                    silentCache.put(buildKey(model.getType(), model.getUid()), true);
                }
            }
            super.saveGroupSilentList(data);
        }
    }

    private String buildKey(int type, long uid) {
        // For example, type 1 and uid 2001 give "1_2001".
        return type + "_" + uid;
    }
}

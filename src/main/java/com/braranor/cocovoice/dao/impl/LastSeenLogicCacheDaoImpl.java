/*
 * Keeps an in-memory map from user id to last-seen record in front of the database-backed parent.
 * Writes go to the map first and then to the parent, reads try the map before falling back to the
 * parent, and deletes and clearCache drop entries. Every map access is guarded by this object's
 * monitor.
 */
package com.braranor.cocovoice.dao.impl;

import com.braranor.cocovoice.dao.model.LastSeenModel;

import java.util.HashMap;
import java.util.List;

public class LastSeenLogicCacheDaoImpl extends LastSeenLogicDaoImpl {

    private HashMap<Long, LastSeenModel> cache = new HashMap<Long, LastSeenModel>();

    @Override
    public void clearCache() {
        super.clearCache();
        synchronized (this) {
            cache.clear();
        }
    }

    @Override
    public void saveLastSeen(LastSeenModel e) {
        if (e != null) {
            synchronized (this) {
                // The map is updated before the parent's write, so a getLastSeen right after a
                // save already sees the new record.
                cache.put(e.getUserId(), e);
            }
            super.saveLastSeen(e);
        }
    }

    @Override
    public void saveLastSeen(List<LastSeenModel> list) {
        if (list != null && list.size() != 0) {
            for (LastSeenModel obj : list) {
                synchronized (this) {
                    // A null element in the list throws here at getUserId.
                    cache.put(obj.getUserId(), obj);
                }
            }
            super.saveLastSeen(list);
        }
    }

    @Override
    public LastSeenModel getLastSeen(long uid) {
        LastSeenModel result = null;
        synchronized (this) {
            result = cache.get(uid);
        }
        if (result == null) {
            result = super.getLastSeen(uid);
            if (result != null) {
                synchronized (this) {
                    // The database read ran outside the lock. If a save stored a record meanwhile,
                    // that newer record is kept instead of the row just read.
                    LastSeenModel cached = cache.get(uid);
                    if (cached != null) {
                        result = cached;
                    } else {
                        cache.put(uid, result);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void deleteLastSeen(List<Long> uids) {
        synchronized (this) {
            // A null list is ignored entirely, and the parent returns early for an empty one.
            if (uids != null) {
                for (long uid : uids) {
                    if (cache.containsKey(uid)) {
                        cache.remove(uid);
                    }
                }
                super.deleteLastSeen(uids);
            }
        }
    }

}

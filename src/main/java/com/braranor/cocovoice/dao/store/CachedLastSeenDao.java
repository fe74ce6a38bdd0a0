/*
 * Keeps an in-memory map from user id to LastSeenModel in front of LastSeenDao, so repeated
 * lookups of a known user skip the database. Every read and write of the map holds the instance
 * lock. Saves update the map before the database, and deletes drop entries from the map and the
 * database while still holding that lock.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.model.LastSeenModel;

import java.util.HashMap;
import java.util.List;

public class CachedLastSeenDao extends LastSeenDao {

    private HashMap<Long, LastSeenModel> lastSeenCache = new HashMap<Long, LastSeenModel>();

    @Override
    public void clearAll() {
        super.clearAll();
        synchronized (this) {
            lastSeenCache.clear();
        }
    }

    @Override
    public void saveLastSeen(LastSeenModel model) {
        if (model == null) {
            return;
        }
        synchronized (this) {
            // A later save for the same user replaces the cached entry. Because the map is written
            // first, a lookup sees the new value even before the database write finishes.
            lastSeenCache.put(model.getUserId(), model);
        }
        super.saveLastSeen(model);
    }

    @Override
    public LastSeenModel getLastSeen(long userId) {
        LastSeenModel model;
        synchronized (this) {
            model = lastSeenCache.get(userId);
        }
        // Misses are not cached, so unknown users reach the database on every call. The lock is
        // released during the read, so a value saved meanwhile is kept over the database row.
        if (model == null) {
            model = super.getLastSeen(userId);
            if (model != null) {
                synchronized (this) {
                    LastSeenModel cached = lastSeenCache.get(userId);
                    if (cached != null) {
                        model = cached;
                    } else {
                        lastSeenCache.put(userId, model);
                    }
                }
            }
        }
        return model;
    }

    @Override
    public void deleteLastSeens(List<Long> userIds) {
        synchronized (this) {
            // A null list does nothing, either in the map or in the database. An empty list still
            // reaches super, which returns early for it.
            if (userIds != null) {
                for (Long userId : userIds) {
                    if (lastSeenCache.containsKey(userId)) {
                        lastSeenCache.remove(userId);
                    }
                }

                super.deleteLastSeens(userIds);
            }
        }
    }
}

/*
 * Caches per-user models by user id in a concurrent map in front of the database-backed base
 * class. Saves put models in the map and then write them through. getUserEcc answers from the map
 * and, on a miss, reads the database under the lock and caches a hit. deleteByIds removes ids from
 * both the map and the table. clearAll calls the base clearAll, which has an empty body in
 * UserEccDbDao, and then empties the map.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.model.UserEccModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserEccCacheDao extends UserEccDbDao {

    private Map<Long, UserEccModel> modelsByUserId = new ConcurrentHashMap<Long, UserEccModel>();

    @Override
    public void clearAll() {
        super.clearAll();
        modelsByUserId.clear();
    }

    @Override
    public void save(UserEccModel item) {
        if (item == null)
            return;
        synchronized (this) {
            // The map is updated before the replace is issued, so an immediate getUserEcc returns
            // the new model without waiting for the database.
            modelsByUserId.put(item.getUserId(), item);
        }
        super.save(item);
    }

    @Override
    public void saveAll(List<UserEccModel> list) {
        // A null or empty list touches neither the map nor the database.
        if (list == null || list.size() == 0) {
            return;
        }
        for (UserEccModel userEccModel : list) {
            synchronized (this) {
                // The lock is taken per entry, so a concurrent reader can see only part of the
                // batch in the map.
                modelsByUserId.put(userEccModel.getUserId(), userEccModel);
            }
        }
        super.saveAll(list);
    }

    @Override
    public UserEccModel getUserEcc(long userId) {
        UserEccModel user = null;
        synchronized (this) {
            user = modelsByUserId.get(userId);
        }
        // Misses are not cached, so an unknown user queries the database each time. The read runs
        // under the lock, so a save or delete of the same user cannot land in between.
        if (user == null) {
            synchronized (this) {
                user = modelsByUserId.get(userId);
                if (user == null) {
                    user = super.getUserEcc(userId);
                    if (user != null) {
                        modelsByUserId.put(userId, user);
                    }
                }
            }
        }
        return user;
    }

    @Override
    public void deleteByIds(List<Long> userIds) {
        synchronized (this) {
            // A null list is ignored. The database delete also runs inside the lock, so a
            // getUserEcc miss cannot read back a row that is being deleted.
            if (userIds != null) {
                for (Long userId : userIds) {
                    if (modelsByUserId.containsKey(userId)) {
                        modelsByUserId.remove(userId);
                    }
                }
                super.deleteByIds(userIds);
            }
        }
    }

}

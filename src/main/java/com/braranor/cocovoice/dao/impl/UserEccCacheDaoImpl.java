/*
 * Puts an in-memory map of UserEccModel, keyed by user id, in front of UserEccDaoImpl's database
 * access. Saves put models into the map before passing them to the parent. Reads check the map and
 * fall back to the database. Deletes drop ids from the map and then from the table, and clearCache
 * empties the map.
 */
package com.braranor.cocovoice.dao.impl;

import com.braranor.cocovoice.dao.model.UserEccModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserEccCacheDaoImpl extends UserEccDaoImpl{

    private Map<Long, UserEccModel> userEccCache = new ConcurrentHashMap<Long, UserEccModel>();

    @Override
    public void clearCache() {
        super.clearCache();
        userEccCache.clear();
    }

    @Override
    public void saveUserEcc(UserEccModel model) {
        if (model == null) {
            return;
        }

        // The map is updated first, so reads see the new model even before the parent's
        // asynchronous write completes.
        synchronized (this) {
            userEccCache.put(model.getUserId(), model);
        }

        super.saveUserEcc(model);
    }

    @Override
    public void saveUserEcc(List<UserEccModel> userEccList) {
        if(userEccList == null || userEccList.size() == 0){
            return;
        }
        for (UserEccModel userEcc : userEccList) {
            synchronized (this) {
                userEccCache.put(userEcc.getUserId(), userEcc);
            }
        }

        super.saveUserEcc(userEccList);
    }

    @Override
    public UserEccModel getUserEccModelByUid(long uid) {

        UserEccModel userEccModel;

        synchronized (this) {
            userEccModel = userEccCache.get(uid);
        }


        // Checks again under the lock, so two threads that miss together cause one database read.
        // A null result is not cached, so an unknown uid queries the database every time.
        if (userEccModel == null) {

            synchronized (this) {
                userEccModel = userEccCache.get(uid);
                if (userEccModel == null) {
                    userEccModel = super.getUserEccModelByUid(uid);

                    if (userEccModel != null) {
                        userEccCache.put(uid, userEccModel);
                    }
                }
            }

        }

        return userEccModel;
    }


    @Override
    public void deleteUserEcc(List<Long> uids) {

        synchronized (this) {
            // A null list returns here; an empty one still reaches the parent, which ignores it.
            if(uids == null) {
                return ;
            }
            for(Long id : uids) {
                if(userEccCache.containsKey(id)){
                    userEccCache.remove(id);
                }
            }
            super.deleteUserEcc(uids);
        }
    }
}

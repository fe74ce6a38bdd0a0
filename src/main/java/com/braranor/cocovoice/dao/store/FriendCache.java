/*
 * Puts a userId-to-friend map in front of FriendDaoImpl. Loads build a new map and swap in the
 * reference, while single saves and deletes edit the current map in place under the instance lock.
 * The loaded flag, set only by getFriends, decides whether getFriends answers from the map, and
 * loadFriends fills the map without setting it.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In-memory map of friends keyed by userId. isFriend answers only from this map, so it returns
 * false until getFriends or loadFriends has filled it.
 */
public class FriendCache extends FriendDaoImpl {
    /**
     * Loads replace this map as a whole, and the volatile field makes a newly assigned map visible
     * to other threads.
     */
    private volatile HashMap<Long, FriendModel> friendsById = new HashMap();
    private boolean loaded = false;

    public FriendCache() {
    }

    @Override
    public void loadFriends() {
        // reloads the friend map from the database in the background
        (new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
                if (manager == null) {
                    return;
                }

                // Each call starts its own thread, and the select runs under the cache lock, so
                // saves and deletes wait for it.
                synchronized (FriendCache.this) {
                    List<FriendModel> list = manager.select(FriendModel.class, (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null, (String) null);
                    // A null result keeps the current map.
                    if (list == null) {
                        return;
                    }

                    HashMap<Long, FriendModel> map = new HashMap();
                    for (FriendModel friend : list) {
                        map.put(friend.getUserId(), friend);
                    }

                    FriendCache.this.friendsById = map;
                }
            }
        })).start();
    }

    @Override
    public boolean isFriend(long userId) {
        if (this.friendsById.size() != 0 && this.friendsById.containsKey(userId)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void deleteFriend(long userId) {
        synchronized (this) {
            this.friendsById.remove(Long.valueOf(userId));
        }

        super.deleteFriend(userId);
    }

    @Override
    public void saveFriend(FriendModel model) {
        // Null models and the current user's own id are never stored.
        if (model != null && model.getUserId() != AppUtils.getCurrentUserId()) {
            synchronized (this) {
                this.friendsById.put(model.getUserId(), model);
                // The map and database writes share the lock, so concurrent saves reach both in
                // the same order.
                super.saveFriend(model);
            }
        }

    }

    @Override
    public List<FriendModel> getFriends() {
        if (this.loaded) {
            ArrayList<FriendModel> list = new ArrayList();
            synchronized (this) {
                list.addAll(this.friendsById.values());
                return list;
            }
        } else {
            List<FriendModel> list = super.getFriends();
            // With no friends or no manager an empty list comes back and loaded stays false, so
            // the next call queries again.
            if (list == null) {
                return new ArrayList();
            } else {
                HashMap<Long, FriendModel> map = new HashMap();
                for (FriendModel friend : list) {
                    map.put(friend.getUserId(), friend);
                }

                this.friendsById = map;
                this.loaded = true;
                // Returns the database list, and the map holds the same objects keyed by userId.
                return list;
            }
        }
    }

    @Override
    public void clearAll() {
        // Resets to an empty map with loaded false, and leaves the database untouched.
        this.friendsById = new HashMap();
        this.loaded = false;
    }
}

/*
 * Keeps saved friendship notifications in a Glide LruCache of at most 50 entries in front of
 * FriendShipNotifyDao, and both saves and deletes update the cache and then pass through to the
 * superclass.
 */
package com.braranor.cocovoice.dao.store;

import com.braranor.cocovoice.dao.model.FriendShipNotifyModel;

public class FriendShipNotifyCache extends FriendShipNotifyDao {
    private com.bumptech.glide.util.LruCache<Long, FriendShipNotifyModel> cache = new com.bumptech.glide.util.LruCache<>(50);

    public FriendShipNotifyCache() {
    }

    @Override
    public void clearAll() {
        if(this.cache != null) {
            this.cache.clearMemory();
        }
    }

    @Override
    public void deleteFriendShipNotify(long userId) {
        synchronized(this) {
            this.cache.remove(Long.valueOf(userId));
        }
        super.deleteFriendShipNotify(userId);
    }

    @Override
    public void saveFriendShipNotify(FriendShipNotifyModel model) {
        if(model != null && this.cache != null) {
            // Entries are keyed by the model's friendId, while deletes remove by the userId they
            // are given.
            this.cache.put(Long.valueOf(model.getFriendId()), model);
        }

        super.saveFriendShipNotify(model);
    }
}

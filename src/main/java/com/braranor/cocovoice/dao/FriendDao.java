/*
 * Declares friend storage: list, save, delete and membership test by uid, with an explicit load
 * step.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.FriendModel;

import java.util.List;

public interface FriendDao extends BaseDao {

    List<FriendModel> getFriends();

    void saveFriend(FriendModel friend);

    void deleteFriend(long uid);

    void loadFriends();

    boolean isFriend(long uid);
}

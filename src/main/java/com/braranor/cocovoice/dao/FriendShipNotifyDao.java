/*
 * Declares storage for friendship notifications: list all, save one, and delete one by uid.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.FriendShipNotifyModel;

import java.util.List;

public interface FriendShipNotifyDao extends BaseDao {

    List<FriendShipNotifyModel> getFriendShipNotifies();

    void saveFriendShipNotify(FriendShipNotifyModel friendShipNotifyModel);

    void deleteFriendShipNotify(long uid);

}

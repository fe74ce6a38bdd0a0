package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.GroupCallRoomModel;

/**
 * Group call rooms are looked up by a String room id.
 */
public interface GroupCallRoomDao extends BaseDao {

    GroupCallRoomModel getGroupCallRoom(String roomId);

    void saveGroupCallRoom(GroupCallRoomModel groupCallRoom);

}

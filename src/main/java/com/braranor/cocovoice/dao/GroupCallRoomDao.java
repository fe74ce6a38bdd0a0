package com.braranor.cocovoice.dao;

import java.util.List;
import com.braranor.cocovoice.dao.model.GroupCallRoomModel;

/**
 * Group call rooms are looked up by a String room id.
 */
public interface GroupCallRoomDao extends BaseDao {

    default GroupCallRoomModel getGroupCallRoom(String roomId) {
        GroupCallRoomDao other = DaoManager.getInstance().getGroupCallRoomCache();
        if (other != null && other != this) {
            return other.getGroupCallRoom(roomId);
        }
        return null;
    }

    default void saveGroupCallRoom(GroupCallRoomModel groupCallRoom) {
        GroupCallRoomDao other = DaoManager.getInstance().getGroupCallRoomCache();
        if (other != null && other != this) {
            other.saveGroupCallRoom(groupCallRoom);
        }
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default GroupCallRoomModel getModelByRoomId(String roomId) {
        GroupCallRoomDao other = CocoDBFactory.getInstance().getGroupCallRoomDao();
        if (other != null && other != this) {
            return other.getModelByRoomId(roomId);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveGroupCallRoomModel(GroupCallRoomModel mGroupCallRoomModel) {
        GroupCallRoomDao other = CocoDBFactory.getInstance().getGroupCallRoomDao();
        if (other != null && other != this) {
            other.saveGroupCallRoomModel(mGroupCallRoomModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<GroupCallRoomModel> loadAllRooms() {
        GroupCallRoomDao other = CocoDBFactory.getInstance().getGroupCallRoomDao();
        if (other != null && other != this) {
            return other.loadAllRooms();
        }
        return null;
    }
}

package com.braranor.cocovoice.dao;

import java.util.List;
import com.braranor.cocovoice.dao.model.GroupDraftModel;
import com.braranor.cocovoice.dao.model.GroupModel;

/**
 * Groups are looked up by a long id and saved as a whole model.
 */
public interface GroupDao extends BaseDao {

    GroupModel getGroup(long uid);

    void saveGroup(GroupModel user);

    void deleteGroup(long gid);

    /**
     * Told once a database write has finished (whether or not any row changed).
     */
    interface DBOperationCallback {
        void onFinished();
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<GroupModel> loadAllGroups() {
        GroupDao other = CocoDBFactory.getInstance().getGroupDao();
        if (other != null && other != this) {
            return other.loadAllGroups();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default GroupModel getGroupModel(long gid) {
        GroupDao other = CocoDBFactory.getInstance().getGroupDao();
        if (other != null && other != this) {
            return other.getGroupModel(gid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveGroup(List<GroupModel> groupList, GroupDao.DBOperationCallback callback) {
        GroupDao other = CocoDBFactory.getInstance().getGroupDao();
        if (other != null && other != this) {
            other.saveGroup(groupList, callback);
        }
    }


    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveGroupDraft(GroupDraftModel draft) {
        GroupDao other = CocoDBFactory.getInstance().getGroupDao();
        if (other != null && other != this) {
            other.saveGroupDraft(draft);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteGroupDraft(long gid) {
        GroupDao other = CocoDBFactory.getInstance().getGroupDao();
        if (other != null && other != this) {
            other.deleteGroupDraft(gid);
        }
    }
}

package com.braranor.cocovoice.dao;

import java.util.List;
import com.braranor.cocovoice.dao.model.GroupCallSessionModel;

/**
 * Group call sessions are fetched by call id and updated by session id.
 */
public interface GroupCallSessionDao extends BaseDao {
    default GroupCallSessionModel getGroupCallSession(long callId) {
        GroupCallSessionDao other = DaoManager.getInstance().getGroupCallSessionCache();
        if (other != null && other != this) {
            return other.getGroupCallSession(callId);
        }
        return null;
    }

    default void deleteOldGroupCallSessions() {
        GroupCallSessionDao other = DaoManager.getInstance().getGroupCallSessionCache();
        if (other != null && other != this) {
            other.deleteOldGroupCallSessions();
        }
    }

    /**
     * The responding members are passed as a single String.
     */
    default void updateGroupCallSession(long sessionId, String respMembers) {
        GroupCallSessionDao other = DaoManager.getInstance().getGroupCallSessionCache();
        if (other != null && other != this) {
            other.updateGroupCallSession(sessionId, respMembers);
        }
    }

    default void saveGroupCallSession(
            GroupCallSessionModel groupCallSessionModel) {
        GroupCallSessionDao other = DaoManager.getInstance().getGroupCallSessionCache();
        if (other != null && other != this) {
            other.saveGroupCallSession(groupCallSessionModel);
        }
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default GroupCallSessionModel getSessionByGid(long gid) {
        GroupCallSessionDao other = CocoDBFactory.getInstance().getGroupCallSessionDao();
        if (other != null && other != this) {
            return other.getSessionByGid(gid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<GroupCallSessionModel> loadAllSessions() {
        GroupCallSessionDao other = CocoDBFactory.getInstance().getGroupCallSessionDao();
        if (other != null && other != this) {
            return other.loadAllSessions();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveGroupCallSessionModel(GroupCallSessionModel mGroupCallSessionModel) {
        GroupCallSessionDao other = CocoDBFactory.getInstance().getGroupCallSessionDao();
        if (other != null && other != this) {
            other.saveGroupCallSessionModel(mGroupCallSessionModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteAll() {
        GroupCallSessionDao other = CocoDBFactory.getInstance().getGroupCallSessionDao();
        if (other != null && other != this) {
            other.deleteAll();
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteSession(long gid, String roomId) {
        GroupCallSessionDao other = CocoDBFactory.getInstance().getGroupCallSessionDao();
        if (other != null && other != this) {
            other.deleteSession(gid, roomId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void clearExpiredSessions() {
        GroupCallSessionDao other = CocoDBFactory.getInstance().getGroupCallSessionDao();
        if (other != null && other != this) {
            other.clearExpiredSessions();
        }
    }
}

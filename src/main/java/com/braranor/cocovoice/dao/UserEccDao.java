package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.UserEccModel;

import java.util.List;

/**
 * ECC records looked up one user id at a time; deleteByIds removes several users in one call.
 */
public interface UserEccDao extends BaseDao {

    default void save(UserEccModel model) {
        UserEccDao other = DaoManager.getInstance().getUserEccCache();
        if (other != null && other != this) {
            other.save(model);
        }
    }

    default void saveAll(List<UserEccModel> models) {
        UserEccDao other = DaoManager.getInstance().getUserEccCache();
        if (other != null && other != this) {
            other.saveAll(models);
        }
    }

    default UserEccModel getUserEcc(long uid) {
        UserEccDao other = DaoManager.getInstance().getUserEccCache();
        if (other != null && other != this) {
            return other.getUserEcc(uid);
        }
        return null;
    }

    default void deleteByIds(List<Long> userIds) {
        UserEccDao other = DaoManager.getInstance().getUserEccCache();
        if (other != null && other != this) {
            other.deleteByIds(userIds);
        }
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteUserEcc(List<Long> uids) {
        UserEccDao other = CocoDBFactory.getInstance().getUserEccDao();
        if (other != null && other != this) {
            other.deleteUserEcc(uids);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveUserEcc(UserEccModel model) {
        UserEccDao other = CocoDBFactory.getInstance().getUserEccDao();
        if (other != null && other != this) {
            other.saveUserEcc(model);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveUserEcc(List<UserEccModel> userEcc) {
        UserEccDao other = CocoDBFactory.getInstance().getUserEccDao();
        if (other != null && other != this) {
            other.saveUserEcc(userEcc);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default UserEccModel getUserEccModelByUid(long uid) {
        UserEccDao other = CocoDBFactory.getInstance().getUserEccDao();
        if (other != null && other != this) {
            return other.getUserEccModelByUid(uid);
        }
        return null;
    }
}

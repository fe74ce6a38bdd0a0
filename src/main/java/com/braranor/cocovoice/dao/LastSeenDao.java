package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.LastSeenModel;

import java.util.List;

/**
 * Last-seen entries are read one at a time but deleted in bulk by uid.
 */
public abstract interface LastSeenDao extends BaseDao {

    public abstract LastSeenModel getLastSeen(long uid);

    public abstract void saveLastSeen(LastSeenModel lastSeenModel);

    default void deleteLastSeens(List<Long> uids) {
        LastSeenDao other = DaoManager.getInstance().getLastSeenCache();
        if (other != null && other != this) {
            other.deleteLastSeens(uids);
        }
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveLastSeen(List<LastSeenModel> list) {
        LastSeenDao other = CocoDBFactory.getInstance().getLastSeenDao();
        if (other != null && other != this) {
            other.saveLastSeen(list);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteLastSeen(List<Long> lastSeenIdList) {
        LastSeenDao other = CocoDBFactory.getInstance().getLastSeenDao();
        if (other != null && other != this) {
            other.deleteLastSeen(lastSeenIdList);
        }
    }
}

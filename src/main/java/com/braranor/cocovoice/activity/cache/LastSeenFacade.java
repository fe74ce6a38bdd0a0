/*
 * Reads and writes last-seen records through the cache from DaoManager; each method does nothing,
 * or returns null, when that cache or its input is missing.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LastSeenDao;
import com.braranor.cocovoice.dao.model.LastSeenModel;

import java.util.List;

public class LastSeenFacade {

    public static LastSeenModel getLastSeen(long uid) {
        LastSeenDao dao = DaoManager.getInstance().getLastSeenCache();
        if (dao == null) {
            return null;
        }
        return dao.getLastSeen(uid);
    }

    public static void saveLastSeen(LastSeenModel lastSeen) {
        if (lastSeen == null) {
            return;
        }
        LastSeenDao dao = DaoManager.getInstance().getLastSeenCache();
        if (dao == null) {
            return;
        }
        dao.saveLastSeen(lastSeen);
    }

    /**
     * Passes the uids to the DAO's deleteLastSeens, removing their records; a null or empty list
     * is ignored.
     */
    public static void saveLastSeenList(List<Long> uids) {
        if (uids == null || uids.size() == 0) {
            return;
        }
        LastSeenDao dao = DaoManager.getInstance().getLastSeenCache();
        if (dao == null) {
            return;
        }
        dao.deleteLastSeens(uids);
    }
}

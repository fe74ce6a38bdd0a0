/*
 * Keeps a per-user silent flag in the SilentDao cache that DaoManager supplies, keyed by user id
 * and a type number. setSilentUsers hands the DAO a full list of type-0 entries, addSilentUsers
 * marks users one by one with type 1, and setSilentState changes a single flag. isSilentUser and
 * setSilentState both read type 2 as type 0. Every method does nothing (or returns false) when the
 * cache is null.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SilentDao;
import com.braranor.cocovoice.dao.model.SilentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 静音用户工具类
 */
public class SilentUserHelper {
    /**
     * 是否为silent User
     */
    public static boolean isSilentUser(long uid, int type) {
        // Example: isSilentUser(5, 2) queries isSilent(5, 0), so a user set through setSilentUsers
        // also reports true for type 2.
        if (type == 2) {
            type = 0;
        }

        SilentDao mSilentDao = DaoManager.getInstance().getSilentCache();

        // No cache means no record can be found, so the user counts as not silent.
        if (mSilentDao == null) {
            return false;
        }

        return mSilentDao.isSilent(uid, type);
    }

    public static void setSilentUsers(List<Long> uids) {
        SilentDao mSilentDao = DaoManager.getInstance().getSilentCache();

        if (mSilentDao == null) {
            return;
        }

        // A null or empty list still reaches the DAO, as saveSilents(null), rather than being
        // skipped.
        if (uids == null || uids.size() <= 0) {
            mSilentDao.saveSilents(null);
            return;
        }

        List<SilentModel> silentUsers = new ArrayList<SilentModel>();
        SilentModel silentUser = null;
        // Every uid in the list becomes a type-0 entry, and the whole list goes to saveSilents in
        // one call.
        for (long uid : uids) {
            silentUser = new SilentModel();
            silentUser.setType(0);
            silentUser.setUid(uid);
            silentUsers.add(silentUser);
        }

        mSilentDao.saveSilents(silentUsers);
    }

    public static void addSilentUsers(List<Long> uids) {
        SilentDao mSilentDao = DaoManager.getInstance().getSilentCache();

        if (mSilentDao == null) {
            return;
        }

        if (uids == null || uids.size() <= 0) {
            return;
        }

        List<SilentModel> silentUsers = new ArrayList<SilentModel>();
        SilentModel silentUser = null;
        for (long uid : uids) {
            silentUser = new SilentModel();
            // Entries here are type 1 and are written with setSilent(uid, 1, true) one at a time.
            // Nothing is saved as a batch, and a null or empty list changes nothing.
            silentUser.setType(1);
            silentUser.setUid(uid);
            silentUsers.add(silentUser);
        }

        for (SilentModel model : silentUsers) {
            mSilentDao.setSilent(model.getUid(), model.getType(), true);
        }
    }

    public static void setSilentState(long uid, int type, boolean isSilent) {
        SilentDao mSilentDao = DaoManager.getInstance().getSilentCache();

        if (mSilentDao == null) {
            return;
        }

        // Type 2 is stored as type 0, the flag isSilentUser reads for it.
        if (type == 2) {
            type = 0;
        }

        mSilentDao.setSilent(uid, type, isSilent);
    }
}

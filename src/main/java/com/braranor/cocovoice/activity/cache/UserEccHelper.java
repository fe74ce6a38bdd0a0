/*
 * Stores and reads each user's ECC public key and key version through UserEccDao, and converts
 * UserEccPB server messages into UserEccModel. The DAO is looked up on every call. If it is
 * missing, writes and deletes do nothing and getUserEcc returns null.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.UserEccDao;
import com.braranor.cocovoice.dao.model.UserEccModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.accountapp.proto.UserEccPB;

import java.util.ArrayList;
import java.util.List;

public class UserEccHelper {

    /**
     * Not cached, so each call uses whatever DAO DaoManager holds at that moment.
     */
    private static UserEccDao getUserEccDao() {
        return DaoManager.getInstance().getUserEccCache();
    }

    public static void saveUserEcc(long uid, long keyVersion, byte[] publicKey) {
        UserEccModel userEccModel = new UserEccModel();
        userEccModel.setKeyversion(keyVersion);
        userEccModel.setPublickey(publicKey);
        userEccModel.setUserId(uid);
        saveUserEccModel(userEccModel);
    }

    /**
     * A null model is ignored instead of being passed to the DAO.
     */
    public static void saveUserEccModel(UserEccModel userEccModel) {
        UserEccDao userEccDao = getUserEccDao();
        if (userEccDao == null || userEccModel == null) {
            return;
        }
        userEccDao.save(userEccModel);
    }

    public static void saveUserEccList(List<UserEccModel> userEccModelList) {
        UserEccDao userEccDao = getUserEccDao();
        // An empty list returns early, so saveAll is never called with no rows.
        if (userEccDao == null || AppUtils.isEmpty(userEccModelList)) {
            return;
        }
        userEccDao.saveAll(userEccModelList);
    }

    public static UserEccModel getUserEcc(long uid) {
        UserEccDao userEccDao = getUserEccDao();
        if (userEccDao != null) {
            return userEccDao.getUserEcc(uid);
        }
        return null;
    }

    public static void deleteUserEcc(long uid) {
        // Wraps the single id in a list so that one- and many-id deletes share the deleteByIds
        // path.
        List<Long> userIds = new ArrayList<>();
        userIds.add(uid);
        deleteUserEccs(userIds);
    }

    public static void deleteUserEccs(List<Long> userIds) {
        UserEccDao userEccDao = getUserEccDao();
        if (userEccDao != null) {
            userEccDao.deleteByIds(userIds);
        }
    }

    /**
     * Returns null for a null message; otherwise copies the uid, the version and the bytes of
     * pubkeypem into a new model.
     */
    public static UserEccModel fromUserEccPB(UserEccPB userEcc) {
        if (userEcc == null) {
            return null;
        }
        UserEccModel userEccModel = new UserEccModel();
        userEccModel.setUserId(userEcc.uid);
        userEccModel.setKeyversion(userEcc.version);
        userEccModel.setPublickey(userEcc.pubkeypem.toByteArray());
        return userEccModel;
    }
}

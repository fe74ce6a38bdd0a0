/*
 * Keeps the per-id silent (muted) flags through the DAO from CocoDBFactory. Each method first
 * fetches that DAO and does nothing when it is null; isSilent then answers false. Bulk saves wrap
 * each id in a SilentModel tagged type 0 for the user list and type 1 for the group list.
 */
package com.braranor.cocovoice.activity.helper;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SilentLogicDao;
import com.braranor.cocovoice.dao.model.SilentModel;

import java.util.ArrayList;
import java.util.List;

public class SilentHelper {
    public static boolean isSilent(long id, int isGroup) {
        // An isGroup value of 2 is folded into 0 before the lookup, so callers passing 2 or 0
        // query the same entries.
        if (isGroup == 2) {
            isGroup = 0;
        }
        SilentLogicDao silentLogicDao = CocoDBFactory.getInstance().getSilentLogicDao();
        if (silentLogicDao == null) {
            return false;
        }
        return silentLogicDao.isSilent(id, isGroup);
    }

    public static void saveUserSilent(List<Long> idList) {
        SilentLogicDao silentLogicDao = CocoDBFactory.getInstance().getSilentLogicDao();
        if (silentLogicDao == null) {
            return;
        }
        // A null or empty list still reaches the DAO as null, whereas saveGroupSilent skips the
        // DAO call entirely for the same input.
        if (idList == null || idList.size() <= 0) {
            silentLogicDao.saveUserSilentList(null);
        } else {
            List<SilentModel> models = new ArrayList<SilentModel>();
            for (long id : idList) {
                SilentModel model = new SilentModel();
                model.setType(0);
                model.setUid(id);
                models.add(model);
            }
            silentLogicDao.saveUserSilentList(models);
        }
    }

    public static void saveGroupSilent(List<Long> idList) {
        SilentLogicDao silentLogicDao = CocoDBFactory.getInstance().getSilentLogicDao();
        if (silentLogicDao == null) {
            return;
        }
        if (idList != null && idList.size() > 0) {
            List<SilentModel> models = new ArrayList<SilentModel>();
            for (long id : idList) {
                SilentModel model = new SilentModel();
                model.setType(1);
                model.setUid(id);
                models.add(model);
            }
            silentLogicDao.saveGroupSilentList(models);
        }
    }

    public static void saveSilent(long uid, int type, boolean isSilent) {
        SilentLogicDao silentLogicDao = CocoDBFactory.getInstance().getSilentLogicDao();
        if (silentLogicDao == null) {
            return;
        }
        silentLogicDao.saveSilent(uid, type, isSilent);
    }
}

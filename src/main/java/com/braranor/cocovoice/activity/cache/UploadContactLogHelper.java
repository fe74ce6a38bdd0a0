/*
 * Static wrappers over UploadContactLogDao from DaoManager, which is looked up on every call. If
 * the DAO is missing, read methods return null or false and write methods do nothing.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.UploadContactLogDao;
import com.braranor.cocovoice.dao.model.UploadContactLogModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.List;
import java.util.Set;

/**
 * UploadContact cache
 *
 */
public class UploadContactLogHelper {
    public static void saveUploadContactLogs(List<UploadContactLogModel> contactLogModels, boolean reset) {
        UploadContactLogDao uploadContactLogDao = DaoManager.getInstance().getUploadContactLogCache();
        if (uploadContactLogDao == null) return;
        // The reset flag is passed on to the DAO's save unchanged.
        uploadContactLogDao.save(contactLogModels, reset);
    }

    public static List<UploadContactLogModel> getUploadContactLogs(int status, boolean isContactError) {
        UploadContactLogDao uploadContactLogDao = DaoManager.getInstance().getUploadContactLogCache();
        if (uploadContactLogDao == null) return null;
        // Both the status filter and the contact-error flag are passed on to the DAO query.
        return uploadContactLogDao.getUploadContactLogsByStatus(status, isContactError);
    }

    public static void deleteUploadContactLogs(List<UploadContactLogModel> contactLogModels, boolean reset) {
        UploadContactLogDao uploadContactLogDao = DaoManager.getInstance().getUploadContactLogCache();
        if (uploadContactLogDao == null) return;
        // Delegates to the DAO's update, not a delete, and passes reset on unchanged.
        uploadContactLogDao.update(contactLogModels, reset);
    }

    public static boolean hasUploadContactLogs() {
        UploadContactLogDao uploadContactLogDao = DaoManager.getInstance().getUploadContactLogCache();
        if (uploadContactLogDao == null) return false;
        // True only when the DAO returns a non-empty list for status 1; a missing DAO gives false.
        return !AppUtils.isEmpty(uploadContactLogDao.getUploadContactLogs(1));
    }

    public static void resetUploadContactLogs(boolean isContactError) {
        UploadContactLogDao uploadContactLogDao = DaoManager.getInstance().getUploadContactLogCache();
        if (uploadContactLogDao == null) return;
        // Always calls setUploaded(true) on the DAO.
        uploadContactLogDao.setUploaded(true);
    }

    public static Set<Long> getUploadContactIds() {
        UploadContactLogDao uploadContactLogDao = DaoManager.getInstance().getUploadContactLogCache();
        if (uploadContactLogDao == null) return null;
        // Returns null, not an empty set, when the DAO is missing.
        return uploadContactLogDao.getUploadedContactIds();
    }
}

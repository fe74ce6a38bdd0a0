/*
 * Reads the contacts held for upload from the DAO that DaoManager provides. It returns null when
 * that DAO is unavailable.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.UploadContactDao;
import com.braranor.cocovoice.dao.model.UploadContactModel;

import java.util.List;

/**
 * UploadContact cache
 *
 */
public class UploadContactHelper {
    public static List<UploadContactModel> getUploadContacts() {
        UploadContactDao uploadContactDao = DaoManager.getInstance().getUploadContactCache();
        if (uploadContactDao == null) return null;
        return uploadContactDao.getUploadContacts();
    }
}

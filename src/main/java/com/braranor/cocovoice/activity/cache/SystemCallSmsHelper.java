/*
 * Static wrappers over two DAOs from DaoManager: one for call and SMS records, and one for records
 * of their upload. The DAO is looked up on every call. If it is missing, the read methods return
 * null rather than an empty list and the write methods do nothing, so callers must handle null.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SystemCallAndSmsDao;
import com.braranor.cocovoice.dao.SystemCallAndSmsUploadDao;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;

import java.util.List;

public class SystemCallSmsHelper {
    public static List<SystemCallAndSmsUploadModel> getSystemCallSmsUploads() {
        SystemCallAndSmsUploadDao systemCallAndSmsUploadDao = DaoManager.getInstance().getSystemCallUploadCache();
        if (systemCallAndSmsUploadDao == null) return null;
        // The DAO flag is fixed at true here, while getSystemCallSmsRecords passes false to its
        // own DAO; callers cannot choose it.
        return systemCallAndSmsUploadDao.getSystemCallAndSmsUploads(true);
    }

    public static void removeUploadRecord(SystemCallAndSmsUploadModel uploadModel) {
        SystemCallAndSmsUploadDao systemCallAndSmsUploadDao = DaoManager.getInstance().getSystemCallUploadCache();
        if (systemCallAndSmsUploadDao == null) return;
        // Deletes one upload record; does nothing when the upload DAO is missing.
        systemCallAndSmsUploadDao.delete(uploadModel);
    }

    public static void addUploadRecord(SystemCallAndSmsUploadModel uploadModel) {
        SystemCallAndSmsUploadDao systemCallAndSmsUploadDao = DaoManager.getInstance().getSystemCallUploadCache();
        if (systemCallAndSmsUploadDao == null) return;
        // Stores one upload record through the same DAO that getSystemCallSmsUploads reads.
        systemCallAndSmsUploadDao.save(uploadModel);
    }

    public static List<SystemCallAndSmsModel> getSystemCallSmsRecords() {
        SystemCallAndSmsDao systemCallAndSmsDao = DaoManager.getInstance().getSystemCallCache();
        if (systemCallAndSmsDao == null) return null;
        // Returns null, not an empty list, when the DAO is missing.
        return systemCallAndSmsDao.getCallAndSms(false);
    }

    public static void saveSystemCallSmsRecord(SystemCallAndSmsModel systemCallAndSmsModel) {
        SystemCallAndSmsDao systemCallAndSmsDao = DaoManager.getInstance().getSystemCallCache();
        if (systemCallAndSmsDao == null) return;
        systemCallAndSmsDao.save(systemCallAndSmsModel);
    }

    public static void saveSystemCallSmsRecords(List<SystemCallAndSmsModel> systemCallAndSmsModels) {
        SystemCallAndSmsDao systemCallAndSmsDao = DaoManager.getInstance().getSystemCallCache();
        if (systemCallAndSmsDao == null) return;
        // Hands the whole list to a single saveAll call instead of saving each record.
        systemCallAndSmsDao.saveAll(systemCallAndSmsModels);
    }
}

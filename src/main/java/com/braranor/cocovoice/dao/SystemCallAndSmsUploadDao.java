package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;

import java.util.List;

/**
 * Store for call and SMS upload records; reads are split by the isMms flag.
 */
public interface SystemCallAndSmsUploadDao extends BaseDao {

    default List<SystemCallAndSmsUploadModel> getSystemCallAndSmsUploads(boolean isMms) {
        SystemCallAndSmsUploadDao other = DaoManager.getInstance().getSystemCallUploadCache();
        if (other != null && other != this) {
            return other.getSystemCallAndSmsUploads(isMms);
        }
        return null;
    }

    default void save(SystemCallAndSmsUploadModel model) {
        SystemCallAndSmsUploadDao other = DaoManager.getInstance().getSystemCallUploadCache();
        if (other != null && other != this) {
            other.save(model);
        }
    }

    default void delete(SystemCallAndSmsUploadModel model) {
        SystemCallAndSmsUploadDao other = DaoManager.getInstance().getSystemCallUploadCache();
        if (other != null && other != this) {
            other.delete(model);
        }
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteModel(SystemCallAndSmsUploadModel model) {
        SystemCallAndSmsUploadDao other = CocoDBFactory.getInstance().getSystemCallAndSmsUploadDao();
        if (other != null && other != this) {
            other.deleteModel(model);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SystemCallAndSmsUploadModel> loadAll(boolean fromDb) {
        SystemCallAndSmsUploadDao other = CocoDBFactory.getInstance().getSystemCallAndSmsUploadDao();
        if (other != null && other != this) {
            return other.loadAll(fromDb);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveSystemCallAndSmsUploadModel(SystemCallAndSmsUploadModel model) {
        SystemCallAndSmsUploadDao other = CocoDBFactory.getInstance().getSystemCallAndSmsUploadDao();
        if (other != null && other != this) {
            other.saveSystemCallAndSmsUploadModel(model);
        }
    }
}

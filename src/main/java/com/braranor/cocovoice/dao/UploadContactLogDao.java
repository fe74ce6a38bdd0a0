package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.UploadContactLogModel;

import java.util.List;
import java.util.Set;

/**
 * Every write here takes an updateUploadSeq flag, so the caller decides on each call whether the
 * upload sequence changes as well.
 */
public interface UploadContactLogDao extends BaseDao {

    default void save(List<UploadContactLogModel> logs, boolean updateUploadSeq) {
        UploadContactLogDao other = DaoManager.getInstance().getUploadContactLogCache();
        if (other != null && other != this) {
            other.save(logs, updateUploadSeq);
        }
    }

    default void update(List<UploadContactLogModel> logs, boolean updateUploadSeq) {
        UploadContactLogDao other = DaoManager.getInstance().getUploadContactLogCache();
        if (other != null && other != this) {
            other.update(logs, updateUploadSeq);
        }
    }

    default List<UploadContactLogModel> getUploadContactLogsByStatus(int status, boolean hasPhoneNumber) {
        UploadContactLogDao other = DaoManager.getInstance().getUploadContactLogCache();
        if (other != null && other != this) {
            return other.getUploadContactLogsByStatus(status, hasPhoneNumber);
        }
        return null;
    }

    default List<UploadContactLogModel> getUploadContactLogs(int limit) {
        UploadContactLogDao other = DaoManager.getInstance().getUploadContactLogCache();
        if (other != null && other != this) {
            return other.getUploadContactLogs(limit);
        }
        return null;
    }

    /**
     * The ids come back as a Set, so an id shared by several logs appears once.
     */
    default Set<Long> getUploadedContactIds() {
        UploadContactLogDao other = DaoManager.getInstance().getUploadContactLogCache();
        if (other != null && other != this) {
            return other.getUploadedContactIds();
        }
        return null;
    }

    default void setUploaded(boolean updateUploadSeq) {
        UploadContactLogDao other = DaoManager.getInstance().getUploadContactLogCache();
        if (other != null && other != this) {
            other.setUploaded(updateUploadSeq);
        }
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<UploadContactLogModel> loadModels(int limitSize, boolean forTotalUpload) {
        UploadContactLogDao other = CocoDBFactory.getInstance().getUploadContactLogDao();
        if (other != null && other != this) {
            return other.loadModels(limitSize, forTotalUpload);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<UploadContactLogModel> loadModels(int limitSize) {
        UploadContactLogDao other = CocoDBFactory.getInstance().getUploadContactLogDao();
        if (other != null && other != this) {
            return other.loadModels(limitSize);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveModels(List<UploadContactLogModel> models, boolean sync) {
        UploadContactLogDao other = CocoDBFactory.getInstance().getUploadContactLogDao();
        if (other != null && other != this) {
            other.saveModels(models, sync);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteModels(List<UploadContactLogModel> models, boolean sync) {
        UploadContactLogDao other = CocoDBFactory.getInstance().getUploadContactLogDao();
        if (other != null && other != this) {
            other.deleteModels(models, sync);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteAll(boolean sync) {
        UploadContactLogDao other = CocoDBFactory.getInstance().getUploadContactLogDao();
        if (other != null && other != this) {
            other.deleteAll(sync);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default Set<Long> getUploadedRowIds() {
        UploadContactLogDao other = CocoDBFactory.getInstance().getUploadContactLogDao();
        if (other != null && other != this) {
            return other.getUploadedRowIds();
        }
        return null;
    }
}

package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.UploadContactModel;

import java.util.List;

/**
 * Read access to upload contact records. The only write here is the clearAll inherited from
 * BaseDao.
 */
public interface UploadContactDao extends BaseDao {

    default List<UploadContactModel> getUploadContacts() {
        UploadContactDao other = DaoManager.getInstance().getUploadContactCache();
        if (other != null && other != this) {
            return other.getUploadContacts();
        }
        return null;
    }

    /**
     * Told once a database write has finished (whether or not any row changed).
     */
    interface DBOperationCallback {
        void onFinished();
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<UploadContactModel> loadAllModels() {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            return other.loadAllModels();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default boolean isLoaded() {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            return other.isLoaded();
        }
        return false;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<UploadContactModel> loadUnUploadModel(int maxEntities) {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            return other.loadUnUploadModel(maxEntities);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<UploadContactModel> loadInvalidModel(int maxEntities) {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            return other.loadInvalidModel(maxEntities);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<UploadContactModel> loadUnMatchModels(int maxEntities) {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            return other.loadUnMatchModels(maxEntities);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void save(List<UploadContactModel> models, DBOperationCallback listener) {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            other.save(models, listener);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteModels(List<String> phones, DBOperationCallback listener) {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            other.deleteModels(phones, listener);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteAllModels(DBOperationCallback listener) {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            other.deleteAllModels(listener);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default UploadContactModel getInviteFriendByPhone(String phone) {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            return other.getInviteFriendByPhone(phone);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<UploadContactModel> loadModels(int maxEntities) {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            return other.loadModels(maxEntities);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void syncInsert(List<UploadContactModel> models, DBOperationCallback listener) {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            other.syncInsert(models, listener);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void syncDeleteAllModels(DBOperationCallback listener) {
        UploadContactDao other = CocoDBFactory.getInstance().getUploadContactDao();
        if (other != null && other != this) {
            other.syncDeleteAllModels(listener);
        }
    }





}

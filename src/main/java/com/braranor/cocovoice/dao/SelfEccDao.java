package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SelfEccModel;

import java.util.List;

/**
 * getSelfEcc takes no key. The other lookup uses a service id.
 */
public abstract interface SelfEccDao extends BaseDao {

    default SelfEccModel getSelfEcc() {
        SelfEccDao other = DaoManager.getInstance().getSelfEccCache();
        if (other != null && other != this) {
            return other.getSelfEcc();
        }
        return null;
    }

    default SelfEccModel getSelfEccById(long serviceId) {
        SelfEccDao other = DaoManager.getInstance().getSelfEccCache();
        if (other != null && other != this) {
            return other.getSelfEccById(serviceId);
        }
        return null;
    }

    default void saveSelfEcc(SelfEccModel selfEccModel) {
        SelfEccDao other = DaoManager.getInstance().getSelfEccCache();
        if (other != null && other != this) {
            other.saveSelfEcc(selfEccModel);
        }
    }

    default List<SelfEccModel> getSelfEccList() {
        SelfEccDao other = DaoManager.getInstance().getSelfEccCache();
        if (other != null && other != this) {
            return other.getSelfEccList();
        }
        return null;
    }

    // ---- Members the older DAO (CocoDBFactory) keeps under its own names; a call on the
    // DaoManager store is handed over to it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SelfEccModel> loadAll() {
        SelfEccDao other = CocoDBFactory.getInstance().getSelfEccDao();
        if (other != null && other != this) {
            return other.loadAll();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SelfEccModel getSelfEccModelByKeyVersion(long keyversion) {
        SelfEccDao other = CocoDBFactory.getInstance().getSelfEccDao();
        if (other != null && other != this) {
            return other.getSelfEccModelByKeyVersion(keyversion);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SelfEccModel getLastSelfEccModel() {
        SelfEccDao other = CocoDBFactory.getInstance().getSelfEccDao();
        if (other != null && other != this) {
            return other.getLastSelfEccModel();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveModel(SelfEccModel model) {
        SelfEccDao other = CocoDBFactory.getInstance().getSelfEccDao();
        if (other != null && other != this) {
            other.saveModel(model);
        }
    }
}

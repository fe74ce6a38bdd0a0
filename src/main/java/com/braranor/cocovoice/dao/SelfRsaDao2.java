package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SelfRsaModel;

import java.util.List;

/**
 * Self RSA records can be read by service id or as a full list only.
 */
public abstract interface SelfRsaDao2  extends BaseDao {

    default SelfRsaModel getSelfRsaById(long serviceId) {
        SelfRsaDao2 other = DaoManager.getInstance().getSelfRsaCache();
        if (other != null && other != this) {
            return other.getSelfRsaById(serviceId);
        }
        return null;
    }

    default List<SelfRsaModel> getSelfRsaList() {
        SelfRsaDao2 other = DaoManager.getInstance().getSelfRsaCache();
        if (other != null && other != this) {
            return other.getSelfRsaList();
        }
        return null;
    }

    // ---- Members the older DAO (CocoDBFactory) keeps under its own names; a call on the
    // DaoManager store is handed over to it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SelfRsaModel> loadAll() {
        SelfRsaDao2 other = CocoDBFactory.getInstance().getSelfRsaDao();
        if (other != null && other != this) {
            return other.loadAll();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveRsaModel(SelfRsaModel selfRsaModel) {
        SelfRsaDao2 other = CocoDBFactory.getInstance().getSelfRsaDao();
        if (other != null && other != this) {
            other.saveRsaModel(selfRsaModel);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SelfRsaModel getLastRsaModel() {
        SelfRsaDao2 other = CocoDBFactory.getInstance().getSelfRsaDao();
        if (other != null && other != this) {
            return other.getLastRsaModel();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SelfRsaModel getSelfRsaModelbyVersion(long rsaVersion) {
        SelfRsaDao2 other = CocoDBFactory.getInstance().getSelfRsaDao();
        if (other != null && other != this) {
            return other.getSelfRsaModelbyVersion(rsaVersion);
        }
        return null;
    }
}

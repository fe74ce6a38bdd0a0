package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.PublicAccountModel;

import java.util.List;

/**
 * Public accounts are keyed by a long service id, with single and bulk save.
 */
public abstract interface PublicAccountDao extends BaseDao {

    default PublicAccountModel getPublicAccount(long serviceId) {
        PublicAccountDao other = DaoManager.getInstance().getPublicAccountCache();
        if (other != null && other != this) {
            return other.getPublicAccount(serviceId);
        }
        return null;
    }

    default List<PublicAccountModel> getPublicAccounts() {
        PublicAccountDao other = DaoManager.getInstance().getPublicAccountCache();
        if (other != null && other != this) {
            return other.getPublicAccounts();
        }
        return null;
    }

    default void savePublicAccount(
            PublicAccountModel publicAccountModel) {
        PublicAccountDao other = DaoManager.getInstance().getPublicAccountCache();
        if (other != null && other != this) {
            other.savePublicAccount(publicAccountModel);
        }
    }

    default void savePublicAccounts(
            List<PublicAccountModel> publicAccountModels) {
        PublicAccountDao other = DaoManager.getInstance().getPublicAccountCache();
        if (other != null && other != this) {
            other.savePublicAccounts(publicAccountModels);
        }
    }

    default void deletePublicAccount(long serviceId) {
        PublicAccountDao other = DaoManager.getInstance().getPublicAccountCache();
        if (other != null && other != this) {
            other.deletePublicAccount(serviceId);
        }
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<PublicAccountModel> loadAll() {
        PublicAccountDao other = CocoDBFactory.getInstance().getPublicAccountDao();
        if (other != null && other != this) {
            return other.loadAll();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default PublicAccountModel getPlatformInfoById(long id) {
        PublicAccountDao other = CocoDBFactory.getInstance().getPublicAccountDao();
        if (other != null && other != this) {
            return other.getPlatformInfoById(id);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void savePlatformInfo(PublicAccountModel platformInfo) {
        PublicAccountDao other = CocoDBFactory.getInstance().getPublicAccountDao();
        if (other != null && other != this) {
            other.savePlatformInfo(platformInfo);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void savePlatformInfoList(List<PublicAccountModel> platformInfoList) {
        PublicAccountDao other = CocoDBFactory.getInstance().getPublicAccountDao();
        if (other != null && other != this) {
            other.savePlatformInfoList(platformInfoList);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deletePlatformInfo(long platformInfoId) {
        PublicAccountDao other = CocoDBFactory.getInstance().getPublicAccountDao();
        if (other != null && other != this) {
            other.deletePlatformInfo(platformInfoId);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteAllPlatform() {
        PublicAccountDao other = CocoDBFactory.getInstance().getPublicAccountDao();
        if (other != null && other != this) {
            other.deleteAllPlatform();
        }
    }
}

package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;

import java.util.List;

public interface SystemCallAndSmsDao extends BaseDao {
    default void save(SystemCallAndSmsModel callAndSmsModel) {
        SystemCallAndSmsDao other = DaoManager.getInstance().getSystemCallCache();
        if (other != null && other != this) {
            other.save(callAndSmsModel);
        }
    }

    default void saveAll(List<SystemCallAndSmsModel> callAndSmsModels) {
        SystemCallAndSmsDao other = DaoManager.getInstance().getSystemCallCache();
        if (other != null && other != this) {
            other.saveAll(callAndSmsModels);
        } else {
            replaceAll(callAndSmsModels);
        }
    }

    default List<SystemCallAndSmsModel> getCallAndSms(boolean is3GDefaultOn) {
        SystemCallAndSmsDao other = DaoManager.getInstance().getSystemCallCache();
        if (other != null && other != this) {
            return other.getCallAndSms(is3GDefaultOn);
        }
        return loadAll(is3GDefaultOn);
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveSystemCallAndSmsModels(List<SystemCallAndSmsModel> models) {
        SystemCallAndSmsDao other = CocoDBFactory.getInstance().getSystemCallAndSmsDao();
        if (other != null && other != this) {
            other.saveSystemCallAndSmsModels(models);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<SystemCallAndSmsModel> loadAll(boolean fromDb) {
        SystemCallAndSmsDao other = CocoDBFactory.getInstance().getSystemCallAndSmsDao();
        if (other != null && other != this) {
            return other.loadAll(fromDb);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveSystemCallAndSmsModel(SystemCallAndSmsModel model) {
        SystemCallAndSmsDao other = CocoDBFactory.getInstance().getSystemCallAndSmsDao();
        if (other != null && other != this) {
            other.saveSystemCallAndSmsModel(model);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default SystemCallAndSmsModel getSystemCallAndSmsModel(long phone) {
        SystemCallAndSmsDao other = CocoDBFactory.getInstance().getSystemCallAndSmsDao();
        if (other != null && other != this) {
            return other.getSystemCallAndSmsModel(phone);
        }
        return null;
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default void replaceAll(List<SystemCallAndSmsModel> list) {
        SystemCallAndSmsDao other = DaoManager.getInstance().getSystemCallCache();
        if (other != null && other != this) {
            other.replaceAll(list);
        }
    }
}

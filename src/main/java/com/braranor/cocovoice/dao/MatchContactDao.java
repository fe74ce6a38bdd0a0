package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.MatchContactModel;

import java.util.List;

/**
 * Match contacts are saved, cleared or replaced with a secure flag, passed as given.
 */
public abstract interface MatchContactDao extends BaseDao {

    default List<MatchContactModel> getMatchContacts() {
        MatchContactDao other = DaoManager.getInstance().getMatchContactCache();
        if (other != null && other != this) {
            return other.getMatchContacts();
        }
        return null;
    }

    default List<MatchContactModel> getMatchContact(long contactId) {
        MatchContactDao other = DaoManager.getInstance().getMatchContactCache();
        if (other != null && other != this) {
            return other.getMatchContact(contactId);
        }
        return null;
    }

    default void saveMatchContacts(
            List<MatchContactModel> matchContacts, boolean secure) {
        MatchContactDao other = DaoManager.getInstance().getMatchContactCache();
        if (other != null && other != this) {
            other.saveMatchContacts(matchContacts, secure);
        }
    }

    default void clearMatchContacts(boolean secure) {
        MatchContactDao other = DaoManager.getInstance().getMatchContactCache();
        if (other != null && other != this) {
            other.clearMatchContacts(secure);
        }
    }

    /**
     * Pending matches are read separately from getMatchContacts.
     */
    default List<MatchContactModel> getPendingMatchContacts() {
        MatchContactDao other = DaoManager.getInstance().getMatchContactCache();
        if (other != null && other != this) {
            return other.getPendingMatchContacts();
        }
        return null;
    }

    default void replaceMatchContacts(
            List<MatchContactModel> matchContacts, boolean secure) {
        MatchContactDao other = DaoManager.getInstance().getMatchContactCache();
        if (other != null && other != this) {
            other.replaceMatchContacts(matchContacts, secure);
        }
    }

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<MatchContactModel> loadAll() {
        MatchContactDao other = CocoDBFactory.getInstance().getMatchContactDao();
        if (other != null && other != this) {
            return other.loadAll();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveModels(List<MatchContactModel> mcs, boolean sync) {
        MatchContactDao other = CocoDBFactory.getInstance().getMatchContactDao();
        if (other != null && other != this) {
            other.saveModels(mcs, sync);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<MatchContactModel> getModelsByUid(long uid) {
        MatchContactDao other = CocoDBFactory.getInstance().getMatchContactDao();
        if (other != null && other != this) {
            return other.getModelsByUid(uid);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteModels(List<MatchContactModel> mcs, boolean sync) {
        MatchContactDao other = CocoDBFactory.getInstance().getMatchContactDao();
        if (other != null && other != this) {
            other.deleteModels(mcs, sync);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<MatchContactModel> loadAllUnMatchedModels() {
        MatchContactDao other = CocoDBFactory.getInstance().getMatchContactDao();
        if (other != null && other != this) {
            return other.loadAllUnMatchedModels();
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteAll(boolean sync) {
        MatchContactDao other = CocoDBFactory.getInstance().getMatchContactDao();
        if (other != null && other != this) {
            other.deleteAll(sync);
        }
    }
}

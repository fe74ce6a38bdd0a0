package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.ContactsModel;

import java.util.List;

/**
 * Contact storage keyed by a long contact id, with bulk save and delete.
 */
public abstract interface ContactsDao extends BaseDao {

    public abstract ContactsModel getContact(long contactId);

    default List<ContactsModel> getContacts(boolean acc) {
        ContactsDao other = DaoManager.getInstance().getContactsCache();
        if (other != null && other != this) {
            return other.getContacts(acc);
        }
        return null;
    }

    public abstract void deleteContacts(List<Long> list);

    /**
     * The removeOld flag is passed through as given.
     */
    default void saveContacts(List<ContactsModel> list, boolean removeOld) {
        ContactsDao other = DaoManager.getInstance().getContactsCache();
        if (other != null && other != this) {
            other.saveContacts(list, removeOld);
        }
    }

    default boolean hasContacts() {
        ContactsDao other = DaoManager.getInstance().getContactsCache();
        if (other != null && other != this) {
            return other.hasContacts();
        }
        return false;
    }

    default void clearContacts() {
        ContactsDao other = DaoManager.getInstance().getContactsCache();
        if (other != null && other != this) {
            other.clearContacts();
        }
    }

    public abstract void deleteContact(long contactId);

    // ---- Members the older DAOs (CocoDBFactory) and the DaoManager stores each keep under their own
    // names; a call on the other kind of DAO is handed over to the one that keeps it.

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default List<ContactsModel> loadAll(boolean fromDb) {
        ContactsDao other = CocoDBFactory.getInstance().getContactsDao();
        if (other != null && other != this) {
            return other.loadAll(fromDb);
        }
        return null;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveContact(ContactsModel contact) {
        ContactsDao other = CocoDBFactory.getInstance().getContactsDao();
        if (other != null && other != this) {
            other.saveContact(contact);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void checkAllContacts(List<ContactsModel> contactList, boolean isinit) {
        ContactsDao other = CocoDBFactory.getInstance().getContactsDao();
        if (other != null && other != this) {
            other.checkAllContacts(contactList, isinit);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void checkNewJoinedUser(List<UserModel> list) {
        ContactsDao other = CocoDBFactory.getInstance().getContactsDao();
        if (other != null && other != this) {
            other.checkNewJoinedUser(list);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteAll() {
        ContactsDao other = CocoDBFactory.getInstance().getContactsDao();
        if (other != null && other != this) {
            other.deleteAll();
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default boolean isContactLoaded() {
        ContactsDao other = CocoDBFactory.getInstance().getContactsDao();
        if (other != null && other != this) {
            return other.isContactLoaded();
        }
        return false;
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void setContactLoaded() {
        ContactsDao other = CocoDBFactory.getInstance().getContactsDao();
        if (other != null && other != this) {
            other.setContactLoaded();
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void saveContact(List<ContactsModel> CntctsModeList) {
        ContactsDao other = CocoDBFactory.getInstance().getContactsDao();
        if (other != null && other != this) {
            other.saveContact(CntctsModeList);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void deleteBaba(List<Long> userIds) {
        ContactsDao other = CocoDBFactory.getInstance().getContactsDao();
        if (other != null && other != this) {
            other.deleteBaba(userIds);
        }
    }

    /**
     * Kept by the CocoDBFactory DAO; any other DAO hands the call to it.
     */
    default void setIsBaba(long userId) {
        ContactsDao other = CocoDBFactory.getInstance().getContactsDao();
        if (other != null && other != this) {
            other.setIsBaba(userId);
        }
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default void deleteByUserIds(List<Long> userIdList) {
        ContactsDao other = DaoManager.getInstance().getContactsCache();
        if (other != null && other != this) {
            other.deleteByUserIds(userIdList);
        }
    }

    /**
     * Kept by the DaoManager store; any other DAO hands the call to it.
     */
    default void clear() {
        ContactsDao other = DaoManager.getInstance().getContactsCache();
        if (other != null && other != this) {
            other.clear();
        }
    }
}

/*
 * Static pass-through to the contacts DAO, which is fetched fresh from DaoManager on every call.
 * The class holds no state, so each method sees whichever DAO is current.
 */
package com.braranor.cocovoice.activity.cache;

import com.braranor.cocovoice.dao.ContactsDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.UserDao;
import com.braranor.cocovoice.dao.model.ContactsModel;

import java.util.List;

/**
 * The contacts DAO is obtained through getContactsCache() and the friend check through
 * getUserCache(). Without a DAO, reads return null or false and writes do nothing.
 */
public class ContactsHelper {

    /**
     * The flag is forwarded to the DAO to choose case-insensitive ordering. Returns null when
     * there is no DAO, which callers must handle.
     */
    public static List<ContactsModel> getContacts(boolean caseInsensitiveOrder) {
        ContactsDao cache = DaoManager.getInstance().getContactsCache();
        if(cache != null) {
            return cache.getContacts(caseInsensitiveOrder);
        }
        return null;
    }

    public static ContactsModel getContact(long userId) {
        ContactsDao cache = DaoManager.getInstance().getContactsCache();
        if(cache != null) {
            return cache.getContact(userId);
        }
        return null;
    }

    public static void saveContacts(List<ContactsModel> contacts,boolean clearAllContacts) {
        ContactsDao cache = DaoManager.getInstance().getContactsCache();
        if(cache != null) {
            cache.saveContacts(contacts,clearAllContacts);
        }
    }

    public static void clearContacts() {
        ContactsDao cache = DaoManager.getInstance().getContactsCache();
        if(cache != null) {
            cache.clearContacts();
        }
    }

    /**
     * Friendship is judged by presence in the user DAO, not the contacts DAO, so a stored contact
     * need not count as a friend. Returns false when there is no user DAO.
     */
    public static boolean isFriend(long userId) {
        UserDao cache = DaoManager.getInstance().getUserCache();
        if (cache != null)
        {
            return cache.hasUser(userId);
        }
        return false;
    }

    public static void deleteContacts(List<Long> uids) {

        ContactsDao cache = DaoManager.getInstance().getContactsCache();
        if(cache != null) {
            cache.deleteContacts(uids);
        }
    }

    public static void deleteContact(long userId) {

        ContactsDao cache = DaoManager.getInstance().getContactsCache();
        if(cache != null) {
            cache.deleteContact(userId);
        }
    }

    /**
     * Returns false when there is no DAO, the same answer as an empty store.
     */
    public static boolean hasContacts() {
        ContactsDao cache = DaoManager.getInstance().getContactsCache();
        if(cache != null) {
           return  cache.hasContacts();
        }
        return false;
    }
}

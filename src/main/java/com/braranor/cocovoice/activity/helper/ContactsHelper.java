package com.braranor.cocovoice.activity.helper;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.ContactsDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.UserModel;

import java.util.List;

/**
 * Address-book contacts: loadAll, getContact and isContactLoaded read the DaoManager store, which
 * the contact loader fills after matching; the writes use the CocoDBFactory DAO.
 * Without a DAO, reads return null or false and writes do nothing.
 */
public class ContactsHelper {

    /**
     * Reads the DaoManager contacts store, which the contact loader fills after matching.
     * Returns null, not an empty list, when there is no DAO.
     */
    public static List<ContactsModel> loadAll(boolean fromDb) {
        ContactsDao dao = DaoManager.getInstance().getContactsCache();
        if (dao == null) {
            return null;
        }
        return dao.getContacts(fromDb);
    }

    /**
     * Reads the DaoManager contacts store, which the contact loader fills after matching.
     */
    public static ContactsModel getContact(long userId) {
        ContactsDao dao = DaoManager.getInstance().getContactsCache();
        if (dao == null) {
            return null;
        }
        return dao.getContact(userId);
    }

    /**
     * Compares the address book just read with the stored contacts and saves the difference.
     */
    public static void checkAllContacts(List<ContactsModel> contacts, boolean isInit) {
        ContactsDao dao = CocoDBFactory.getInstance().getContactsDao();
        if (dao != null) {
            dao.checkAllContacts(contacts, isInit);
        }
    }

    public static boolean isContactLoaded() {
        ContactsDao dao = DaoManager.getInstance().getContactsCache();
        return dao != null && dao.isContactLoaded();
    }

    public static void setContactLoaded() {
        ContactsDao dao = CocoDBFactory.getInstance().getContactsDao();
        if (dao != null) {
            dao.setContactLoaded();
        }
    }

    /**
     * True when the user is known and uses the app.
     */
    public static boolean isBabaUser(long userId) {
        UserModel user = UserHelper.getUserModel(userId);
        return user != null && user.isBaba();
    }
}

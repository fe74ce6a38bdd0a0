/*
 * Database access for ContactsModel rows, kept abstract and extended by ContactsCache, which calls
 * its replaceAll, deleteByUserIds and clear directly. Each method gets the DatabaseManager from
 * DaoManager and returns null or does nothing when it is absent. Bulk writes send a
 * contacts-changed broadcast with a row category right after the database call.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.ContactsDao;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.ContactsModel;

import java.util.List;

public abstract class ContactsDaoImpl implements ContactsDao {
    public ContactsDaoImpl() {
    }

    @Override
    public ContactsModel getContact(final long userId) {
        return this.queryByUserId(userId);
    }

    protected ContactsModel queryByUserId(long userId) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        } else {
            // Returns the first row for the userId, or null when no row matches.
            List<ContactsModel> list = manager.select(ContactsModel.class, (String[]) null, "userId=?", new String[]{"" + userId}, (String) null, (String) null, (String) null, (String) null);
            return list != null && list.size() >= 1 ? (ContactsModel) list.get(0) : null;
        }
    }

    @Override
    public List<ContactsModel> getContacts(boolean isNeedRevertSort) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return null;
        } else {
            List<ContactsModel> list = manager.select(ContactsModel.class, (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null, (String) null);
            return list;
        }
    }


    /**
     * Left empty here, so deleteContacts, saveContacts and deleteContact do nothing unless a
     * subclass overrides them.
     */
    @Override
    public void deleteContacts(List<Long> userIdList) {
    }

    @Override
    public void saveContacts(List<ContactsModel> contacts, boolean isFromServer) {
    }

    @Override
    public void deleteContact(long userId) {
    }

    public void replaceAll(List<ContactsModel> contacts) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }

        // Writes the whole list in one replace call and broadcasts RowReplace once for the list.
        manager.replace(ContactsModel.class, contacts);
        DaoBroadcasts.sendContactsChanged("kDAOCategory_RowReplace");
    }

    public void deleteByUserIds(List<Long> userIdList) {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }

        String condition = this.buildIdList(userIdList);
        // The ids are placed in the SQL as quoted longs rather than as bound arguments.
        String sql = "userId in ( " + condition + " )";
        manager.delete(ContactsModel.class, sql, (String[]) null);
        DaoBroadcasts.sendContactsChanged("kDAOCategory_RowRemove");
    }

    private String buildIdList(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        // A comma goes before every id but the first, so [5, 7] builds '5','7' and the condition
        // userId in ( '5','7' ).
        for (Long value : ids) {
            long id = value.longValue();
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }

            sb.append("'");
            sb.append(id);
            sb.append("'");
        }

        return sb.toString();
    }

    public void clear() {
        DatabaseManager manager = DaoManager.getInstance().getDatabaseManager();
        if (manager == null) {
            return;
        }

        // Deletes every contact row, then broadcasts one RowRemove.
        manager.delete(ContactsModel.class, (String) null, (String[]) null);
        DaoBroadcasts.sendContactsChanged("kDAOCategory_RowRemove");
    }

    @Override
    public void clearAll() {
    }
}

package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.ContactsModel;

import java.util.List;

/**
 * Contact storage keyed by a long contact id, with bulk save and delete.
 */
public abstract interface ContactsDao extends BaseDao {

    public abstract ContactsModel getContact(long contactId);

    public abstract List<ContactsModel> getContacts(boolean acc);

    public abstract void deleteContacts(List<Long> list);

    /**
     * The removeOld flag is passed through as given.
     */
    public abstract void saveContacts(List<ContactsModel> list, boolean removeOld);

    public abstract boolean hasContacts();

    public abstract void clearContacts();

    public abstract void deleteContact(long contactId);

}

/*
 * Caches contacts in memory, keyed by user id, on top of the database access it extends, and
 * reconciles stored contacts against a full incoming list. Until a full load from the database
 * sets cacheLoaded, lookups go to the parent; afterwards they are answered from the map alone.
 * Writes and deletes take the instance lock, update the map and then call the parent. Two flags
 * track separate things: cacheLoaded means the map stands for the table, while contactLoaded
 * records that a load-end broadcast was sent; clearCache resets both.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactsCacheDaoImpl extends ContactsDaoImpl {
    /**
     * A ConcurrentHashMap, so getContact and a cached loadAll can read it without the lock while
     * writers hold it.
     */
    private Map<Long, ContactsModel> contactsById = new ConcurrentHashMap<>();
    /**
     * Collects user ids first seen by checkAllContacts outside an initial sync; clearCache does
     * not empty it.
     */
    private Set<Long> newUserIds = new HashSet<Long>();

    private AtomicBoolean cacheLoaded = new AtomicBoolean(false);

    private volatile boolean contactLoaded = false;

    @Override
    public void clearCache() {
        synchronized (this) {
            if (contactsById != null) {
                contactsById.clear();
            }
            contactLoaded = false;
            cacheLoaded.set(false);
        }
    }

    @Override
    public ContactsModel getContact(long userId) {
        // Once loaded, a user missing from the map yields null without a database query.
        if (cacheLoaded.get()) {
            return contactsById.get(userId);
        }
        return super.getContact(userId);
    }

    @Override
    public List<ContactsModel> loadAll(boolean fromDb) {
        List<ContactsModel> list = null;
        if (cacheLoaded.get()) {
            list = new ArrayList<ContactsModel>();
            for (ContactsModel model : contactsById.values()) {
                list.add(model);
            }
            AZusLog.e("loadAll", "loadAll size = " + list.size());
        } else {
            synchronized (this) {
                // With fromDb false and no loaded cache, nothing is read and null is returned.
                if (fromDb) {
                    long t = System.currentTimeMillis();
                    list = super.loadAll(fromDb);
                    AZusLog.e("time", "time load = " + (System.currentTimeMillis() - t));
                    if (list != null) {

                        for (ContactsModel model : list) {
                            cacheContact(model);
                        }
                    }
                    // Set even when the parent returned null, so afterwards the map, possibly
                    // empty, is treated as complete.
                    cacheLoaded.set(true);
                    CocoDaoBroadcastUtil.sendContactChangeIntent("kDAOCategory_LoadEnd");
                }
            }
        }
        return list;
    }

    private void cacheContact(ContactsModel contact) {
        contactsById.put(contact.getUserId(), contact);
    }

    @Override
    public void saveContact(ContactsModel contact) {
        synchronized (this) {
            ContactsModel existModel = getContact(contact.getUserId());
            if (existModel != null) {
                // Only a new contact, or one equal to the stored version on the compared fields,
                // is cached and written; a differing one leaves both map and database unchanged.
                if (isContactChanged(existModel, contact)) {
                    // contact has changed, ignore.
                    return;
                } else {
                    cacheContact(contact);
                }
            } else {
                cacheContact(contact);
            }
            super.saveContact(contact);
        }
    }

    private boolean isContactChanged(ContactsModel oldModel, ContactsModel newModel) {
        // Only contact id, the three name parts and the local-avatar flag are compared; any other
        // field never counts as a change.
        return oldModel.getContactId() != newModel.getContactId() ||
                !HelperFunc.stringIsEqual(oldModel.getFirstName(), newModel.getFirstName()) ||
                !HelperFunc.stringIsEqual(oldModel.getMiddleName(), newModel.getMiddleName()) ||
                !HelperFunc.stringIsEqual(oldModel.getLastName(), newModel.getLastName()) ||
                oldModel.isHasAvatarInLocalAddress() != newModel.isHasAvatarInLocalAddress();
    }

    @Override
    public void deleteContact(long userId) {
        synchronized (this) {
            contactsById.remove(userId);
            super.deleteContact(userId);
        }
    }

    @Override
    public void deleteContacts(List<Long> userIds) {
        synchronized (this) {
            // userIds must not be null; each id leaves the map before the parent deletes the rows.
            for (Long userId : userIds) {
                contactsById.remove(userId);
            }
            super.deleteContacts(userIds);
        }
    }

    @Override
    public void checkAllContacts(List<ContactsModel> contactList, boolean isinit) {
        AZusLog.e("checkAllContacts", (contactList == null ? 0 : contactList.size()) + "");
        synchronized (this) {
            // A null or empty incoming list wipes both the map and the table.
            if (contactList == null || contactList.isEmpty()) {
                deleteAll();
            } else {
                boolean hasChange = false;

                List<Long> listToDelete = new ArrayList<Long>();
                List<ContactsModel> listToReplace = new ArrayList<ContactsModel>();

                Iterator<ContactsModel> it = contactList.iterator();
                Set<Long> cachedUserIds = new HashSet<Long>();
                while (it.hasNext()) {
                    ContactsModel cr = it.next();
                    // Before the cache is loaded, this reads from the database.
                    ContactsModel existModel = getContact(cr.getUserId());
                    if (existModel != null) {
                        if (isContactChanged(existModel, cr)) {
                            cr.generateSortKey();
                            listToReplace.add(cr);
                            // Changed and new contacts get a sort key and go straight into the
                            // map; the database write waits until the loop ends.
                            contactsById.put(cr.getUserId(), cr);
                            hasChange = true;
                        }
                    } else {
                        cr.generateSortKey();
                        if (!isinit) {
                            newUserIds.add(cr.getUserId());
                        }
                        listToReplace.add(cr);
                        contactsById.put(cr.getUserId(), cr);
                        hasChange = true;
                    }
                    // Every incoming id is recorded, changed or not, so it survives the deletion
                    // pass.
                    cachedUserIds.add(cr.getUserId());
                }

                // Users in the map, or in the database before the cache is loaded, but absent from
                // the incoming list are collected for deletion. The same list drives the database
                // delete.
                List<ContactsModel> existingContacts = cacheLoaded.get() ? new ArrayList<ContactsModel>(contactsById.values()) : super.loadAll(true);
                if (existingContacts == null) {
                    existingContacts = new ArrayList<ContactsModel>();
                }
                // Example: stored ids 1, 2, 3 and incoming 2, 3, 4 with 3 renamed: 3 and 4 are
                // queued for replace, 1 for delete, and hasChange is true.
                for (ContactsModel cm : existingContacts) {
                    if (!cachedUserIds.contains(cm.getUserId())) {
                        listToDelete.add(cm.getUserId());
                        hasChange = true;
                    }
                }

                for (Long userId : listToDelete) {
                    contactsById.remove(userId);
                }

                // When nothing changed the database is left alone; the super calls bypass this
                // class's overrides, so the already updated map is not touched again.
                if (hasChange) {
                    super.deleteContacts(listToDelete);
                    super.saveContact(listToReplace);
                }
                AZusLog.e("contact change-------------", "haschange=" + hasChange);
            }

            // The load-end broadcast goes out only once until clearCache resets the flag;
            // setContactLoaded shares the same flag.
            if (!contactLoaded) {
                contactLoaded = true;
                CocoDaoBroadcastUtil.sendContactChangeIntent("kDAOCategory_LoadEnd");
            }
        }
    }

    @Override
    public void checkNewJoinedUser(List<UserModel> list) {

    }

    @Override
    public void deleteAll() {
        synchronized (this) {
            // cacheLoaded is left as it is, so after a loaded cache is wiped getContact returns
            // null for every user.
            if (contactsById != null) {
                contactsById.clear();
            }
            super.deleteAll();
        }
    }

    @Override
    public boolean isContactLoaded() {
        return contactLoaded;
    }

    @Override
    public void setContactLoaded() {
        synchronized (this) {
            if (!contactLoaded) {
                contactLoaded = true;
                CocoDaoBroadcastUtil.sendContactChangeIntent("kDAOCategory_LoadEnd");
            }
        }
    }
}

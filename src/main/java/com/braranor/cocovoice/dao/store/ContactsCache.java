/*
 * Keeps contacts in a concurrent map keyed by userId, on top of the table access in
 * ContactsDaoImpl. Two flags split the lifecycle: loaded, set by the first getContacts(true),
 * switches reads from the database to the map, and initialized, set by the first saveContacts or
 * clearContacts, is what hasContacts reports. saveContacts treats its list as the full contact
 * set: it writes new or changed entries and deletes each stored contact missing from it. clearAll
 * empties the map and resets both flags.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactsCache extends ContactsDaoImpl {
    private Map<Long, ContactsModel> contactsById = new ConcurrentHashMap();
    private Set<Long> newUserIds = new HashSet();
    private AtomicBoolean loaded = new AtomicBoolean(false);
    private volatile boolean initialized = false;

    public ContactsCache() {
    }

    @Override
    public void clearAll() {
        synchronized(this) {
            if(this.contactsById != null) {
                this.contactsById.clear();
            }

            this.initialized = false;
            this.loaded.set(false);
        }
    }

    @Override
    public ContactsModel getContact(long userId) {
        // Once loaded, a userId missing from the map returns null without a database query.
        return this.loaded.get()?(ContactsModel)this.contactsById.get(Long.valueOf(userId)):super.getContact(userId);
    }

    @Override
    public List<ContactsModel> getContacts(boolean isNeedRevertSort) {
        // This path ignores isNeedRevertSort and returns an unordered copy of the map.
        if(this.loaded.get()) {
            ArrayList<ContactsModel> contacts = new ArrayList();
            contacts.addAll(this.contactsById.values());
            AZusLog.e("loadAll", "loadAll size = " + contacts.size());
            return contacts;
        } else {
            synchronized(this) {
                // Only a true argument triggers the database load; when not loaded, false returns
                // null and leaves the flag unset.
                if(isNeedRevertSort) {
                    long time = System.currentTimeMillis();
                    List<ContactsModel> contacts = super.getContacts(isNeedRevertSort);
                    AZusLog.e("time", "time load = " + (System.currentTimeMillis() - time));
                    if(contacts != null) {
                        for (ContactsModel contact : contacts) {
                            this.cacheContact(contact);
                        }
                    }

                    this.loaded.set(true);
                    DaoBroadcasts.sendContactsChanged("kDAOCategory_LoadEnd");
                    return contacts;
                }
            }

            return null;
        }
    }

    private void cacheContact(ContactsModel contact) {
        this.contactsById.put(Long.valueOf(contact.getUserId()), contact);
    }

    private boolean isContactChanged(ContactsModel contact, ContactsModel save) {
        // Only contactId, first, middle and last name and the local-avatar flag are compared, so a
        // contact that differs only in other fields counts as unchanged and is not written.
        return contact.getContactId() != save.getContactId() || !AppUtils.isEqual(contact.getFirstName(), save.getFirstName()) || !AppUtils.isEqual(contact.getMiddleName(), save.getMiddleName()) || !AppUtils.isEqual(contact.getLastName(), save.getLastName()) || contact.isHasAvatarInLocalAddress() != save.isHasAvatarInLocalAddress();
    }

    @Override
    public void deleteByUserIds(List<Long> userIdList) {
        synchronized(this) {
            for (Long id : userIdList) {
                long userId = id.longValue();
                this.contactsById.remove(Long.valueOf(userId));
            }

            super.deleteByUserIds(userIdList);
        }
    }

    @Override
    public void saveContacts(List<ContactsModel> contacts, boolean isFromServer) {
        AZusLog.e("checkAllContacts", (contacts == null ? 0 : contacts.size()) + "");
        synchronized(this) {
            if(contacts != null && !contacts.isEmpty()) {
                boolean hasChange = false;
                List<Long> deleteContactUserIds = new ArrayList();
                List<ContactsModel> updateContacts = new ArrayList();
                Iterator<ContactsModel> iterator = contacts.iterator();
                HashSet<Long> newContactUserIds = new HashSet();

                while(iterator.hasNext()) {
                    ContactsModel contact = iterator.next();
                    // Before the first load, this costs one database query per incoming contact.
                    ContactsModel oldContact = this.getContact(contact.getUserId());
                    if(oldContact != null) {
                        if(this.isContactChanged(oldContact, contact)) {
                            // Changed and new contacts get a fresh sort key and replace the map
                            // entry before the database write below.
                            contact.generateSortKey();
                            updateContacts.add(contact);
                            this.contactsById.put(Long.valueOf(contact.getUserId()), contact);
                            hasChange = true;
                        }
                    } else {
                        contact.generateSortKey();
                        // A contact new to the store is added to newUserIds only when the list did
                        // not come from the server.
                        if(!isFromServer) {
                            this.newUserIds.add(Long.valueOf(contact.getUserId()));
                        }

                        updateContacts.add(contact);
                        this.contactsById.put(Long.valueOf(contact.getUserId()), contact);
                        hasChange = true;
                    }

                    // Each incoming userId, changed or not, is kept here so it survives the
                    // deletion pass.
                    newContactUserIds.add(Long.valueOf(contact.getUserId()));
                }

                // contacts no longer present in the new list are removed
                List<ContactsModel> existingContacts = this.loaded.get() ? new ArrayList<ContactsModel>(this.contactsById.values()) : super.getContacts(true);
                if(existingContacts == null) {
                    existingContacts = new ArrayList<ContactsModel>();
                }
                // The map already holds the incoming contacts, but their ids are in
                // newContactUserIds, so only stale ones are picked; stored {1, 2, 3} and incoming
                // {2, 4}, with 2 unchanged, give updates [4] and deletions [1, 3].
                for (ContactsModel contact : existingContacts) {
                    long userId = contact.getUserId();
                    if(!newContactUserIds.contains(Long.valueOf(userId))) {
                        deleteContactUserIds.add(Long.valueOf(userId));
                        hasChange = true;
                    }
                }

                Iterator<Long> deleteIterator = deleteContactUserIds.iterator();

                while(deleteIterator.hasNext()) {
                    this.contactsById.remove(deleteIterator.next());
                }

                // Deletions run before replaceAll, and both are skipped when nothing differs, so
                // an identical list writes nothing.
                if(hasChange) {
                    super.deleteByUserIds(deleteContactUserIds);
                    super.replaceAll(updateContacts);
                }

                AZusLog.e("contact change-------------", "haschange=" + hasChange);
            } else {
                // A null or empty list wipes both the map and the table.
                this.clear();
            }

            // Only the first save after construction or clearAll sends the load-end broadcast,
            // whatever the list held.
            if(!this.initialized) {
                this.initialized = true;
                DaoBroadcasts.sendContactsChanged("kDAOCategory_LoadEnd");
                return;
            }
        }

    }

    @Override
    public void clear() {
        synchronized(this) {
            if(this.contactsById != null) {
                this.contactsById.clear();
            }

            super.clear();
        }
    }

    @Override
    public boolean hasContacts() {
        // True once saveContacts or clearContacts has run, which does not mean a contact is
        // stored.
        return this.initialized;
    }

    @Override
    public void clearContacts() {
        synchronized(this) {
            // Marks the contacts initialized and sends load-end without touching the map or the
            // table.
            if(!this.initialized) {
                this.initialized = true;
                DaoBroadcasts.sendContactsChanged("kDAOCategory_LoadEnd");
            }
        }

    }
}

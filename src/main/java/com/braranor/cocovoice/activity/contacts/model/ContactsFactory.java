/*
 * Process-wide cache of device contacts, built by ContactsReader and served through static
 * methods. loadAllContacts reads every contact once, or again when forced, copies per-number
 * contact history into CallSmsCache, clears and refills the id map, the display order and the
 * phone lookup maps, then marks the cache loaded. The getters and the rebuild synchronize on
 * loadLock, whose boolean value also records whether a completed load exists. When a read yields
 * no contacts, reloadOnResume is set so that reloadIfNeeded later wakes ContactLoadTask for
 * another try.
 */
package com.braranor.cocovoice.activity.contacts.model;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.calllog2.CallSmsCache;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContactsFactory {

    /**
     * Set after a load that found no contacts; reloadIfNeeded clears it when it acts on it.
     */
    private static AtomicBoolean reloadOnResume = new AtomicBoolean();
    /**
     * Replaced by the map from each full read; loadAllContacts hands out clones of it, not the map
     * itself.
     */
    private static HashMap<Integer, ContactInfo> contactsById = new HashMap<Integer, ContactInfo>();
    /**
     * Keyed by each number as stored in the contact, before normalization.
     */
    private static final Map<String, ContactInfo> contactsByPhone = new ConcurrentHashMap<String, ContactInfo>();
    /**
     * Keyed by the normalized digits that ContactInfo uses as phone keys.
     */
    private static final Map<String, ContactInfo> contactsByRawPhone = new ConcurrentHashMap<String, ContactInfo>();
    /**
     * Maps a number as stored in the contact to that contact's display name.
     */
    private static final Map<String, String> phoneLabels = new ConcurrentHashMap<String, String>();
    /**
     * Contact ids in the order loadSortKeys returns them; getContactIndex reports positions in
     * this list.
     */
    private static final List<Integer> contactIdOrder = new LinkedList<Integer>();
    /**
     * Serves as the monitor for every load and getter, and its value is true only after a load ran
     * to the end without an exception.
     */
    private static final AtomicBoolean loadLock = new AtomicBoolean(false);

    public static Map<Integer, ContactInfo> getAllContacts() {
        return loadAllContacts(false);
    }

    /**
     * ContactInfo keeps Object equality, so the set holds each contact object once.
     */
    public static HashSet<ContactInfo> getContactSet() {
        Map<Integer, ContactInfo> map = loadAllContacts(false);
        return new HashSet(map.values());
    }

    /**
     * Only warms the cache: the load happens if none has completed yet, and the returned map is
     * discarded.
     */
    public static void asyncLoadAllContacts() {
        ThreadUtils.runOnNamedThread(new Runnable() {
            @Override
            public void run() {
                getAllContacts();
            }
        }, "asyncLoadAllContactsThread");

    }

    /**
     * With reload false and a completed load, no read happens and only a clone is returned. On any
     * exception the loaded flag is cleared, so the next call reads again, and the empty map
     * created at the start is returned.
     */
    public static Map<Integer, ContactInfo> loadAllContacts(boolean reload) {
        Map<Integer, ContactInfo> map = new HashMap<Integer, ContactInfo>();
        synchronized (loadLock) {
            try {
                if (!loadLock.get() || reload) {
                    loadLock.set(false);
                    long startTime = System.currentTimeMillis();
                    HashMap<Integer, ContactInfo> allContacts = ContactsReader.readAllContacts();
                    if (allContacts != null && !allContacts.isEmpty()) {
                        reloadOnResume.set(false);
                    } else {
                        reloadOnResume.set(true);
                        LocalBroadcastHelper.sendLocalBroadcast(new Intent("CONTACT_LOAD_FAIL"));
                    }
                    List<SystemCallAndSmsModel> callAndSmsModels = new ArrayList<SystemCallAndSmsModel>();
                    // Only numbers contacted at least once (lastTimeContacted above 0) produce a
                    // record; an error here keeps the records gathered so far and the load goes
                    // on.
                    try {
                        for (ContactInfo contacts : allContacts.values()) {
                            Collection<PhoneEntry> phoneEntries = contacts.getPhoneEntries();
                            for (PhoneEntry phoneEntry : phoneEntries) {
                                if (phoneEntry.lastTimeContacted > 0) {
                                    SystemCallAndSmsModel callAndSmsModel = new SystemCallAndSmsModel();
                                    callAndSmsModel.last_timecontacted = phoneEntry.lastTimeContacted;
                                    callAndSmsModel.timesContacted = phoneEntry.timesContacted;
                                    callAndSmsModel.originalPhone = phoneEntry.getOriginalPhone();
                                    callAndSmsModels.add(callAndSmsModel);
                                }
                            }
                        }

                    } catch (Exception ex) {

                    }
                    CallSmsCache.getInstance().setRecords(callAndSmsModels);

                    // The old id map is emptied before being replaced, and the lookup maps start
                    // empty, so numbers of deleted contacts do not linger.
                    clearCaches();
                    contactsById = allContacts;
                    if (!AppUtils.isMapEmpty(contactsById)) {
                        // contactIdOrder stays empty when no contacts were read.
                        ContactsReader.loadSortKeys(contactIdOrder, contactsById);
                    }
                    AZusLog.i("AndroidContactsFactory","AndroidCotactsFactory_2_0 loadcontact cost--"+(System.currentTimeMillis()-startTime));
                    AZusLog.i("AndroidContactsFactory","AndroidCotactsFactory_2_0 loadcontact mAllContacts.size--"+contactsById.size());
                    indexContacts(contactsById);
                    // Reached only after every step above succeeded; any exception leaves the flag
                    // false.
                    loadLock.set(true);
                }

                // A shallow clone: callers can add or remove entries without touching the cache,
                // but the ContactInfo objects are shared.
                map = (HashMap<Integer, ContactInfo>)contactsById.clone();

                return map;
            } catch (Exception e) {
                AZusLog.e("AndroidContactsFactory", e);
                loadLock.set(false);

                return map;
            }
        }
    }

    /**
     * Linear search; returns -1 for an id not in the sort order. Example: with order [7, 3, 12],
     * getContactIndex(3) returns 1.
     */
    public static int getContactIndex(int id) {
        synchronized (loadLock) {
            return contactIdOrder.indexOf(id);
        }
    }

    /**
     * For each non-empty normalized key, the contact is stored under its original number and under
     * the key, and the original number maps to the display name. When two contacts share a number,
     * the one visited later wins.
     */
    private static void indexContacts(Map<Integer, ContactInfo> allContacts) {
        Iterator it = allContacts.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<Integer, ContactInfo> entry = (Map.Entry)it.next();
            ContactInfo contactInfo = entry.getValue();
            Iterator i = contactInfo.getPhoneNumbers().iterator();

            while(i.hasNext()) {
                String phone = (String)i.next();
                if (!TextUtils.isEmpty(phone)) {
                    contactsByPhone.put(contactInfo.getOriginalPhone(phone), contactInfo);
                    phoneLabels.put(contactInfo.getOriginalPhone(phone), contactInfo.getDisplayName());
                    contactsByRawPhone.put(phone, contactInfo);
                }
            }
        }


    }

    /**
     * Returns the cached object itself, or null for an unknown id.
     */
    public static ContactInfo getContact(Integer contactId) {
        synchronized (loadLock) {
            return contactsById.get(contactId);
        }
    }

    /**
     * Returns a copy so callers can iterate without holding loadLock.
     */
    public static Map<String, String> getPhoneLabels() {
        synchronized (loadLock) {
            return new ConcurrentHashMap<String, String>(phoneLabels);
        }
    }

    public static List<Integer> getContactIdOrder(){
        synchronized (loadLock) {
            return new LinkedList<Integer>(contactIdOrder);
        }
    }

    /**
     * loadAllContacts calls this under loadLock. Called on its own, it empties the cache but
     * leaves the loaded flag set, so non-forced loads return an empty map until a forced reload.
     */
    public static void clearCaches() {
        contactsById.clear();
        contactsByPhone.clear();
        contactsByRawPhone.clear();
        phoneLabels.clear();
        contactIdOrder.clear();
    }

    /**
     * The flag is cleared before waking the task, so repeated calls trigger one reload; a reload
     * that again finds nothing sets it once more.
     */
    public static void reloadIfNeeded() {
        if (reloadOnResume.get()) {
            reloadOnResume.set(false);
            AZusLog.i("AndroidContactsFactory", "checkLoadContactOnResume");
            ContactLoadTask.getInstance().wakeUp();
        }
    }

    public static boolean isContactsSupported(){
        return true;
    }

}

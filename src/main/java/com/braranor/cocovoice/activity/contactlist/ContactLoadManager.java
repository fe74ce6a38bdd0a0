/*
 * Turns the device contact set into per-user contact records and saves them through
 * ContactsHelper, with the work run by an AsyncLoader. Loads are requested through requestLoad,
 * either directly or by a local broadcast receiver that listens for the end of contact reading and
 * of user matching. Each completed run deduplicates by resolved user id, saves the result, empties
 * the contact set, calls ContactsHelper.clearContacts and broadcasts a load-end action. The
 * initialLoad flag is passed to the save and is true only until the first completed run, or again
 * after markFullLoad.
 */
package com.braranor.cocovoice.activity.contactlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.contacts.model.ContactInfo;
import com.braranor.cocovoice.activity.contacts.model.ContactsFactory;
import com.braranor.cocovoice.activity.contacts.model.FormatUserIdStore;
import com.braranor.cocovoice.activity.contacts.model.PhoneEntry;
import com.braranor.cocovoice.activity.contacts.sync.adapter.ContactSyncManager;
import com.braranor.cocovoice.bizlogicservice.contacts.ContactMatcher;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactLoadManager {

    private static ContactLoadManager instance;
    /**
     * Passed to ContactsHelper.saveContacts. It is true on the first completed load and after
     * markFullLoad, and is set false once a load gets past both early returns.
     */
    private boolean initialLoad = true;

    /**
     * requestLoad wakes this loader, which runs loadContacts as its work.
     */
    private AsyncLoader loadScheduler = new AsyncLoader() {
        @Override
        protected void doWork() {
            loadContacts();
        }
    };

    private ContactLoadManager() {
        loadScheduler.setIntervalMs(2 * 1000);
        registerReceiver();
        ContactSyncManager.getInstance().register();
    }

    /**
     * The first call builds the instance, which registers the broadcast receiver and the sync
     * manager; later calls return the same object.
     */
    public static ContactLoadManager getInstance() {
        if (instance == null) {
            instance = new ContactLoadManager();
        }
        return instance;
    }

    private void registerReceiver(){
        ContactChangeReceiver receiver = new ContactChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_readcontact_end");
        filter.addAction("action_getmatchusers_end");
        LocalBroadcastHelper.registerReceiver(receiver, filter);
    }

    public void requestLoad(){
        loadScheduler.wakeUp();
    }

    /**
     * Returns early, without broadcasting or resetting initialLoad, when nobody is logged in or
     * the contacts are not synced.
     */
    private void loadContacts() {
        CurrentUser loginUser = LoginedUserManager.getCurrentUser();
        if (loginUser == null) {
            AZusLog.i("ContactLoadReceiver", "null");
            return;
        }

        if (!ContactMatcher.isContactsSynced())
            return;

        HashSet<ContactInfo> set = ContactsFactory.getContactSet();
        if (set != null && !set.isEmpty()) {
            Map<Long, ContactsModel> localsw = new HashMap<Long, ContactsModel>();// 去重复数据
            for (ContactInfo ii : set) {
                if (ii.getPhones() != null) {
                    Collection<PhoneEntry> iiPhones = ii.getPhones().values();
                    for (PhoneEntry phoneEntry : iiPhones) {
                        // Integer.parseInt throws NumberFormatException if the stored country is
                        // not numeric. Ids of 0 and the user's own id are skipped.
                        long uid = FormatUserIdStore.resolveFormatUserId(Integer.parseInt(loginUser.getCountry()), phoneEntry.getOriginalPhone());
                        if (0 == uid || uid == loginUser.getUserId()) {
                            continue;
                        }
                        ContactsModel contact = new ContactsModel();
                        contact.setUserId(uid);
                        contact.setContactId(ii.getContactId());
                        contact.setFirstName(ii.getPhoneNumber());
                        contact.setLastName(ii.getLookupKey());
                        contact.setMiddleName(ii.getNormalizedName());
                        contact.setHasAvatarInLocalAddress(ii.getHasPhoto());
                        // Duplicate ids keep the contact with the lower ContactsFactory index. If
                        // contacts 7 (index 5) and 3 (index 2) both resolve to uid 42, contact 3
                        // is kept in either order.
                        if (localsw.get(uid) == null) {
                            localsw.put(uid, contact);
                        } else {
                            if (ContactsFactory.getContactIndex(localsw.get(uid).getContactId()) > ContactsFactory
                                    .getContactIndex(contact.getContactId())) {
                                localsw.put(uid, contact);
                            }
                        }
                    }
                }
            }
            List<ContactsModel> contactsList = new ArrayList<ContactsModel>();
            ContactsModel cc;
            for (Iterator<Long> it = localsw.keySet().iterator(); it.hasNext();) {
                cc = localsw.get(it.next());
                contactsList.add(cc);
            }
            ContactsHelper.saveContacts(contactsList, initialLoad);
            set.clear();
        }
        // Reached even when the contact set was null or empty, so every synced run ends with the
        // load-end broadcast.
        ContactsHelper.clearContacts();
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("contactsloadmanager_action_loadcontacts_end"));
        initialLoad = false;
    }

    public void markFullLoad(){
        initialLoad = true;
    }

    class ContactChangeReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            requestLoad();
        }
    }

}

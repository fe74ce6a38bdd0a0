/*
 * Ties the end of contact loading to contact sync. A process-wide singleton registers a
 * local-broadcast receiver for the contacts-load-end action. Each broadcast it receives asks the
 * SyncContactsThread singleton to start a query. Nothing is triggered until registerContactsChange
 * has been called, though startSyncContactsThread can also be called directly.
 */
package com.braranor.cocovoice.activity.contacts.sync.syncoperation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

public class SyncContactsManager {

    private static final String TAG = SyncContactsManager.class.getSimpleName();
    private static SyncContactsManager instance;

    private SyncContactsManager() {
    }

    /**
     * Creates the instance lazily on first call; both the method lock and the class lock guard
     * creation.
     */
    public static synchronized SyncContactsManager getInstance() {
        if (SyncContactsManager.instance == null) {
            synchronized (SyncContactsManager.class) {
                if (SyncContactsManager.instance == null) {
                    SyncContactsManager.instance = new SyncContactsManager();
                }
            }
        }

        return SyncContactsManager.instance;
    }

    /**
     * Each call creates and registers a new receiver, so after two calls every broadcast starts
     * two queries.
     */
    public void registerContactsChange() {
        SyncContactsManager.ContactsChangeReceiver contactsChangeReceiver = new SyncContactsManager.ContactsChangeReceiver();
        IntentFilter filterContacts = new IntentFilter();
        filterContacts.addAction("contactsloadmanager_action_loadcontacts_end");
        CocoLocalBroadcastUtil.registerLocalBroadCast(contactsChangeReceiver, filterContacts);
    }

    public void startSyncContactsThread() {
        SyncContactsThread.getInstance().startQuery();
    }

    /**
     * A non-static inner class, so that onReceive can reach the enclosing manager.
     */
    class ContactsChangeReceiver extends BroadcastReceiver {
        ContactsChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SyncContactsManager.this.startSyncContactsThread();
        }
    }
}

package com.braranor.cocovoice.activity.contacts.systemcontact;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.ThreadUtil;

/**
 * Watches the phone's address book. A change reloads it off the calling thread and then sends
 * "action_readcontact_end", which the contact loaders and the match/compare managers react to.
 */
class ContactsObserver extends ContentObserver {

    ContactsObserver() {
        super((Handler) null);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AZusLog.i("AndroidContactsFactory", "ContentObserver onChange");
        ThreadUtil.runTask(new Runnable() {
            @Override
            public void run() {
                AndroidContactsFactory.getAllContacts(true);
                CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_readcontact_end"));
            }
        }, "ContactsObserverReload");
    }
}

/*
 * Wakes the shared contact load task whenever the device contacts change.
 */
package com.braranor.cocovoice.activity.contacts.model;

import android.database.ContentObserver;
import android.os.Handler;

import com.obrilia.android.util.AZusLog;

class ContactsChangeObserver extends ContentObserver {
   public ContactsChangeObserver() {
        // No Handler is given, so onChange runs on the thread that delivers the notification.
        super((Handler)null);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        AZusLog.i("AndroidContactsFactory", "ContentObserver onChange no uri:");
        ContactLoadTask.getInstance().wakeUp();
    }
}

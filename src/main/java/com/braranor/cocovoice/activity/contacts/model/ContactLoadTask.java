/*
 * Runs a forced contact reload followed by an action_readcontact_end local broadcast, through one
 * shared instance that ContactsChangeObserver and ContactsFactory.reloadIfNeeded wake.
 */
package com.braranor.cocovoice.activity.contacts.model;

import android.content.Intent;

import com.braranor.cocovoice.activity.base.BaseLoadTask;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

class ContactLoadTask extends BaseLoadTask {
   private static ContactLoadTask instance;

    private ContactLoadTask() {
    }

    static ContactLoadTask getInstance(){
        synchronized (ContactLoadTask.class){
            if(instance==null){
                instance=new ContactLoadTask();
            }
        }
        return instance;
    }

    /**
     * Passing true forces a fresh read even when a load already completed; the broadcast follows
     * whether or not loadAllContacts caught an error.
     */
    @Override
    protected void runTask() {
        ContactsFactory.loadAllContacts(true);
        LocalBroadcastHelper.sendLocalBroadcast(new Intent("action_readcontact_end"));
    }

}

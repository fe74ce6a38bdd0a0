/*
 * Carries a contact id and raw contact id, each -1 when not found.
 */
package com.braranor.cocovoice.activity.contacts.sync.bean;

public class ContactsIds {

    public long mContactsId = -1;
    public long mRawContactsId = -1;
    
    public ContactsIds() {
    }
}

package com.braranor.cocovoice.activity.chat.contactcard.model;

import android.text.TextUtils;

/**
 * An email address of a contact card. Two emails are equal when address and type are equal.
 */
public class ContactEmailModel extends ContactItemModel {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactEmailModel)) {
            return false;
        }
        ContactEmailModel other = (ContactEmailModel) o;
        return getType() == other.getType() && TextUtils.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return 31 * getType() + (address == null ? 0 : address.hashCode());
    }
}

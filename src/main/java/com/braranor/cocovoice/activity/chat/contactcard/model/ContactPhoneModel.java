package com.braranor.cocovoice.activity.chat.contactcard.model;

import android.text.TextUtils;

/**
 * A phone number of a contact card. Two phones are equal when number and type are equal.
 */
public class ContactPhoneModel extends ContactItemModel {

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactPhoneModel)) {
            return false;
        }
        ContactPhoneModel other = (ContactPhoneModel) o;
        return getType() == other.getType() && TextUtils.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        return 31 * getType() + (number == null ? 0 : number.hashCode());
    }
}

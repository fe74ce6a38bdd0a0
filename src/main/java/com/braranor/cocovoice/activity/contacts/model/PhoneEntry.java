/*
 * Serializable record of one phone number of a contact: the number as stored and its normalized
 * digits, the provider's type code and custom label, and contact history counters. ContactsReader
 * fills it, ContactInfo keys it by the normalized number, and ContactsFactory reads the counters.
 */
package com.braranor.cocovoice.activity.contacts.model;

import android.provider.ContactsContract;

import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;

import java.io.Serializable;

public class PhoneEntry implements Serializable {
    /**
     * Starts empty rather than null; it is the key under which ContactInfo.addPhone stores the
     * entry, so set it before adding.
     */
    private String normalizedPhone = "";
    private String originalPhone = "";
    private int type = -1;
    private int labelId = -1;
    private String customLabel;
    public long lastTimeContacted;
    public int timesContacted;

    public String getNormalizedPhone() {
        return this.normalizedPhone;
    }

    public void setNormalizedPhone(String number) {
        this.normalizedPhone = number;
    }

    public String getOriginalPhone() {
        return this.originalPhone;
    }

    public void setOriginalPhone(String originalPhone) {
        this.originalPhone = originalPhone;
    }

    /**
     * Uses customLabel for the custom type and the platform's localized text for other types.
     */
    public CharSequence getTypeLabel() {
        CharSequence charSequence = ContactsContract.CommonDataKinds.Phone.getTypeLabel(BabaApplication.getAppContext().getResources(), this.type, this.customLabel);
        return charSequence;
    }

    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
}

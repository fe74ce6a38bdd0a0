/*
 * Gathers the data of one device contact as its provider rows are read: phones keyed by normalized
 * digits, emails keyed by address, plus name, lookup and sort fields. Adding a phone or email
 * whose key is already present replaces the earlier entry, so each key appears once.
 * getDisplayName falls back to a phone key when no name was set, and toString serializes the whole
 * object to JSON.
 */
package com.braranor.cocovoice.activity.contacts.model;

import android.text.TextUtils;

import com.obrilia.android.util.JSONUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ContactInfo implements Serializable {
    private String phoneNumber;
    private String displayName;
    private boolean hasPhoto;
    private Map<String, PhoneEntry> phones = new HashMap();
    private Map<String, EmailEntry> emails = new HashMap();
    private String sortKey;
    private int contactId;
    private String lookupKey;
    private String normalizedName;
    private static final String TAG = "a";

    public int getContactId() {
        return this.contactId;
    }

    public Set<String> getPhoneNumbers() {
        return this.phones.keySet();
    }

    /**
     * sortKey stays null until loadSortKeys finds this id in the sorted contact query.
     */
    public ContactInfo(int contactId) {
        this.sortKey = null;
        this.contactId = contactId;
    }

    public void addPhone(PhoneEntry p) {
        this.phones.put(p.getNormalizedPhone(), p);
    }

    /**
     * Returns an empty string rather than null when no entry has this normalized number, so
     * callers need no null check.
     */
    public String getOriginalPhone(String normalizedPhone) {
        PhoneEntry entry = this.phones.get(normalizedPhone);
        if (entry == null) return "";
        return entry.getOriginalPhone();
    }

    public Map<String, PhoneEntry> getPhones() {
        return this.phones;
    }

    public Collection<PhoneEntry> getPhoneEntries() {
        return this.phones.values();
    }

    public void addEmail(EmailEntry e) {
        // Null entries and empty addresses are dropped, so the map never gets an empty key.
        if (e == null || TextUtils.isEmpty(e.getAddress()))
            return;
        this.emails.put(e.getAddress(), e);
    }

    public Map<String, EmailEntry> getEmails() {
        return this.emails;
    }

    public boolean getHasPhoto() {
        return this.hasPhoto;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getDisplayName() {
        if (!TextUtils.isEmpty(this.displayName)) {
            return this.displayName;
        }

        // With no name set, the first non-empty phone key stands in; HashMap order decides which
        // one when there are several, and with none the empty or null name is returned.
        for (String p : this.phones.keySet()) {
            if (!TextUtils.isEmpty(p))
                return p;
        }

        return this.displayName;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Returns the stored value unchanged when it is empty or null; otherwise returns an empty
     * string if the value equals one of the phone keys, and the value itself if not.
     */
    public String getPhoneNumber() {
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }
        for (String number : phones.keySet()) {
            if (phoneNumber.equals(number)) {
                return "";
            }
        }
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public String getNormalizedName() {
        return normalizedName;
    }

    public void setNormalizedName(String normalizedName) {
        this.normalizedName = normalizedName;
    }

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
}

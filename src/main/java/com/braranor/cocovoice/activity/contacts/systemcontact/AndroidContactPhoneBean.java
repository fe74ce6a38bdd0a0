/*
 * Carries one phone entry of a system contact: the derived number used as a map key, the raw
 * number text, the type code, a custom label, the raw contact row id and contact-frequency
 * figures.
 */
package com.braranor.cocovoice.activity.contacts.systemcontact;

import android.provider.ContactsContract;

import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;

import java.io.Serializable;

public class AndroidContactPhoneBean implements Serializable {
    
    private String phone = "";
    private String phoneOriginal = "";
    private int phoneType = -1;

    private String label;
    private int rowId = -1;
    /**
     * Public fields filled from LAST_TIME_CONTACTED and TIMES_CONTACTED. AndroidContactsFactory
     * turns each bean with a positive last time into a recent-contact entry.
     */
    public long last_timecontacted;
    public int timesContacted;
    

    public AndroidContactPhoneBean() {
        
    }
    
    /**
     * With this constructor, label and rowId keep their defaults.
     */
    public AndroidContactPhoneBean(String phone, String phoneOrigin, String md5, int type) {
        this.phone = phone;
        this.phoneOriginal = phoneOrigin;
        this.phoneType = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneOriginal() {
        return phoneOriginal;
    }

    public void setPhoneOriginal(String phoneOriginal) {
        this.phoneOriginal = phoneOriginal;
    }

    /**
     * Phone.getTypeLabel returns the custom label for the custom type, and otherwise the localized
     * name of phoneType.
     */
    @SuppressWarnings("deprecation")
    public CharSequence getLabel(){
        return ContactsContract.CommonDataKinds.Phone.getTypeLabel(BabaApplication.getAppContext().getResources(), phoneType, label);
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public int getRowId() {
        return rowId;
    }

    /**
     * Receives the RAW_CONTACT_ID column from AndroidCotactsFactory_2_0, and getRowId returns it.
     */
    public void setRowContactId(int rowId) {
        this.rowId = rowId;
    }

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
    
}

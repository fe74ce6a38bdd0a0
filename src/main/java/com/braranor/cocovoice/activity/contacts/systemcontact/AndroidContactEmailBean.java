/*
 * Carries one email entry of a system contact: address, type code, custom label and row id. The
 * label is resolved for display through the platform's Email type labels.
 */
package com.braranor.cocovoice.activity.contacts.systemcontact;

import android.provider.ContactsContract;

import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;

import java.io.Serializable;

public class AndroidContactEmailBean implements Serializable{
    /**
     * Defaults mark an unset bean: an empty address, type -1 and rowId -1.
     */
    private String address = "";
    private int type = -1;
    private String label;
    private int rowId = -1;

    public AndroidContactEmailBean() {
        
    }
    
    public AndroidContactEmailBean(String address, int type, String label) {
        this.address = address;
        this.type = type;
        this.label = label;
    }
    
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Email.getTypeLabel returns the stored label for the custom type. For any other type it
     * returns the localized name of the type code, using the application context's resources.
     */
    @SuppressWarnings("deprecation")
    public CharSequence getLabel(){
        return ContactsContract.CommonDataKinds.Email.getTypeLabel(BabaApplication.getAppContext().getResources(), type, label);
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public int getRowId() {
        return rowId;
    }

    public void setRowContactId(int rowId) {
        this.rowId = rowId;
    }

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }

}

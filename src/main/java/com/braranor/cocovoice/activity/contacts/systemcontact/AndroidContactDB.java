/*
 * Holds one system address-book contact as built from its data rows: a contact id, name parts, an
 * avatar flag, a sort key, and phone and email beans keyed by number and address. Phones are keyed
 * by the derived number from AndroidContactPhoneBean.getPhone, and getOriginalPhone recovers the
 * raw text. getName and getFirstName check the stored names against those phone keys.
 */
package com.braranor.cocovoice.activity.contacts.systemcontact;

import android.text.TextUtils;

import com.obrilia.android.util.JSONUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AndroidContactDB implements Serializable{
    private static final String TAG = AndroidContactDB.class.getSimpleName();
    private int contactId;
    private String name;
    private String firstName;
    private String lastName;
    private String middleName;
    private boolean avatarAvailable;
    /**
     * Keyed by the derived phone. Adding a second bean with the same key replaces the first.
     */
    private Map<String, AndroidContactPhoneBean> phoneBeanMap = new HashMap<String, AndroidContactPhoneBean>();
    private Map<String, AndroidContactEmailBean> emailMap = new HashMap<String, AndroidContactEmailBean>();
    private String sortKey = null;

    public AndroidContactDB(int id) {
        contactId = id;
    }

    public int getId() {
        return contactId;
    }
    
    /**
     * Returns the map's live key view, so removing a key here also removes its phone bean.
     */
    public Set<String> getPhones(){
        return phoneBeanMap.keySet();
    }
    
    public void addPhoneBean(AndroidContactPhoneBean phoneBean) {
        phoneBeanMap.put(phoneBean.getPhone(), phoneBean);
    }

    /**
     * Returns "" rather than null when the derived number is not stored. getPhoneType returns -1
     * in the same case.
     */
    public String getOriginalPhone(String phone) {
        AndroidContactPhoneBean phoneBean = phoneBeanMap.get(phone);
        if(phoneBean == null){
            return "";
        }
        return phoneBean.getPhoneOriginal();
    }

    public int getPhoneType(String phone) {
        AndroidContactPhoneBean phoneBean = phoneBeanMap.get(phone);
        if(phoneBean == null){
            return -1;
        }
        return phoneBean.getPhoneType();
    }
    
    public Map<String, AndroidContactPhoneBean> getPhoneBeanMap(){
        return phoneBeanMap;
    }
    
    public Collection<AndroidContactPhoneBean> getPhoneBeans() {
        return phoneBeanMap.values();
    }

    /**
     * Null beans and empty addresses are dropped. A repeated address replaces the earlier bean.
     */
    public void addEmail(AndroidContactEmailBean email) {
        if (email != null && !TextUtils.isEmpty(email.getAddress())) {
            emailMap.put(email.getAddress(), email);
        }
    }

    public Map<String, AndroidContactEmailBean> getEmails() {
        return emailMap;
    }

    public boolean avatarAvailable() {
        return avatarAvailable;
    }

    public void setAvatarAvailable(boolean avatarAvailable) {
        this.avatarAvailable = avatarAvailable;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * With no name, this falls back to the first non-empty phone key in HashMap iteration order,
     * which is unspecified when there are several. With no usable phone, it returns the empty or
     * null name as is.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            for (String phone : phoneBeanMap.keySet()) {
                if (!TextUtils.isEmpty(phone)) {
                    return phone;
                }
            }

        }
        return name;
    }

    /**
     * Stays null until AndroidCotactsFactory_2_0.getSortedIds sets it. When that class falls back
     * to name ordering, this holds the display name.
     */
    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Returns "" when the given name only repeats a phone key. For example, firstName "5551234"
     * with key "5551234" stored gives "". Only the derived keys are compared, not the raw text.
     */
    public String getFirstName() {
        if (!TextUtils.isEmpty(firstName)) {
            for (String phone : phoneBeanMap.keySet()) {
                if (firstName.equals(phone)) {
                    return "";
                }
            }
        }
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
    
    public AndroidContactPhoneBean getPhoneBeanByPhone(String phone){
       return phoneBeanMap.get(phone);
    }
}

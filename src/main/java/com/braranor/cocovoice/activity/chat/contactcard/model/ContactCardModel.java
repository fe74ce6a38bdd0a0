/*
 * Holds a shared contact card: its name parts, company, and lists of phones and emails, along with
 * the rules for deriving what to show. getDisplayName prefers the full name, then the first
 * non-empty phone number, then email address, then company. getFullName puts the surname first
 * without spaces when any part has Chinese characters, and otherwise uses "first last".
 * getShortName derives a one-character initial, and isValibale tells whether the card holds any
 * usable field.
 */
package com.braranor.cocovoice.activity.chat.contactcard.model;

import android.text.TextUtils;

import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.Placeholder;

import java.util.ArrayList;
import java.util.List;

public class ContactCardModel extends Placeholder {

    private String firstName;

    private String middleName;

    private String lastName;

    private String company;

    /**
     * The lists start empty, but the setters can replace them with null; the add methods recreate
     * a null list before adding.
     */
    private List<ContactPhoneModel> phones = new ArrayList<ContactPhoneModel>();

    private List<ContactEmailModel> emails = new ArrayList<ContactEmailModel>();

    @Override
    public String toString() {
        // Appends a JSON form of this card's fields to the inherited string.
        return super.toString() + ":" + JSONUtils.toJson(this);
    }

    /**
     * Example: with no names and phones "" and "555", the first phone is skipped as empty and
     * "555" is returned. When nothing qualifies the result is "", never null.
     */
    public String getDisplayName() {
        String name = getFullName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            if (!AppUtils.isEmpty(phones)) {
                for (ContactPhoneModel phone : phones) {
                    if (!TextUtils.isEmpty(phone.getNumber())) {
                        return phone.getNumber();
                    }
                }
            }
            if (!AppUtils.isEmpty(emails)) {
                for (ContactEmailModel email : emails) {
                    if (!TextUtils.isEmpty(email.getAddress())) {
                        return email.getAddress();
                    }
                }
            }
            if (!TextUtils.isEmpty(company)) {
                return company;
            }
        }

        return "";
    }

    public String getFullName() {
        String ret = "";
        // Chinese case: lastName "王" and firstName "小明" give "王小明". Otherwise "Ann" and "Lee" give
        // "Ann Lee", the middle name is ignored, and a single non-empty part is returned alone.
        if (AppUtils.hasChineseChars(firstName) || AppUtils.hasChineseChars(lastName) || AppUtils.hasChineseChars(middleName)) {
            ret = getChineseContactName();
        } else if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            ret = firstName + " " + lastName;
        } else if (!TextUtils.isEmpty(firstName)) {
            ret = firstName;
        } else if (!TextUtils.isEmpty(lastName)) {
            ret = lastName;
        }

        return ret;
    }

    /**
     * When both first and last names are non-blank, only names with Chinese characters get an
     * initial, the first character of the trimmed last name; "Ann" and "Lee" give "". With one
     * name, its first character is upper-cased: "ann" gives "A".
     */
    public String getShortName() {
        String name = "";


        // The trim checks make whitespace-only names count as absent.
        if (!TextUtils.isEmpty(firstName) && firstName.trim().length() > 0 && !TextUtils.isEmpty(lastName) && lastName.trim().length() > 0) {
            //display lastName if Chinese
            if (AppUtils.hasChineseChars(firstName) || AppUtils.hasChineseChars(lastName)) {
                name += lastName.trim().charAt(0);
            } else {
                name = "";
            }
            // This branch returns before toUpperCase, so the Chinese initial is used as is.
            return name;
        } else {
            if (!TextUtils.isEmpty(firstName) && firstName.trim().length() > 0) {
                name += firstName.trim().charAt(0);
            } else if (!TextUtils.isEmpty(lastName) && lastName.trim().length() > 0) {
                name += lastName.trim().charAt(0);
            } else if (!TextUtils.isEmpty(getDisplayName()) && getDisplayName().trim().length() > 0) {
                // Falls back to the first character of the display name, for example "+" when the
                // display name is a phone number "+1555".
                name += getDisplayName().trim().charAt(0);
            } else {
                name = "";
            }
        }
        return name.toUpperCase();
    }

    /**
     * Null parts are skipped, and the parts are joined with no separator.
     */
    private String getChineseContactName() {
        String chineseName = "";

        if (lastName != null) {
            chineseName += lastName;
        }
        if (middleName != null) {
            chineseName += middleName;
        }
        if (firstName != null) {
            chineseName += firstName;
        }

        return chineseName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public List<ContactPhoneModel> getPhones() {
        return phones;
    }

    public void setPhones(List<ContactPhoneModel> phones) {
        this.phones = phones;
    }

    public List<ContactEmailModel> getEmails() {
        return emails;
    }

    public void setEmails(List<ContactEmailModel> emails) {
        this.emails = emails;
    }

    public void add(ContactPhoneModel phone) {
        if (phones == null) {
            phones = new ArrayList<ContactPhoneModel>();
        }
        phones.add(phone);
    }

    public void add(ContactEmailModel email) {
        if (emails == null) {
            emails = new ArrayList<ContactEmailModel>();
        }
        emails.add(email);
    }

    public boolean contain(ContactPhoneModel phone) {
        if (!AppUtils.isEmpty(phones) && phone != null) {
            // Uses List.contains, so the match follows ContactPhoneModel's equals.
            return phones.contains(phone);
        }
        return false;
    }

    /**
     * The comparison is an exact string match with no normalization, so "+1 555" does not match
     * "1555".
     */
    public boolean containPhoneNumber(String contactPhone) {
        if (!AppUtils.isEmpty(phones) && !TextUtils.isEmpty(contactPhone)) {
            for (ContactPhoneModel phone :
                    phones) {
                if (contactPhone.equals(phone.getNumber())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean contain(ContactEmailModel email) {
        if (!AppUtils.isEmpty(emails) && email != null) {
            return emails.contains(email);
        }
        return false;
    }

    public boolean containEmailAddress(String contactEmail) {
        if (!AppUtils.isEmpty(emails) && !AppUtils.isEmptyString(contactEmail)) {
            for (ContactEmailModel email :
                    emails) {
                if (contactEmail.equals(email.getAddress())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true if there is a first or last name, a non-empty phone number, an email address or
     * a company. A middle name alone does not count.
     */
    public boolean isValibale() {
        if (!TextUtils.isEmpty(firstName)) {
            return true;
        }
        if (!TextUtils.isEmpty(lastName)) {
            return true;
        }
        if (!AppUtils.isEmpty(phones)) {
            for (ContactPhoneModel phone : phones) {
                if (!TextUtils.isEmpty(phone.getNumber())) {
                    return true;
                }
            }
        }
        if (!AppUtils.isEmpty(emails)) {
            for (ContactEmailModel email : emails) {
                if (!TextUtils.isEmpty(email.getAddress())) {
                    return true;
                }
            }
        }
        if (!TextUtils.isEmpty(company)) {
            return true;
        }
        return false;
    }
}

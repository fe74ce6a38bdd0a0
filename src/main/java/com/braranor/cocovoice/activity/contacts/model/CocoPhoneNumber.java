/*
 * Plain holder for one phone number's country code and its digit and formatted forms; only phone
 * has a getter, and the other values are read and written as public fields.
 */
package com.braranor.cocovoice.activity.contacts.model;

public class CocoPhoneNumber {
    public int countryCode;
    public String mobile;
    public String phone;

    public String e164;
    public String international;
    public String national;
    public String formatted;
    public String region;

    public String getPhone() {
        return this.phone;
    }

    /**
     * The text lists the number fields but leaves out formatted and region.
     */
    public String toString() {
        return "CocoPhoneNumber [countryCode=" + countryCode + ", mobile=" + mobile + ", phone=" + phone + ", e164=" + e164 + ", international=" + international + ", national=" + national
                + "]";
    }
}

package com.braranor.cocovoice.utils;

/**
 * Phone numbers for display; see PhoneNumberFormatter.
 */
public final class PhoneFormatUtils {

    private PhoneFormatUtils() {
    }

    /** The number grouped the way its country writes it ("+86 138 0013 8000"). */
    public static String getFormatPhone(String countryCode, String phone) {
        return PhoneNumberFormatter.formatWithCountryCode(countryCode, phone);
    }

    /** A bare number such as a user id; "+" is put in front when missing. */
    public static String getFormatPhone(String phone) {
        if (phone != null && !phone.startsWith("+")) {
            phone = "+" + phone;
        }
        return getFormatPhone(null, phone);
    }
}

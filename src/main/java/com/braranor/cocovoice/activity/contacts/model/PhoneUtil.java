/*
 * Turns raw phone input into libphonenumber PhoneNumber objects and derives display and region
 * data from them. parseNumber reads a long as international digits. parseWithCountry rewrites a
 * dialled international prefix to "+", or attaches a country or region, before it parses.
 * toPhoneInfo checks validity and fills a CocoPhoneNumber; its two-argument overload chains
 * parseWithCountry into it. Failed parses come back as null, which isValid, toPhoneInfo and
 * regionCodeOf accept, and which regionOf turns into "ZZ".
 */
package com.braranor.cocovoice.activity.contacts.model;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PhoneUtil {
    // kept sorted, it is searched with Arrays.binarySearch
    public static final int[] nanpCodes = {1242, 1246, 1264, 1268, 1284, 1340, 1345, 1441, 1473, 1649, 1664, 1670, 1671, 1684, 1721, 1758, 1767, 1784, 1787, 1809, 1829, 1849, 1868, 1869, 1876, 1939};
    /**
     * Has the same keys as nanpCodes, each paired with a region string by the static initializer.
     * Several keys can share one value, as 1809, 1829 and 1849 do.
     */
    public static Map<Integer, String> regionCodes = null;
    public static Set<String> regionSet = null;

    static {
        regionCodes = new HashMap();
        regionCodes.put(Integer.valueOf(1242), "BS");
        regionCodes.put(Integer.valueOf(1246), "BB");
        regionCodes.put(Integer.valueOf(1264), "AI");
        regionCodes.put(Integer.valueOf(1268), "AG");
        regionCodes.put(Integer.valueOf(1284), "VG");
        regionCodes.put(Integer.valueOf(1340), "VI");
        regionCodes.put(Integer.valueOf(1345), "KY");
        regionCodes.put(Integer.valueOf(1441), "BM");
        regionCodes.put(Integer.valueOf(1473), "GD");
        regionCodes.put(Integer.valueOf(1649), "TC");
        regionCodes.put(Integer.valueOf(1664), "MS");
        regionCodes.put(Integer.valueOf(1670), "MP");
        regionCodes.put(Integer.valueOf(1671), "GU");
        regionCodes.put(Integer.valueOf(1684), "AS");
        regionCodes.put(Integer.valueOf(1721), "SX");
        regionCodes.put(Integer.valueOf(1758), "LC");
        regionCodes.put(Integer.valueOf(1767), "DM");
        regionCodes.put(Integer.valueOf(1784), "VC");
        regionCodes.put(Integer.valueOf(1787), "PR");
        regionCodes.put(Integer.valueOf(1809), "DO");
        regionCodes.put(Integer.valueOf(1829), "DO");
        regionCodes.put(Integer.valueOf(1849), "DO");
        regionCodes.put(Integer.valueOf(1868), "TT");
        regionCodes.put(Integer.valueOf(1869), "KN");
        regionCodes.put(Integer.valueOf(1876), "JM");
        regionCodes.put(Integer.valueOf(1939), "PR");
    }

    /**
     * Treats the number as a country code followed by national digits, so 18765551234 becomes
     * "+18765551234". It is parsed with no default region and so depends on that "+". Values under
     * 10000000 (fewer than eight digits) and parse failures give null.
     */
    public static PhoneNumber parseNumber(long p_phone_number) {
        if(p_phone_number < 10000000) {
            return null;
        }
        String str = "+" + p_phone_number;

        try {
            PhoneNumberUtil pu = PhoneNumberUtil.getInstance();
            PhoneNumber number = pu.parse(str, (String)null);
            return number;
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * The prefix checks must run in this order because "0011" also starts with "00": with
     * countryCode 61, "0011 44..." has to lose four characters, or it would parse as "+1144...".
     * Input that already starts with "+" passes through unchanged with no region.
     */
    public static PhoneNumber parseWithCountry(int countryCode, String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            return null;
        }
        String num = phoneNumber;
        String region = null;
        if (countryCode == 61 && num.startsWith("0011")) {
            num = "+" + num.substring(4);
        } else if (num.startsWith("00")) {
            num = "+" + num.substring(2);
        } else if (countryCode > 1000 && Arrays.binarySearch(nanpCodes, countryCode) >= 0 && num.startsWith("011")) {
            num = "+" + num.substring(3);
        } else if (countryCode == 81 && num.startsWith("010")) {
            num = "+" + num.substring(3);
        } else if (!num.startsWith("+")) {
            String national = normalizeDigits(phoneNumber);
            // A four-digit code is used as the whole prefix: 1876 with "555-1234" gives "+1876" +
            // "5551234" = "+18765551234". A four-digit code missing from nanpCodes yields null.
            if (countryCode > 1000) {
                if (Arrays.binarySearch(nanpCodes, countryCode) < 0) {
                    return null;
                }
                num = "+" + countryCode + national;
            } else {
                // Other codes resolve to a region so the national digits can be parsed without
                // "+"; "ZZ" is the library's unknown-region value. Leading zeros are already gone,
                // so "020 7946" is parsed as "207946".
                region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
                if ("ZZ".equalsIgnoreCase(region)) {
                    return null;
                }
                num = normalizeDigits(national);
            }
        }
        try {
            return PhoneNumberUtil.getInstance().parse(num, region);
        } catch (NumberParseException e) {
            return null;
        }
    }

    public static boolean isValid(PhoneNumber number) {
        if (number != null) {
            return PhoneNumberUtil.getInstance().isValidNumber(number);
        }
        return false;
    }


    /**
     * Keeps only digits, then removes the leading run of zeros: "(00) 44-20" gives "004420" and
     * then "4420". Null or blank input returns null, and input with no digits returns an empty
     * string.
     */
    public static String normalizeDigits(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            return null;
        }
        String num = PhoneNumberUtil.normalizeDigitsOnly(phoneNumber);
        if (num.startsWith("0")) {
            return num.replaceFirst("[0]+", "");
        }
        return num;
    }

    /**
     * Returns null unless the number is valid. phone is the E.164 string without "+" and
     * e164 keeps it, as in "18765551234" and "+18765551234".
     */
    public static CocoPhoneNumber toPhoneInfo(PhoneNumber phoneNumber) {
        if (!isValid(phoneNumber)) {
            return null;
        }
        CocoPhoneNumber phone = new CocoPhoneNumber();
        phone.countryCode = phoneNumber.getCountryCode();
        phone.mobile = String.valueOf(phoneNumber.getNationalNumber());
        // E.164 output is "+" followed by digits, so normalizeDigitsOnly strips only the "+". The
        // else branch rebuilds the same shape from the country code and the national number.
        String tmpE164 = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberFormat.E164);
        if (tmpE164 != null) {
            phone.phone = PhoneNumberUtil.normalizeDigitsOnly(tmpE164);
        } else {
            System.out.println("#######ERROR###### Failed to get the e164 string from a valid number: " + phoneNumber);
            tmpE164 = phoneNumber.getCountryCode() + "" + phoneNumber.getNationalNumber();
            phone.phone = tmpE164;
            tmpE164 = "+" + tmpE164;
        }
        phone.e164 = tmpE164;

        // Despite its name, this variable holds the INTERNATIONAL format.
        String national = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberFormat.INTERNATIONAL);
        phone.international = national;

        String tmpNation = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberFormat.NATIONAL);
        phone.national = tmpNation;

        String region = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
        phone.region = region;
        return phone;
    }

    public static CocoPhoneNumber toPhoneInfo(int countryCode, String phoneNumber) {
        PhoneNumber number = parseWithCountry(countryCode, phoneNumber);
        return toPhoneInfo(number);
    }

    /**
     * A null from either the parse or the region lookup becomes "ZZ", so callers always get a
     * string.
     */
    public static String regionOf(long p_phone_number) {
        PhoneNumber number = parseNumber(p_phone_number);
        String region = regionCodeOf(number);
        if (region == null) {
            return "ZZ";
        }
        return region;
    }

    public static String regionCodeOf(PhoneNumber number) {
        if (number == null) {
            return null;
        }
        return PhoneNumberUtil.getInstance().getRegionCodeForNumber(number);
    }
}

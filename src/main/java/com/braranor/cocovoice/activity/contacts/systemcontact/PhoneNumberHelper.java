/*
 * Turns phone strings into libphonenumber PhoneNumber objects and reads country codes from them.
 * Both getNumber overloads use formatPhoneNumber to keep only the digits and drop leading zeros.
 * The one-argument form expects the country code in the leading digits. The country-code form
 * first rewrites leading prefixes to '+' or picks a default region, then keeps the result only if
 * the library judges it a valid MOBILE or FIXED_LINE_OR_MOBILE number.
 */
package com.braranor.cocovoice.activity.contacts.systemcontact;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Arrays;

public class PhoneNumberHelper {

	public static final String TAG = PhoneNumberHelper.class.getSimpleName();

	/**
	 * Must stay sorted ascending, because Arrays.binarySearch in getNumber(int, String) needs
	 * sorted input; these codes are prefixed whole to a local number.
	 */
	public static final int[] SPECIAL_COUNTRY_CODE_INT = new int[] { 1242,
			1246, 1264, 1268, 1284, 1340, 1345, 1441, 1473, 1649, 1664, 1670,
			1671, 1684, 1721, 1758, 1767, 1784, 1787, 1809, 1829, 1849, 1868,
			1869, 1876, 1939 };

	/**
	 * Strips non-digits and leading zeros, prepends '+' and parses with no default region, so
	 * "0086 138..." becomes "+86138..."; a parse failure gives null.
	 */
	public static Phonenumber.PhoneNumber getNumber(String phone) {
		Phonenumber.PhoneNumber parsePhoneNumber = null;
		PhoneNumberUtil phoneUtil = null;
		if (phone != null) {
			try {
				String formattedNum = formatPhoneNumber(phone);
				String regionCode = null;
				phone = "+" + formattedNum;

				phoneUtil = PhoneNumberUtil.getInstance();
				parsePhoneNumber = phoneUtil.parse(phone, regionCode);
			} catch (NumberParseException e) {
				parsePhoneNumber = null;
				e.printStackTrace();
			}
		}
		return parsePhoneNumber;
	}

	/**
	 * Returns null for unknown codes, for parse failures and for numbers that are invalid or of
	 * any type other than MOBILE or FIXED_LINE_OR_MOBILE; phone must be non-null.
	 */
	public static Phonenumber.PhoneNumber getNumber(int countryCode,
			String origPhone) {
		String regionCode = null;
		String phone = origPhone;
		// The 61/"0011" test has to come before the general "00" test, since "0011" also starts
		// with "00" and would otherwise leave "11" at the front.
		if (countryCode == 61 && phone.startsWith("0011")) {
			phone = "+" + phone.substring(4);
		} else if (phone.startsWith("00")) {
			phone = "+" + phone.substring(2);
		} else if (countryCode > 1000
				&& Arrays.binarySearch(SPECIAL_COUNTRY_CODE_INT, countryCode) >= 0
				&& phone.startsWith("011")) {
			phone = "+" + phone.substring(3);
		} else if (countryCode == 81 && phone.startsWith("010")) {
			phone = "+" + phone.substring(3);
		} else if (!phone.startsWith("+")) {
			phone = formatPhoneNumber(phone);
			// The whole code is prefixed, so 1876 with "555-0100" gives "+18765550100"; codes
			// above 1000 that are not in the table are rejected.
			if (countryCode > 1000) {
				int pos = Arrays.binarySearch(SPECIAL_COUNTRY_CODE_INT,
						countryCode);
				if (pos < 0) {
					return null;
				}
				phone = "+" + countryCode + phone;
			} else {
				// The library answers "ZZ" for a code with no region, and such input is rejected.
				regionCode = PhoneNumberUtil.getInstance()
						.getRegionCodeForCountryCode(countryCode);
				if ("ZZ".equalsIgnoreCase(regionCode)) {
					return null;
				}
				phone = formatPhoneNumber(phone);
			}
		}

		Phonenumber.PhoneNumber parsePhoneNumber = null;
		PhoneNumberUtil phoneUtil = null;
		try {
			phoneUtil = PhoneNumberUtil.getInstance();
			parsePhoneNumber = phoneUtil.parse(phone, regionCode);
			if (phoneUtil.isValidNumber(parsePhoneNumber)) {
				if (PhoneNumberUtil.getInstance().getNumberType(parsePhoneNumber)
						.equals(PhoneNumberUtil.PhoneNumberType.MOBILE) || PhoneNumberUtil.getInstance().getNumberType(parsePhoneNumber)
					.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
					// ok
				} else {
					parsePhoneNumber = null;
				}
			} else {
				parsePhoneNumber = null;
			}
		} catch (NumberParseException e) {

		}
		return parsePhoneNumber;
	}

	/**
	 * "0 20-79" becomes "2079"; null or whitespace-only input gives null.
	 */
	public static String formatPhoneNumber(String phoneNum) {
		String formattedNum = null;
		if (phoneNum != null) {
			if (!TextUtils.isEmpty(phoneNum.trim())) {
				formattedNum = PhoneNumberUtil.normalizeDigitsOnly(phoneNum);
				if (formattedNum.startsWith("0")) {
					formattedNum = formattedNum.replaceFirst("[0]+", "");
				}
			}
		}

		return formattedNum;
	}

	/**
	 * Adds '+' when it is missing and parses as international, so "4420..." gives "44"; empty
	 * input or a parse failure gives null.
	 */
	public static String getCountryCode(String phone) {
		String countryCodeStr = null;
		if (!TextUtils.isEmpty(phone)) {

			if (!phone.startsWith("+")) {
				phone = "+" + phone;
			}
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

			Phonenumber.PhoneNumber phonenumberProto;
			try {
				phonenumberProto = phoneUtil.parse(phone, null);
				if (phonenumberProto.getCountryCode() > 0) {
					countryCodeStr = String.valueOf(phonenumberProto
							.getCountryCode());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (NumberParseException e) {
				e.printStackTrace();
			}
		}
		return countryCodeStr;
	}

}

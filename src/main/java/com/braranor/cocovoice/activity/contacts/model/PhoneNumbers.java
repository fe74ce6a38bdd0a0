/*
 * Parses phone numbers with libphonenumber. parseInternational reads input as a number that
 * already carries its calling code; parseMobileNumber combines a calling code with a locally
 * dialed number, rewriting international dialing prefixes to "+", and keeps only valid mobile
 * numbers; getCountryCallingCode extracts the calling code. normalizeDigits, used by both parsers,
 * keeps only digits and drops leading zeros.
 */
package com.braranor.cocovoice.activity.contacts.model;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Arrays;

public class PhoneNumbers
{
	public final static String TAG = "j";
	/**
	 * Four-digit codes starting with 1, kept in ascending order because Arrays.binarySearch needs
	 * sorted input; an entry out of order can make lookups miss.
	 */
	public final static int[] mobileCountryCodes = new int[]{1242, 1246, 1264, 1268, 1284, 1340, 1345, 1441, 1473, 1649, 1664, 1670, 1671, 1684, 1721, 1758, 1767, 1784, 1787, 1809, 1829, 1849, 
	                                                         1868, 1869, 1876, 1939};

	/**
	 * Example: "00 44 1234" normalizes to "441234" and is parsed as "+441234". Null input, blank
	 * input and parse failures all give null.
	 */
	public static PhoneNumber parseInternational(String num)
	{
		if (num == null)
			return null;

		String mobileNumber = normalizeDigits(num);
		num = "+" + mobileNumber;

		PhoneNumber internationalNumber = null;
		try {
			internationalNumber = PhoneNumberUtil.getInstance().parse(num, null);
		} catch (NumberParseException e) {
			e.printStackTrace();
			return null;
		}

		return internationalNumber;
	}

	public static PhoneNumber parseMobileNumber(int cc, String num) {
		String country = null;

		String localNum = "";
		localNum = num;

		// Convert "0011.." and "00.." to "+.." format
		if (cc == 61 && localNum.startsWith("0011"))
			localNum = "+" + localNum.substring(4);
		else if (localNum.startsWith("00"))
			localNum = "+" + localNum.substring(2);
		else if (cc > 1000 && Arrays.binarySearch(mobileCountryCodes, cc) >= 0 && localNum.startsWith("011"))
			localNum = "+" + localNum.substring(3);
		else if (cc == 81 && localNum.startsWith("010"))
			localNum = "+" + localNum.substring(3);
		else if (localNum.startsWith("+")) {
			;//nothing
		} else {
			localNum = normalizeDigits(localNum);
			if (cc <= 1000) {
				// regular country calling code
				country = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(cc);
				// "ZZ" is libphonenumber's unknown-region code, so an unmapped calling code yields
				// null.
				if ("ZZ".equalsIgnoreCase(country))
					return null;
				localNum = normalizeDigits(localNum);
			} else {
				// country code [1xxx]
				if (Arrays.binarySearch(mobileCountryCodes, cc) < 0)
					return null;
				// Example: code 1876 with "5551234" becomes "+18765551234", parsed without a
				// region.
				localNum = "+" + cc + localNum;
			}
		}

		PhoneNumber mobileNumber = null;
		try {
			mobileNumber = PhoneNumberUtil.getInstance().parse(localNum, country);
			// Valid numbers whose type is neither MOBILE nor FIXED_LINE_OR_MOBILE, such as plain
			// fixed lines, yield null.
			if (!PhoneNumberUtil.getInstance().isValidNumber(mobileNumber))
				return null;

			if (!PhoneNumberUtil.getInstance().getNumberType(mobileNumber).equals(PhoneNumberUtil.PhoneNumberType.MOBILE)
					&& !PhoneNumberUtil.getInstance().getNumberType(mobileNumber).equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE))
				return null;

		} catch (NumberParseException e) {
			return null;
		}

		return mobileNumber;
	}

	/**
	 * Example: " 0049 (30) 1234" becomes "0049301234" and then "49301234". Null or whitespace-only
	 * input gives null, and an all-zero string such as "000" gives "".
	 */
	public static String normalizeDigits(String s) {
		if (s == null || TextUtils.isEmpty(s.trim()))
			return null;
		String normalized = PhoneNumberUtil.normalizeDigitsOnly(s);

		if(normalized.startsWith("0")){
			return normalized.replaceFirst("[0]+", "");
		}

		return normalized;
	}

	/**
	 * Adds "+" when missing, so digits starting with 33 followed by a valid French national number
	 * yield "33". Empty or unparsable input gives null.
	 */
	public static String getCountryCallingCode(String phoneNumWithCountryCode) {
		if(TextUtils.isEmpty(phoneNumWithCountryCode))
			return null;

		if(!phoneNumWithCountryCode.startsWith("+"))
			phoneNumWithCountryCode = "+" + phoneNumWithCountryCode;

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		PhoneNumber pn = null;
		try {
			pn = phoneUtil.parse(phoneNumWithCountryCode, null);
			if (pn.getCountryCode() > 0)
				return String.valueOf(pn.getCountryCode());
		}catch (NumberFormatException e){
			e.printStackTrace();
		}catch(NumberParseException e){
			e.printStackTrace();
		}
		return null;
	}
}

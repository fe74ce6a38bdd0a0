/*
 * Turns phone input into validity checks, formatted strings, region codes and CocoPhoneNumber
 * records. The input can be a country code plus a local string, a long holding the country code
 * followed by the national digits, or a parsed PhoneNumber. Most overload families parse through
 * one of the two getNumber methods and then call the PhoneNumber variant, which treats null as
 * failure. getNumber(int, String) repeats PhoneNumberHelper's prefix handling but applies no
 * validity or type filter; isValid and getCocoNumber do that check. SPECIAL_COUNTRY_CODE_INT and
 * regionMap hold the same codes; the array is used for parsing and the map for example numbers.
 */
package com.braranor.cocovoice.activity.contacts.systemcontact;

import com.braranor.cocovoice.activity.contacts.model.CocoPhoneNumber;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PhoneNumberHelper2 {

	public static final String UNKNOWN_COUNTRY = "ZZ";

	/**
	 * Must stay sorted ascending for Arrays.binarySearch; every entry is also a regionMap key.
	 */
	public static final int[] SPECIAL_COUNTRY_CODE_INT = new int[] { 1242,
			1246, 1264, 1268, 1284, 1340, 1345, 1441, 1473, 1649, 1664, 1670,
			1671, 1684, 1721, 1758, 1767, 1784, 1787, 1809, 1829, 1849, 1868,
			1869, 1876, 1939 };

	/**
	 * Several codes share a region: three map to "DO" and two to "PR". Read only by the int-taking
	 * example-number methods.
	 */
	public static Map<Integer, String> regionMap = null;
	/**
	 * Filled lazily by isValidRegionCode.
	 */
	public static Set<String> supportRegion = null;
	static {
		regionMap = new HashMap<Integer, String>();
		regionMap.put(1242, "BS");
		regionMap.put(1246, "BB");
		regionMap.put(1264, "AI");
		regionMap.put(1268, "AG");
		regionMap.put(1284, "VG");
		regionMap.put(1340, "VI");
		regionMap.put(1345, "KY");
		regionMap.put(1441, "BM");
		regionMap.put(1473, "GD");
		regionMap.put(1649, "TC");
		regionMap.put(1664, "MS");
		regionMap.put(1670, "MP");
		regionMap.put(1671, "GU");
		regionMap.put(1684, "AS");
		regionMap.put(1721, "SX");
		regionMap.put(1758, "LC");
		regionMap.put(1767, "DM");
		regionMap.put(1784, "VC");
		regionMap.put(1787, "PR");
		regionMap.put(1809, "DO");
		regionMap.put(1829, "DO");
		regionMap.put(1849, "DO");
		regionMap.put(1868, "TT");
		regionMap.put(1869, "KN");
		regionMap.put(1876, "JM");
		regionMap.put(1939, "PR");
	}

	/**
	 * Parses "+" followed by the decimal digits, with no default region. Values below 10000000,
	 * including zero and negatives, give null without parsing, and so does a parse failure.
	 */
	public static Phonenumber.PhoneNumber getNumber(long phoneOrig) {
		Phonenumber.PhoneNumber parsePhoneNumber = null;
		if (phoneOrig >= 10000000) {
			String formattedNum = "+" + phoneOrig;
			try {
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				parsePhoneNumber = phoneUtil.parse(formattedNum, null);
			} catch (NumberParseException e) {
			}
		}
		return parsePhoneNumber;
	}

	/**
	 * Returns whatever the library parses, valid or not. It gives null only for null or blank
	 * input, a code above 1000 that is not in the table, a code the library maps to "ZZ", or a
	 * parse failure.
	 */
	public static Phonenumber.PhoneNumber getNumber(int countryCode,
			String phoneOrig) {
		Phonenumber.PhoneNumber parsePhoneNumber = null;

		if (phoneOrig == null || phoneOrig.trim().isEmpty()) {
			return parsePhoneNumber;
		}
		String regionCode = null;
		String phone = phoneOrig;
		// This test must come before the "00" test, since "0011" also starts with "00".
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
			// The whole code is prefixed, so the local part must leave out its digits: 1876 with
			// "555-0100" gives "+18765550100".
			if (countryCode > 1000) {
				int pos = Arrays.binarySearch(SPECIAL_COUNTRY_CODE_INT,
						countryCode);
				if (pos < 0) {
					return parsePhoneNumber;
				}
				phone = "+" + countryCode + phone;
			} else {
				// Below 1000 the code becomes a default region for parsing the remaining national
				// digits.
				regionCode = PhoneNumberUtil.getInstance()
						.getRegionCodeForCountryCode(countryCode);
				if ("ZZ".equalsIgnoreCase(regionCode)) {
					return parsePhoneNumber;
				}
				phone = formatPhoneNumber(phone);
			}
		}

		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			parsePhoneNumber = phoneUtil.parse(phone, regionCode);
		} catch (NumberParseException e) {
		}
		return parsePhoneNumber;
	}

	public static boolean isValid(int countryCode, String phone) {
		Phonenumber.PhoneNumber number = getNumber(countryCode, phone);
		return isValid(number);
	}

	/**
	 * A null number, which the getNumber methods return on failure, counts as invalid.
	 */
	public static boolean isValid(Phonenumber.PhoneNumber number) {
		if (number != null) {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			return phoneUtil.isValidNumber(number);
		}
		return false;
	}

	public static boolean isValid(long phone) {
		Phonenumber.PhoneNumber number = getNumber(phone);
		return isValid(number);
	}

	public static String formatPhoneNumber(String phoneNum) {
		String formattedNum = null;
		if (phoneNum == null || phoneNum.trim().isEmpty()) {
			return formattedNum;
		}

		formattedNum = PhoneNumberUtil.normalizeDigitsOnly(phoneNum);
		if (formattedNum.startsWith("0")) {
			formattedNum = formattedNum.replaceFirst("[0]+", "");
		}
		return formattedNum;
	}

	/**
	 * Returns null unless the number is valid. phone holds the E.164 digits without '+', mobile
	 * holds the national number's decimal value, and region comes from the number itself.
	 */
	public static CocoPhoneNumber getCocoNumber(
			final Phonenumber.PhoneNumber number) {
		if (!isValid(number)) {
			return null;
		}
		CocoPhoneNumber cocoNumber = new CocoPhoneNumber();
		cocoNumber.countryCode = number.getCountryCode();
		cocoNumber.mobile = String.valueOf(number.getNationalNumber());
		String strE164 = PhoneNumberUtil.getInstance().format(number,
				PhoneNumberUtil.PhoneNumberFormat.E164);
		// Fallback that joins the country code and the national number: 44 and 2079460000 give
		// "442079460000" and "+442079460000".
		if (strE164 != null) {
			cocoNumber.phone = PhoneNumberUtil.normalizeDigitsOnly(strE164);
		} else {
			System.out
					.println("#######ERROR###### Failed to get the e164 string from a valid number: "
							+ number);
			cocoNumber.phone = "" + number.getCountryCode()
					+ number.getNationalNumber();
			strE164 = "+" + cocoNumber.phone;
		}
		cocoNumber.e164 = strE164;
		cocoNumber.international = PhoneNumberUtil.getInstance().format(number,
				PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
		cocoNumber.national = PhoneNumberUtil.getInstance().format(number,
				PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
		cocoNumber.region = PhoneNumberUtil.getInstance().getRegionCodeForNumber(
				number);
		return cocoNumber;
	}

	public static CocoPhoneNumber getCocoNumber(int countryCode,
			String PhoneNumber) {
		return getCocoNumber(getNumber(countryCode, PhoneNumber));
	}

	public static CocoPhoneNumber getCocoNumber(long number) {
		return getCocoNumber(getNumber(number));
	}

	/**
	 * "+442079460000" gives 442079460000. A null number or an unparseable digit string gives 0,
	 * and no validity check is made.
	 */
	public static long getInternationalNumberWithoutPlusChar(
			Phonenumber.PhoneNumber number) {
		long internationalNum = 0L;
		if (number != null) {
			try {
				String formatNum = PhoneNumberUtil.getInstance().format(number,
						PhoneNumberUtil.PhoneNumberFormat.E164);
				if (formatNum != null) {
					formatNum = PhoneNumberUtil.normalizeDigitsOnly(formatNum);
					internationalNum = Long.valueOf(formatNum);
				}
			} catch (NumberFormatException e) {

			}
		}
		return internationalNum;
	}

	public static long getInternationalNumberWithoutPlusChar(int countryCode,
			String phone) {
		return getInternationalNumberWithoutPlusChar(getNumber(countryCode,
				phone));
	}

	public static long getInternationalNumberWithoutPlusChar(long number) {
		return getInternationalNumberWithoutPlusChar(getNumber(number));
	}

	public static String getInternationalFormat(Phonenumber.PhoneNumber number) {
		return number == null ? null : PhoneNumberUtil.getInstance().format(
				number,
				PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
	}

	public static String getInternationalFormat(int countryCode, String phone) {
		return getInternationalFormat(getNumber(countryCode, phone));
	}

	public static String getInternationalFormat(long number) {
		return getInternationalFormat(getNumber(number));
	}

	public static String getNationalFormat(Phonenumber.PhoneNumber number) {
		return number == null ? null : PhoneNumberUtil.getInstance().format(
				number,
				PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
	}

	public static String getNationalFormat(int countryCode, String phone) {
		return getNationalFormat(getNumber(countryCode, phone));
	}

	public static String getNationalFormat(long number) {
		return getNationalFormat(getNumber(number));
	}

	public static String getE164Format(int countryCode, String phone) {
		return getE164Format(getNumber(countryCode, phone));
	}

	public static String getE164Format(Phonenumber.PhoneNumber number) {
		return number == null ? null : PhoneNumberUtil.getInstance().format(
				number,
				PhoneNumberUtil.PhoneNumberFormat.E164);
	}

	public static String getE164Format(long number) {
		return getE164Format(getNumber(number));
	}

	public static String getRegionCodeForCountryCode(int countryCode) {
		return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
	}

	/**
	 * These overloads return null on failure, while getRegionCode(int, String) and
	 * getRegionCode(long) substitute UNKNOWN_COUNTRY.
	 */
	public static String getRegionCode2(int countryCode, String phone) {
		return getRegionCode(getNumber(countryCode, phone));
	}

	public static String getRegionCode2(long number) {
		return getRegionCode(getNumber(number));
	}

	public static String getRegionCode(int countryCode, String phone) {
		String res = getRegionCode(getNumber(countryCode, phone));
		return res == null ? UNKNOWN_COUNTRY : res;
	}

	public static String getRegionCode(long number) {
		String res = getRegionCode(getNumber(number));
		return res == null ? UNKNOWN_COUNTRY : res;
	}

	public static String getRegionCode(Phonenumber.PhoneNumber number) {
		return number == null ? null : PhoneNumberUtil.getInstance().getRegionCodeForNumber(
				number);
	}

	public static void main(String args[]) {
		System.out.println(isPossibleMobileNumber(861526339828l));

	}

	public static int getCountryCode(String regionCode) {
		return PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
	}

	/**
	 * The example string starts with '+', so getNumber(0, ...) skips every rewrite and parses with
	 * no region. A missing example gives null all the way through.
	 */
	public static CocoPhoneNumber getExampleCocoNumber(int countryCode) {
		String exampleNumberStr = getExampleInternationalNumber(countryCode);
		return getCocoNumber(0, exampleNumberStr);
	}

	/**
	 * For codes above 1000 the regionMap region is used and six characters are cut from the front,
	 * so "(242) 359-1234" yields "359-1234". Codes not in regionMap give null.
	 */
	public static String getExampleNationalNumber(int countryCode) {
		String result = null;
		if (countryCode > 1000) {
			result = getExampleNationalNumber(regionMap.get(countryCode));
			result = result == null ? null : result.substring(6);
		} else {
			result = getExampleNationalNumber(PhoneNumberUtil.getInstance()
					.getRegionCodeForCountryCode(countryCode));
		}
		return result;
	}

	/**
	 * 1242 with a national form "(242) 359-1234" gives "+1 242-359-1234", taken from the code's
	 * last three digits plus the cut national form.
	 */
	public static String getExampleInternationalNumber(int countryCode) {
		String result = null;
		if (countryCode > 1000) {
			result = getExampleNationalNumber(regionMap.get(countryCode));
			if (result == null) {
				return null;
			}

			result = "+1 " + String.valueOf(countryCode).substring(1) + "-"
					+ result.substring(6);
		} else {
			result = getExampleInternationalNumber(PhoneNumberUtil
					.getInstance().getRegionCodeForCountryCode(countryCode));
		}
		return result;
	}

	public static String getExampleInternationalNumber(String regionCode) {
		String result = null;
		if (regionCode != null) {
			Phonenumber.PhoneNumber example = getExamplePhoneNumber(regionCode);
			if (example != null) {
				result = PhoneNumberUtil.getInstance().format(example,
						PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
			}
		}

		return result;
	}

	public static String getExampleNationalNumber(String regionCode) {
		String result = null;
		if (regionCode != null) {
			Phonenumber.PhoneNumber example = getExamplePhoneNumber(regionCode);
			if (example != null) {
				result = PhoneNumberUtil.getInstance().format(example,
						PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
			}
		}

		return result;
	}

	/**
	 * Uses the library's general example rather than the mobile-first choice of
	 * getExamplePhoneNumber; a region with no example fails getCocoNumber's validity check and
	 * gives null.
	 */
	public static CocoPhoneNumber getExampleCocoNumber(String regionCode) {
		return regionCode == null ? null : getCocoNumber(PhoneNumberUtil
				.getInstance().getExampleNumber(regionCode.toUpperCase()));
	}

	/**
	 * Prefers the region's MOBILE example and falls back to the general example; a null or blank
	 * region gives null.
	 */
	public static Phonenumber.PhoneNumber getExamplePhoneNumber(String regionCode) {
		Phonenumber.PhoneNumber result = null;
		if (regionCode != null && !regionCode.trim().isEmpty()) {
			String upperRegionCode = regionCode.toUpperCase();
			result = PhoneNumberUtil.getInstance().getExampleNumberForType(
					upperRegionCode.toUpperCase(),
					PhoneNumberUtil.PhoneNumberType.MOBILE);
			if (result == null) {
				result = PhoneNumberUtil.getInstance().getExampleNumber(
						upperRegionCode.toUpperCase());
			}
		}
		return result;
	}

	/**
	 * regionCode must be non-null, since it is upper-cased directly; the supported set is fetched
	 * once and reused.
	 */
	public static boolean isValidRegionCode(String regionCode) {
		if (supportRegion == null) {
			supportRegion = PhoneNumberUtil.getInstance().getSupportedRegions();
		}
		return supportRegion.contains(regionCode.toUpperCase());
	}

	/**
	 * A valid number passes only as FIXED_LINE_OR_MOBILE, MOBILE, VOIP or UNKNOWN; any other type,
	 * or an invalid number, returns false.
	 */
	public static boolean isPossibleMobileNumber(Phonenumber.PhoneNumber number) {
		if (number != null && PhoneNumberUtil.getInstance().isValidNumber(number)) {
			PhoneNumberUtil.PhoneNumberType type = PhoneNumberUtil.getInstance()
					.getNumberType(number);
			if (type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE
					|| type == PhoneNumberUtil.PhoneNumberType.MOBILE
					|| type == PhoneNumberUtil.PhoneNumberType.VOIP
					|| type == PhoneNumberUtil.PhoneNumberType.UNKNOWN) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPossibleMobileNumber(int countryCode, String phone) {
		return isPossibleMobileNumber(getNumber(countryCode, phone));
	}

	public static boolean isPossibleMobileNumber(long phone) {
		return isPossibleMobileNumber(getNumber(phone));
	}
}

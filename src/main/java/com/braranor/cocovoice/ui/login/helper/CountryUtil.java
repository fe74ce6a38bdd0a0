/*
 * Maps between dialing codes, two-letter short codes, English names and local names by scanning
 * the CountryData.countries table linearly; the first matching record wins. It also guesses the
 * user's country from SIM, network and default locale. Every SIM query first checks hasIccCard,
 * and the SIM getters turn empty results into null. Dialing code "1" is special: getCoutryByCode
 * cleans the phone number and tests the Canada, Dominican Republic and Puerto Rico prefix lists,
 * then falls back to United States, so that code never reaches the table scan. The class is used
 * as a lazily created single instance.
 */
package com.braranor.cocovoice.ui.login.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.ui.login.activate.CountryData;

import java.util.Locale;

/**
 * CountryData.countries is read as a flat table of 4-entry records: [i] local name, [i+1] dialing
 * code, [i+2] short code, [i+3] English name. Every loop steps by 4, so the array length must stay
 * a multiple of 4.
 */
public class CountryUtil implements CountryImpl {

	private static final String logTag = CountryUtil.class.getSimpleName();
	private static CountryUtil instance = null;

	private CountryUtil() {
	}

	/**
	 * The instance is created on the first call under a class lock, and every later call returns
	 * the same object.
	 */
	public static CountryUtil getInstance() {
		if (instance == null) {
			synchronized (CountryUtil.class) {
				if (instance == null) {
					instance = new CountryUtil();
				}
			}
		}

		return instance;
	}

	@Override
	public String getDefaultCountry() {
		// Returns the local name field of the first record, so the table's first entry acts as the
		// default country.
		return CountryData.countries[0];
	}

	@Override
	public String getDefaultCountryCode() {
		// Returns the dialing code of the first record, the same record getDefaultCountry uses.
		return CountryData.countries[1];
	}

	@Override
	public String getLocalCoutryByCode(String countryCode, String lineNumber) {

		// For code "1" this gives a fixed English name such as "Canada", which is matched
		// case-insensitively against the table's English names. If no record matches, null is
		// returned.
		String englishCountryName = getCoutryByCode(countryCode, lineNumber, false);

		if (englishCountryName == null) {
			return null;
		}

		return getLocalByEnglishName(englishCountryName);
	}

	private String getLocalByEnglishName(String englishName) {

		int len = CountryData.countries.length;
		for (int i = 0; i < len; i = i + 4) {

			if (CountryData.countries[i + 3].equalsIgnoreCase(englishName)) {
				return CountryData.countries[i + 0];
			}
		}

		return null;
	}

	@Override
	public String getCoutryByCode(String countryCode, String PhoneNumber, boolean showshort) {
		if (TextUtils.isEmpty(countryCode)) {
			return null;
		}
		int len = 0;

		if ("1".equals(countryCode)) {
			boolean isUS = true;
			if (!TextUtils.isEmpty(PhoneNumber)) {

				// Only these seven characters are removed, by turning them into '_' and then
				// deleting every '_'. Spaces and letters stay. For example "+1(416)555-0100"
				// becomes "14165550100".
				char[] cs = { '-', '(', ')', '.', '#', '@', '+' };
				int len1 = cs.length;
				for (int i = 0; i < len1; i = i + 1) {
					PhoneNumber = PhoneNumber.replace(cs[i], '_');

				}

				PhoneNumber = PhoneNumber.replaceAll("_", "");

				// One leading country digit '1' is dropped, then up to two leading zeros. For
				// example "1001234" becomes "001234" and then "1234".
				if (PhoneNumber.startsWith("1")) {
					PhoneNumber = PhoneNumber.substring(1);
				}

				if (PhoneNumber.startsWith("0")) {
					PhoneNumber = PhoneNumber.substring(1);

					if (PhoneNumber.startsWith("0")) {
						PhoneNumber = PhoneNumber.substring(1);
					}
				}

				len = CountryData.canadaPrefixes.length;
				for (int i = 0; i < len; i++) {
					if (PhoneNumber.startsWith(CountryData.canadaPrefixes[i])) {
						isUS = false;
						return showshort ? "CA" : "Canada";
					}
				}

				len = CountryData.dominicanPrefixes.length;
				for (int i = 0; i < len; i++) {
					if (PhoneNumber.startsWith(CountryData.dominicanPrefixes[i])) {
						isUS = false;

						return showshort ? "DO" : "Dominican Republic";
					}
				}

				len = CountryData.puertoRicoPrefixes.length;
				for (int i = 0; i < len; i++) {
					if (PhoneNumber.startsWith(CountryData.puertoRicoPrefixes[i])) {
						isUS = false;

						return showshort ? "PR" : "Puerto Rico";
					}
				}
			}

			// Reached only when no territory prefix matched, including when the phone number is
			// empty.
			if (isUS) {
				return showshort ? "US" : "United States";
			}
		}
		int length = CountryData.countries.length;
		for (int i = 0; i < length; i = i + 4) {

			if (CountryData.countries[i + 1].equalsIgnoreCase(countryCode)) {
				return showshort ? CountryData.countries[i + 2] : CountryData.countries[i + 3];
			}
		}

		return null;
	}

	/**
	 * Reverse lookup: it compares against the short code when isShortName is true, otherwise
	 * against the English name, and returns that record's dialing code. A null country gives null.
	 */
	public static String getCountryCode(String country, boolean isShortName) {
		if (country != null) {
			int len = CountryData.countries.length;
			for (int i = 0; i < len; i = i + 4) {
				String key = isShortName ? CountryData.countries[i + 2] : CountryData.countries[i + 3];
				if (key.equalsIgnoreCase(country)) {
					return CountryData.countries[i + 1];
				}
			}
		}
		return null;
	}

	@Override
	public String getCountryCodeByLocal(String language) {
		if (language != null) {

			int len = CountryData.countries.length;
			for (int i = 0; i < len; i = i + 4) {

				if (CountryData.countries[i].equalsIgnoreCase(language)) {
					return CountryData.countries[i + 1];
				}
			}
		}
		return null;
	}

	@Override
	public String getCountryShortByLocal(String language) {

		int len = CountryData.countries.length;
		for (int i = 0; i < len; i = i + 4) {

			// A null language never matches, because equalsIgnoreCase(null) is false, so the
			// method returns null.
			if (CountryData.countries[i].equalsIgnoreCase(language)) {
				return CountryData.countries[i + 2];
			}
		}
		return null;
	}

	public String getLocalByShort(String shortName) {
		int len = CountryData.countries.length;
		for (int i = 0; i < len; i = i + 4) {

			// The match ignores case, so a lowercase ISO code from the SIM such as "ca" still
			// finds the "CA" record.
			if (CountryData.countries[i + 2].equalsIgnoreCase(shortName)) {

				return CountryData.countries[i];
			}
		}
		return null;
	}

	public String[] getCountry() {
		// Returns the shared table array itself, so writes through the result change every later
		// lookup.
		return CountryData.countries;
	}

	// sim卡的CountryCode
	public static String getSIMCountryCode(Context ctx) {
		final TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a SIM card the empty string is used, and the step below turns it into null.
		String res = hasIccCard(ctx) ? tMgr.getSimCountryIso() : "";

		if (TextUtils.isEmpty(res)) {
			res = null;
		}

		return res;
	}

	public static String getSIMOperatorCode(Context ctx) {
		final TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String res = hasIccCard(ctx) ? tMgr.getSimOperator() : "";

		if (TextUtils.isEmpty(res)) {
			res = null;
		}
		return res;
	}

	public static String getSIMOperatorName(Context ctx) {
		final TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String res = hasIccCard(ctx) ? tMgr.getSimOperatorName() : "";

		if (TextUtils.isEmpty(res)) {
			res = null;
		}
		return res;
	}

	/*
	 * Returns the guessed country ISO code, or the local country name (COUNTRY[i]) when res is true.
	 */
	public static String guessCountry(Context ctx, boolean res) {
		String country = guessCountryIso(ctx);
		if (res) {
			// A null ISO code matches nothing in getLocalByShort, so the result is null.
			country = getInstance().getLocalByShort(country);
			AZusLog.d(logTag, "guessCountry full name = " + country);
		}
		return country;
	}

	private static String guessCountryIso(Context ctx) {
		final TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// The fallback order is SIM country, then network country, then default locale country.
		// Each empty result moves to the next source, and if all are empty the result is null.
		String res = hasIccCard(ctx) ? tMgr.getSimCountryIso() : "";
		AZusLog.d(logTag, "guessCountry getSim = " + res);
		if (TextUtils.isEmpty(res)) {
			res = tMgr.getNetworkCountryIso();
			AZusLog.d(logTag, "guessCountry getNetworkCountryIso = " + res);
		}
		if (TextUtils.isEmpty(res)) {
			res = Locale.getDefault().getCountry();
			AZusLog.d(logTag, "guessCountry locale country = " + res);
		}
		if (TextUtils.isEmpty(res)) {
			res = null;
		} else {
			AZusLog.d(logTag, "guessCountry  country = " + res);
		}

		return res;
	}

	public String guessSimCountryCode(Context ctx) {
		// The SIM ISO code is uppercased here and then mapped to a dialing code through a
		// case-insensitive short-code lookup.
		String shortcontry = guessSimCountryShort(ctx);
		if (!TextUtils.isEmpty(shortcontry)) {

			String countryCode = getCountryCode(shortcontry, true);
			AZusLog.d(logTag, "getSimCountryCode countryCode = " + countryCode);
			return countryCode;
		}
		return null;
	}

	public String guessSimCountryShort(Context ctx) {
		String country = "";
		final TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		country = hasIccCard(ctx) ? tMgr.getSimCountryIso() : "";
		AZusLog.d(logTag, "guessCountry getSim = " + country);
		return country.toUpperCase();

	}

	/**
	 * Any exception from the telephony service is logged and treated as having no card.
	 */
	public static boolean hasIccCard(Context ctx) {
		try {
			return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).hasIccCard();
		} catch (Exception e) {
			AZusLog.d(logTag, e);
		}
		return false;

	}

}

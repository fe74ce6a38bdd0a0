/*
 * Looks up country data in CountryData.countries, a flat array read in rows of four strings, and
 * reads the device's SIM, network and locale country. Each lookup steps through row starts (i +=
 * 4), compares one column with equalsIgnoreCase and returns another column of the first matching
 * row, or null when no row matches. The value "1" passed to resolveCountry is handled separately
 * by examining the phone number's leading digits. The telephony helpers consult hasSimCard first,
 * and guessCountry falls back from the SIM to the network to the default Locale.
 */
package com.braranor.cocovoice.ui.login.activate;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.setting.LanguageManager;

import java.util.Locale;

public class CountryCodes {
	
	private static final String TAG = "d";
	private static CountryCodes instance;
		
	/**
	 * Created lazily on the first call; the second null check inside the class lock keeps two
	 * racing threads from both creating the instance.
	 */
	public static CountryCodes getInstance() {
		if (instance == null) {
			synchronized (CountryCodes.class) {
				if (instance == null) {
					instance = new CountryCodes();
				}
			}
		}
		
		return instance;
	}
	
		
	private CountryCodes() {

	}


	public String getDefaultCountryCode() {
		// The first row supplies the defaults: its dialing code and its name.
		return CountryData.countries[1];
	}
	
	public String getDefaultCountryName() {
		return CountryData.countries[0];
	}
	
	/**
	 * resolveCountry with isIso false yields a column-3 value, or one of the literal names for
	 * "1", which getIsoByLocalizedName maps to the row's column 0. If either lookup fails the
	 * result is null.
	 */
	public String getCountryByPhone(String dialcode, String phoneNum) {
		String name = resolveCountry(dialcode, phoneNum, false);
		if (name == null) {
			return null;
		} else {
			return getIsoByLocalizedName(name);
		}
	}
	
	
	
	/**
	 * Matches column 3 and returns column 0 of the same row.
	 */
	private String getIsoByLocalizedName(String localizedName) {
		for (int i = 0, size = CountryData.countries.length; i < size; i += 4) {
			if (CountryData.countries[i + 3].equalsIgnoreCase(localizedName)) {
				return CountryData.countries[i + 0];
			}
		}
		
		return null;
	}


	/**
	 * With isIso true the result comes from column 2, or a two-letter literal for "1"; otherwise
	 * it comes from column 3, or an English name. An empty iso, or one matching no row's column 1,
	 * returns null.
	 */
	public String resolveCountry(String iso, String phoneNum, boolean isIso) {
		String s = null;
		if (TextUtils.isEmpty(iso)) {
			return s;
		}
		
		if ("1".equals(iso)) {
			if (!TextUtils.isEmpty(phoneNum)) {
				String phone = phoneNum;
				// Each separator is turned into '_' and then every '_' is removed, so "+1-(800)"
				// becomes "_1__800_" and then "1800"; spaces are not in the list and stay.
				char[] filters = { '-', '(', ')','.','#','@','+'};

				for (int i = 0; i < filters.length; i++) {
					phone = phone.replace(filters[i], '_');
				}
				phone = phone.replaceAll("_", "");

				// Drops one leading 1 and then up to two leading 0s, so "1800" becomes "800" and
				// "100800" becomes "00800", then "0800", then "800".
				if (phone.startsWith("1")) {
					phone = phone.substring(1);
				}
				
				if (phone.startsWith("0")) {
					phone = phone.substring(1);
					if (phone.startsWith("0")) {
						phone = phone.substring(1);
					}
				}				

				// Prefix lists are checked in the order Canada, Dominican Republic, Puerto Rico,
				// and the first hit returns. A number that matches none of them, or an empty
				// phoneNum, resolves to the United States.
				for (int i = 0; i < CountryData.canadaPrefixes.length; i++) {
					if (phone.startsWith(CountryData.canadaPrefixes[i])) {
						s = isIso ?  "CA" : "Canada";
						return s;
					}
				}
				for (int i = 0; i < CountryData.dominicanPrefixes.length; i++) {
					if (phone.startsWith(CountryData.dominicanPrefixes[i])) {
						s = isIso ? "DO" : "Dominican Republic";
						return s;
					}
				}

				for (int i = 0; i < CountryData.puertoRicoPrefixes.length; i++) {
					if (phone.startsWith(CountryData.puertoRicoPrefixes[i])) {
						s = isIso ? "PR" : "Puerto Rico";
						return s;
					}
				}
			}

			s = isIso ? "US" : "United States";
			
		} else {
			for (int i = 0, size = CountryData.countries.length; i < size; i += 4) {
				if (CountryData.countries[i + 1].equalsIgnoreCase(iso)) {
					if (isIso)
						s = CountryData.countries[i + 2];
					else
						s = CountryData.countries[i + 3];
					return s;
				}
			}
		}
		
		return s;
	}


	/**
	 * Matches column 2 when isIso is true, else column 3, and returns column 1; a null input
	 * returns null.
	 */
	public static String getCountryDisplayName(String iso, boolean isIso) {
		if (iso == null) {
			return null;
		}
		
		int col = isIso ? 2 : 3;	
		
		for (int i = 0, size = CountryData.countries.length; i < size; i += 4) {
			if (CountryData.countries[i + col].equalsIgnoreCase(iso)) {
				return CountryData.countries[i + 1];
			}
		}
		
		return null;
	}
	
	/**
	 * Matches column 0 and returns column 1.
	 */
	public String getCountryName(String countryCode) {
		if (countryCode == null) {
			return null;
		}
		
		for (int i = 0, size = CountryData.countries.length; i < size; i += 4) {
			if (CountryData.countries[i].equalsIgnoreCase(countryCode)) {
				return CountryData.countries[i + 1];
			}
		}
		
		return null;
	}
	
	/**
	 * Matches column 0 and returns column 2; a null iso matches no row because
	 * equalsIgnoreCase(null) is false.
	 */
	public String getDialCodeByIso(String iso) {
		int size = CountryData.countries.length;
		for (int i = 0; i < size; i+= 4) {
			if (CountryData.countries[i].equalsIgnoreCase(iso)) {
				return CountryData.countries[i + 2];
			}
		}
		return null;
	}
	
	/**
	 * Matches column 2 and returns column 0; guessCountry uses it to map a guessed code to its
	 * row.
	 */
	public String getIsoByCountryName(String countryName) {
		
		for (int i = 0, size = CountryData.countries.length; i < size; i += 4) {
			if (CountryData.countries[i + 2].equalsIgnoreCase(countryName)) {
				return CountryData.countries[i];
			}
		}
		return null;
		
	}
	
	

	
	/**
	 * For an Arabic UI the column-3 name is replaced by its CountryData.localizedNames entry when
	 * one exists. Otherwise the column-3 name is returned as is, or null when no row matches.
	 */
	public static String getDisplayCountryName(String iso) {
		
		String name = getLocalNameByCountryName(iso);
		
		if (!TextUtils.isEmpty(name) && LanguageManager.isArabic()) {
			String arabicName = CountryData.localizedNames.get(name);
			if (!TextUtils.isEmpty(arabicName)) {
				name = arabicName;
			}
		}
		
		return name;
	}
	
	/**
	 * Matches column 2 and returns column 3.
	 */
	public static String getLocalNameByCountryName(String iso) {
		
		for (int i = 0, size = CountryData.countries.length; i < size; i += 4) {
			if (CountryData.countries[i + 2].equalsIgnoreCase(iso)) {
				return CountryData.countries[i + 3];
			}
		}
		return null;
		
	}
	
	/**
	 * Any Throwable, such as one from a null TelephonyManager, is swallowed and yields null, as do
	 * an absent SIM and an empty ISO code.
	 */
	public static String getSimCountryIso(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String countryIso = "";
	
			if (hasSimCard(context))
				countryIso = tm.getSimCountryIso();
			if (TextUtils.isEmpty(countryIso)) {
				return null;
			}
	
			return countryIso;
		} catch (Throwable e) {
			
		}
		return null;

	}
	
	/**
	 * Returns null without a SIM or when the operator string is empty; exceptions are not caught
	 * here.
	 */
	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = "";

		if (hasSimCard(context))
			simOperator = tm.getSimOperator();
		if (TextUtils.isEmpty(simOperator))
			return null;
		else
			return simOperator;
	}

	
	public static String getSimOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperatorName = "";

		if (hasSimCard(context))
			simOperatorName = tm.getSimOperatorName();
		if (TextUtils.isEmpty(simOperatorName))
			return null;
		else
			return simOperatorName;
	}
	
	
	/**
	 * With fullName false the raw guessed code is returned. With fullName true it is mapped
	 * through getIsoByCountryName (column 2 to column 0), giving null when no row matches.
	 */
	public static String guessCountry(Context context, boolean fullName) {
		String country = guessCountryIso(context);
		if (!fullName) {
			return country;
		}
		
		String result = getInstance().getIsoByCountryName(country);
		
		AZusLog.d(TAG, "guessCountry full name = " + result);		
		return result;
		
	}
	
	/**
	 * Tries the SIM country (only when a SIM is present), then the network country, then the
	 * default Locale's country. The first non-empty value wins and keeps the casing its source
	 * gave it.
	 */
	private static String guessCountryIso(Context context) {
		
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String country = "";
		
		if (hasSimCard(context)) {
			country = tm.getSimCountryIso();
		}
		AZusLog.d(TAG, "guessCountry getSim = " + country);
		
		if (TextUtils.isEmpty(country)) {			
			country = tm.getNetworkCountryIso();
			AZusLog.d(TAG, "guessCountry getNetworkCountryIso = " + country);
		}
		
		if (TextUtils.isEmpty(country)) {
			Locale locale = Locale.getDefault();
			country = locale.getCountry();
			AZusLog.d(TAG, "guessCountry locale country = " + country);
		}
		
		if (TextUtils.isEmpty(country)) {
			return null;
		} else {
			AZusLog.d(TAG, "guessCountry  country = " + country);
			
			return country; 
		}
				
	}
	
	
	/**
	 * Upper-cases the SIM code and matches it against column 2, returning column 1; an empty code,
	 * as with no SIM, yields null.
	 */
	public String getSimCountryCode(Context context) {				
		String countryIso = getSimCountryIsoUpper(context);
		
		if (TextUtils.isEmpty(countryIso)) {
			return null;
		}
		String countryName = getCountryDisplayName(countryIso, true);
		AZusLog.d(TAG, "getSimCountryCode countryCode = " + countryName);
		return countryName;
	}
	
	
	/**
	 * Without a SIM this returns the empty string rather than null, which getSimCountryCode checks
	 * with TextUtils.isEmpty.
	 */
	public String getSimCountryIsoUpper(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = "";
		if (hasSimCard(context))
			operator = tm.getSimCountryIso();
		
		AZusLog.d(TAG, "guessCountry getSim = " + operator);

		return operator.toUpperCase();
	}
	
	/**
	 * Any exception from the telephony service is logged and treated as no SIM card.
	 */
	public static boolean hasSimCard(Context context) {
		boolean hasSimCard = false;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			hasSimCard = tm.hasIccCard();

		} catch (Exception e) {
			AZusLog.d(TAG, e);
		}
		return hasSimCard;
	}
	
}

/*
 * Derives the app's language code and time locale from the JVM default locale, falling back to
 * English, and checks that code against Arabic and other right-to-left codes. One instance is
 * reached through a lazily created singleton, and it also stores a boolean flag in the application
 * preferences.
 */
package com.braranor.cocovoice.activity.setting;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;

import java.util.Locale;

public class LanguageSettingHelper {
	
	private static final String TAG = LanguageSettingHelper.class.getSimpleName();
	private static LanguageSettingHelper instance;
	
	private final String appLanguageKey = "app_language";
	private final String sysChangeKey = "prefence_sys_change";
	private final String defaultLanguage = "en";
	
	private LanguageSettingHelper() {
		
	}
	
	/**
	 * Creates the single instance on the first call; every later call returns that same object.
	 */
	public synchronized static LanguageSettingHelper getInstance() {
		if (instance == null) {
			synchronized(LanguageSettingHelper.class) {
				if (instance == null) {
					instance = new LanguageSettingHelper();
				}
			}
		}
		return instance;
	}
	
	public static String getAppLanguage() {
		String language = getSysLanguage();
		// A null or empty code from getSysLanguage becomes "en", so callers never receive an empty
		// language string.
		language = TextUtils.isEmpty(language) ? Locale.ENGLISH.getLanguage() : language;
		
		return language;
	}
	
	public Locale getTimeLocale() {
		Locale timeLocale = null;
		
		
		timeLocale = Locale.getDefault();
		timeLocale = (timeLocale == null) ? Locale.ENGLISH : timeLocale;
		
		return timeLocale;
	}
	
	
	private static String getSysLanguage() {
		Locale sysLocale = Locale.getDefault();
		
		AZusLog.d(TAG, "sys locale = " + sysLocale);
		
		return (sysLocale != null) ? sysLocale.getLanguage() : null;
	}
	
	/**
	 * 系统语言是否改变
	 */
	public void saveSysLanguageChange(boolean value) {
		BabaApplication.getPreferences().putBoolean(sysChangeKey, value);
	}
	
	
	public static boolean isArLanguage() {
		String appLanguage = getAppLanguage();
		return "ar".equals(appLanguage);
	}
	
	/**
	 * 是否是从右至左排序的语言
	 */
	public static boolean isRightAlignLanguage() {
		String language = getAppLanguage();
		// Only the language part of the locale is compared, so a locale such as ar_EG still counts
		// as "ar"; "iw" is the code Java's Locale reports for Hebrew.
		return "ar".equals(language) || "fa".equals(language) || "iw".equals(language);
	}
	
	
}

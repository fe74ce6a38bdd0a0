/*
 * Works out the app's current language from the JVM default locale and maps language codes to
 * display names through the parallel AppConfig code and name arrays. It also reports whether the
 * language is Arabic or right-to-left, and stores a system-change flag in preferences.
 */
package com.braranor.cocovoice.activity.setting;

import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.config.AppConfig;

import java.util.Locale;

public class LanguageManager{
	private static final String TAG = "a";
	private static LanguageManager instance = null;

	final private String languageKey = "app_language";
	final private String sysChangeKey = "prefence_sys_change";
	final private String defaultLanguage = "en";

	private LanguageManager() {
	}

	public synchronized static LanguageManager getInstance() {
		if(instance == null) {
			synchronized (LanguageManager.class) {
				if(instance == null) {
					instance = new LanguageManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Falls back to English when the default locale is missing or reports an empty language.
	 */
	public static String getCurrentLanguage() {
		String language = LanguageManager.readSystemLanguage();
		if(TextUtils.isEmpty(language)) {
			language = Locale.ENGLISH.getLanguage();
		}

		return language;
	}

	public Locale getLocale() {
		Locale type = null;
		Locale locale = Locale.getDefault();
		if (locale != null) {
			type = locale;
		} else {
			type = Locale.ENGLISH;
		}
		return type;
	}

	private static String readSystemLanguage() {
		Locale locale = Locale.getDefault();
		if (locale != null) {
			return locale.getLanguage();
		}
		return null;
	}


	public String getLanguageName(String language) {
		if(TextUtils.isEmpty(language)) {
			language = getCurrentLanguage();
		}

		// LANGUAGE_CODES and LANGUAGE_NAMES are parallel arrays: a code found at index i returns
		// the name at index i. A code not found returns the first name.
		String[] codes = AppConfig.LANGUAGE_CODES;
		for (int i = 0; i < codes.length; i++) {
			if (!TextUtils.isEmpty(language) && language.equals(codes[i])) {
				String name = AppConfig.LANGUAGE_NAMES[i];
				return name;
			}
		}
		
		return AppConfig.LANGUAGE_NAMES[0];
	}

	public void setSysChanged(boolean changed){
		// Stored under prefence_sys_change in the application preferences.
		BabaApplication.getPreferences().putBoolean(sysChangeKey, changed);
	}
	
	
	public static boolean isArabic(){
		return "ar".equals(getCurrentLanguage());
	}
	
	
	public static boolean isRtl(){
		String language = getCurrentLanguage();
		// "iw" is the code Java's Locale reports for Hebrew, and "fa" is Persian.
		return "ar".equals(language) || "fa".equals(language) || "iw".equals(language);
	}

}

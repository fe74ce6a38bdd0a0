package com.braranor.cocovoice.config;

/**
 * The languages the app offers. LANGUAGE_CODES and LANGUAGE_NAMES are parallel: the name at an
 * index is the language of the code at the same index, written in that language. The first entry
 * is the default. Codes are those Locale.getLanguage() gives on Android ("iw" Hebrew, "in"
 * Indonesian).
 */
public class AppConfig {

    public static final String[] LANGUAGE_CODES = {
            "en", "ar", "fa", "iw", "tr", "ur", "in", "ms", "fr", "es", "pt", "ru", "de", "zh"
    };

    public static final String[] LANGUAGE_NAMES = {
            "English", "العربية", "فارسی", "עברית", "Türkçe", "اردو", "Bahasa Indonesia", "Bahasa Melayu",
            "Français", "Español", "Português", "Русский", "Deutsch", "中文"
    };
}

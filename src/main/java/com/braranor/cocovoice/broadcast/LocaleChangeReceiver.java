package com.braranor.cocovoice.broadcast;

/**
 * The receiver BabaApplication registers for the system's locale change; LanguageChangeListener
 * does the work.
 */
public class LocaleChangeReceiver extends LanguageChangeListener {
}

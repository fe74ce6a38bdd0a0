package com.braranor.cocovoice.utils;

/**
 * A key-value store of string settings.
 */
public interface IPreferenceStore {

    String getString(String key, String defValue);

    boolean putString(String key, String value);

    boolean removeKey(String key);
}

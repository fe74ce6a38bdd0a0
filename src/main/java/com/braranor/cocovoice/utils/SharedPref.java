/*
 * Wraps one SharedPreferences file, named after the app package and opened in private mode, behind
 * typed getters and setters. Reads go straight to the preferences. Each write, removal or clear
 * opens a fresh editor, applies one change and commits it synchronously, returning whether the
 * commit succeeded. Writes are synchronized on the instance because they share the editor field.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref implements IPreferenceStore {
    private static SharedPref instance = null;
	protected SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	
	/**
	 * Any subclass built through this constructor uses the same file, named after ctx's package.
	 */
	protected SharedPref(Context ctx) {
		preferences = ctx.getSharedPreferences(ctx.getPackageName(),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the cached instance when one has been set; otherwise it builds a new one from ctx.
	 */
	public static synchronized SharedPref getInstance(Context ctx) {
	    if(instance != null)
	        return instance;
	    
	    return new SharedPref(ctx);
	}

	@Override
	public String getString(String key, String devValue) {
		return preferences.getString(key, devValue);
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}
	
	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}
	
	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}
	
	public float getFloat(String key, float defValue) {
		return preferences.getFloat(key, defValue);
	}
	
	@Override
	public synchronized boolean putString(String key, String value) {
		editor = preferences.edit();
		editor.putString(key, value);
		// commit writes before it returns; false means the value was not stored.
		return editor.commit();
	}
	
	public synchronized boolean putBoolean(String key, boolean value) {
		editor = preferences.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
	
	public synchronized boolean putFloat(String key, float value) {
		editor = preferences.edit();
		editor.putFloat(key, value);
		return editor.commit();
	}
	
	public synchronized boolean putLong(String key, long value) {
		editor = preferences.edit();
		editor.putLong(key, value);
		return editor.commit();
	}
	
	public synchronized boolean putInt(String key, int value) {
		editor = preferences.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	@Override
	public synchronized boolean removeKey(String key) {
		editor = preferences.edit();
		editor.remove(key);
		return editor.commit();
	}
	
	/**
	 * Removes every key in this file, not only the keys written through this class.
	 */
	public synchronized boolean clear() {
	    editor = preferences.edit();
	    editor.clear();
	    return editor.commit();
	}
}

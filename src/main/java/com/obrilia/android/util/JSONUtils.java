package com.obrilia.android.util;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Object to JSON and back through Gson, and reads of org.json objects that give a default (0,
 * null) for a missing or unreadable key instead of throwing.
 */
public class JSONUtils {

	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public static <T> T fromJson(JSONObject json, Class<T> classOfT) {
		return json == null ? null : gson.fromJson(json.toString(), classOfT);
	}

	public static String getString(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return null;
		}
		return json.optString(key, null);
	}

	public static int getInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static long getLong(JSONObject json, String key) {
		return json == null ? 0L : json.optLong(key, 0L);
	}

	public static double getDouble(JSONObject json, String key) {
		return json == null ? 0D : json.optDouble(key, 0D);
	}
}

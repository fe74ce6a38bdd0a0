/*
 * Typed readers fetch a key as a string and convert it, returning a sentinel instead of throwing:
 * -1 for int and long, -1.0 for double, false for boolean, and null for string. A caller cannot
 * tell a missing or malformed value from one the server actually sent as -1.
 */
package com.braranor.cocovoice.httpservice.bean;

import android.text.TextUtils;

import com.braranor.cocovoice.utils.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json数据基类，主要是类型转换
 *
 */
public abstract class JsonResponse extends BaseBean implements Serializable{


	protected final double getDouble(String key, JSONObject json){
		if (key == null || json == null) {
			return -1.0d;
		}
		try {
			// Android's JSONObject.getString renders numbers as text, so 3.5 and "3.5" both parse,
			// while empty or unparsable text such as "abc" gives -1.0.
			String valueStr = json.getString(key);
			if (TextUtils.isEmpty(valueStr)) {
				return -1.0d;
			}
			try {
				return Double.parseDouble(valueStr);
			} catch (NumberFormatException e) {
				return -1.0d;
			}
		} catch (JSONException e) {
			return -1.0d;
		}
	}

	protected final String getString(String key, JSONObject json) {
		if (key == null || json == null) {
			return null;
		}
		String result = null;
		try {
			result = json.getString(key);
		} catch (JSONException e) {
			return null;
		}
		return result;
	}

	protected final int getInt(String key, JSONObject json) {
		if (key == null || json == null) {
			return -1;
		}
		try {
			String valueStr = json.getString(key);
			if (TextUtils.isEmpty(valueStr)) {
				return -1;
			}
			try {
				// parseInt rejects decimals and out-of-range text, so "12" gives 12 but "12.0" or
				// "3000000000" give -1.
				return Integer.parseInt(valueStr);
			} catch (NumberFormatException e) {
				return -1;
			}
		} catch (JSONException e) {
			return -1;
		}
	}

	protected final long getLong(String key, JSONObject json) {
		if (key == null || json == null) {
			return -1;
		}
		try {
			String valueStr = json.getString(key);
			if (TextUtils.isEmpty(valueStr)) {
				return -1;
			}
			try {
				return Long.parseLong(valueStr);
			} catch (NumberFormatException e) {
				return -1;
			}
		} catch (JSONException e) {
			return -1;
		}
	}

	protected final boolean getBoolean(String key, JSONObject json) {
		if (key == null || json == null) {
			return false;
		}
		try {
			String valueStr = json.getString(key);
			if (TextUtils.isEmpty(valueStr)) {
				return false;
			}
			// Boolean.valueOf is true only for "true" in any letter case, so "1" or "yes" give
			// false.
			return Boolean.valueOf(valueStr);
		} catch (JSONException e) {
			return false;
		}
	}

	protected final JSONObject getJsonObject(String key, JSONObject json) {
		if (key == null || json == null) {
			return null;
		}
		try {
			return json.getJSONObject(key);
		} catch (JSONException e) {
			// A missing key or a non-object value yields a fresh empty object rather than null;
			// only a null key or null json yields null. Arrays below follow the same rule.
			return new JSONObject();
		}
	}

    protected final JSONArray getJsonArray(String key, JSONObject json) {
        if (key == null || json == null) {
            return null;
        }
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    protected final List<JSONObject> getJsonObjFromArray(JSONArray ary) {
        if (ary == null || ary.length() <= 0) {
            // An empty array returns null, not an empty list.
            return null;
        }
        try {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < ary.length(); i++) {
                JSONObject obj = ary.getJSONObject(i);
                if (obj != null)
                    list.add(obj);
            }
            return list;
        } catch (JSONException e) {
            // One element that is not an object ends the loop, and the whole call returns null
            // rather than the elements read so far.
            return null;
        }
    }
    

}

package com.braranor.somasdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the current access token as JSON in the SDK's shared preferences.
 */
final class AccessTokenCache {

    private static final String CACHED_ACCESS_TOKEN_KEY = "com.soma.AccessTokenManager.CachedAccessToken";

    private SharedPreferences getPreferences() {
        return SomaSdk.getApplicationContext().getSharedPreferences(
                AccessTokenManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored or the stored value cannot be read.
     */
    AccessToken load() {
        String json = getPreferences().getString(CACHED_ACCESS_TOKEN_KEY, null);
        if (json == null) {
            return null;
        }
        try {
            return AccessToken.createFromJSONObject(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    void save(AccessToken accessToken) {
        try {
            getPreferences().edit().putString(CACHED_ACCESS_TOKEN_KEY, accessToken.toJSONObject().toString()).apply();
        } catch (JSONException e) {
            // A token that cannot be written as JSON is not kept.
        }
    }

    void clear() {
        getPreferences().edit().remove(CACHED_ACCESS_TOKEN_KEY).apply();
    }
}

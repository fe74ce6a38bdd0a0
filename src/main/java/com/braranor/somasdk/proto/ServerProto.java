/*
 * Holds the base address for the third-party login endpoints. It starts from a built-in default,
 * and a non-empty value saved in the app's private preferences overrides that default when the
 * class loads. setApiUrlBase updates both the in-memory value and the saved copy, so later process
 * starts also use it. The endpoint getters read the current base each time they are called.
 */
package com.braranor.somasdk.proto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braranor.somasdk.SomaSdk;

public final class ServerProto {

    private static final String SPKEY_URL_BASE   = "SPKEY_URL_BASE";
    private static final String PREFERENCE_SERVER_PROTO = "com.soma.serverproto";

    private static final String REFRESHTOKEN_URL = "/api/v1/login/refreshThirdPartySession?token=";
    private static final String QUERYINFO_URL = "/api/v1/login/getThirdPartyUserProfile?token=";

    /**
     * Current base address, replaced by loadDefault at class load or by setApiUrlBase at runtime.
     */
    private static String urlBase;

    public static final String UPDATE_URL = "https://messenger.example/update-app";

    static {
        urlBase = "https://backend-beta.messenger.example";
        // Runs after the default is assigned so a stored value wins; SomaSdk's application context
        // must already be set when this class is first touched.
        loadDefault();
    }

    public static String getUrlBase() {
        return urlBase;
    }

    public static void setApiUrlBase(String apiUrlBase) {
        // Null or empty input leaves both the field and the stored preference unchanged.
        if (!TextUtils.isEmpty(apiUrlBase)) {
            urlBase = apiUrlBase;

            SharedPreferences preferences = SomaSdk.getApplicationContext().getSharedPreferences(PREFERENCE_SERVER_PROTO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SPKEY_URL_BASE, apiUrlBase);
            // apply() writes in the background, but the field was already updated above, so
            // callers see the new base at once.
            editor.apply();
        }
    }

    private static void loadDefault() {
        Context context = SomaSdk.getApplicationContext();

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_SERVER_PROTO, Context.MODE_PRIVATE);
        // A missing key yields the empty string, which keeps the built-in default.
        String remoteUrlBase = preferences.getString(SPKEY_URL_BASE, "");
        if (!TextUtils.isEmpty(remoteUrlBase)) {
            urlBase = remoteUrlBase;
        }
    }

    public static String getQueryinfoUrl() {
        // The caller appends the token, so a base B yields B followed by the profile path ending
        // in "token=".
        return getUrlBase() + QUERYINFO_URL;
    }

    public static String getRefreshtokenUrl() {
        return getUrlBase() + REFRESHTOKEN_URL;
    }
}

/*
 * Builds a query fragment of user id, device id, app version and language, caches it in a static
 * string shared by all threads, and adds a VIP flag read fresh on each call. appendSessionParams
 * adds that fragment to URLs whose host HttpRequest.isTrustedDomain accepts, and
 * stripSessionParams removes it again. Call clearSessionParams whenever the user or any cached
 * value changes, or later calls keep using the old text.
 */
package com.braranor.cocovoice.activity.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.obrilia.android.http.HttpRequest;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

/**
 * Appends the current user's session parameters to URLs of trusted domains.
 */
public class SessionParamHelper {
    /**
     * Holds the fragment without the VIP flag; null means it must be rebuilt on the next call.
     */
    private static String cachedSessionParams;

    private static String buildSessionParams() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        // With no user the result is empty, and every method treats that as "nothing to add or
        // remove".
        if (user == null)
            return "";

        String params = cachedSessionParams;
        // Checked a second time inside the lock so that only one thread builds and stores the
        // fragment when several race past the first check.
        if (params == null) {
            synchronized (SessionParamHelper.class) {
                params = cachedSessionParams;
                if (params == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("uid=").append(user.getUserId());
                    sb.append("&devkey=").append(DeviceIdProvider.getDeviceId());
                    sb.append("&ver=").append(BabaApplication.getVersionName());
                    sb.append("&lang=").append(LanguageManager.getInstance().getCurrentLanguage());

                    params = sb.toString();
                    cachedSessionParams = params;

                }
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(params);
        // Appended outside the cache so that a change in VIP status shows up at once, e.g.
        // "uid=5&devkey=…&ver=…&lang=…&issomavip=1".
        sb.append("&issomavip=").append(user.isVip() ? 1 : 0);
        return sb.toString();
    }

    /**
     * The next buildSessionParams call rebuilds the fragment from the current user, device id,
     * version and language.
     */
    public static void clearSessionParams() {
        cachedSessionParams = null;
    }

    public static String appendSessionParams(String url) {
        if (TextUtils.isEmpty(url))
            return url;

        // A URL that cannot be parsed is returned unchanged.
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
        }
        if (uri == null)
            return url;

        if (!HttpRequest.isTrustedDomain(uri.getHost()))
            return url;

        // Prevents adding the fragment twice. With no user the fragment is "", and every string
        // contains "", so the URL comes back unchanged.
        if (url.contains(buildSessionParams()))
            return url;

        if (TextUtils.isEmpty(uri.getQuery())) {
            if (!url.endsWith("?"))
                url = url + "?";
            url = url + buildSessionParams();
        } else {
            if (!url.endsWith("&"))
                url = url + "&";
            url = url + buildSessionParams();
        }

        return url;
    }

    public static String stripSessionParams(String url) {
        if (TextUtils.isEmpty(url))
            return url;

        // The fragment is rebuilt here, so it matches only while the VIP flag and cached values
        // are the same as when the URL was built.
        String params = buildSessionParams();
        if (TextUtils.isEmpty(params))
            return url;

        // Removes the exact fragment only where it follows "?" or "&", which is how
        // appendSessionParams inserts it.
        url = url.replace("?" + params, "");
        url = url.replace("&" + params, "");
        return url;
    }
}

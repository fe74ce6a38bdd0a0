/*
 * Appends the current user's query parameters to URLs on trusted hosts and strips them again. The
 * uid, devkey, ver and lang part is cached once per process until reset, while the VIP flag is
 * appended fresh on each call.
 */
package com.braranor.cocovoice.activity.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.obrilia.android.http.HttpRequest;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.device.UUID;

public class TrustUrlHelper {
	private static String cachedQueryParams = null;

	private static String getAuthQuery() {
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser == null) {
			// With no logged-in user the query is empty, so getAppendUrl returns URLs unchanged
			// because every string contains "".
			return "";
		}
		if (cachedQueryParams == null) {
			synchronized (TrustUrlHelper.class) {
				if (cachedQueryParams == null) {
					long userId = currentUser.getUserId();
					String deviceUUID = UUID.getDeviceUUID();
					String version = BabaApplication.getVersionName();
					LanguageSettingHelper.getInstance();
					cachedQueryParams = "uid=" + userId
							+ "&devkey=" + deviceUUID
							+ "&ver=" + version
							+ "&lang=" + LanguageSettingHelper.getAppLanguage();
				}
			}
		}
		return cachedQueryParams + "&issomavip=" + (currentUser.isVip() ? 1 : 0);
	}
	
	/**
	 * Clears the cache so the next call rebuilds the parameters from the current user and
	 * language.
	 */
	public static void reset() {
		cachedQueryParams = null;
	}
	
	/**
	 * 添加鉴权参数
	 */
	public static String getAppendUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		
		Uri uri = null;
		try {
			uri = Uri.parse(url);
		} catch (Exception e) {
			// Nothing
		}
		// Unparseable URLs are returned as they are.
		if (uri == null) {
			return url;
		}
		if (HttpRequest.isTrustedDomain(uri.getHost())) {
			if (!url.contains(getAuthQuery())) {
				if (TextUtils.isEmpty(uri.getQuery())) {
					if (!url.endsWith("?")) {
						url += "?";
					}
					url += getAuthQuery();
				} else {
					if (!url.endsWith("&")) {
						url += "&";
					}
					url += getAuthQuery();
				}
			}
		}
		return url;
	}
	
	/**
	 * 恢复原始url，即去掉鉴权参数
	 */
	public static String getOriginalUrl(String url) {
		String authQuery = getAuthQuery();
		return TextUtils.isEmpty(url) || TextUtils.isEmpty(authQuery) ? url : url.replace("?" + authQuery, "").replace("&" + authQuery, "");
	}
}

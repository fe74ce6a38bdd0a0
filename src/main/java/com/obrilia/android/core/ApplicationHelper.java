package com.obrilia.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * The application environment that the library classes read: the context set by the application
 * at start, the app's version, its channel id, the device id and user agent the application sets,
 * the screen metrics and the kind of network in use.
 */
public class ApplicationHelper {

	/**
	 * getCommType() values.
	 */
	public static final int COMM_TYPE_NONE = 0;
	public static final int COMM_TYPE_WIFI = 1;
	public static final int COMM_TYPE_MOBILE = 2;

	/**
	 * Name of the manifest meta-data that holds the channel (source) id.
	 */
	private static final String META_TTID = "TTID";

	private static Context gContext;
	private static String strLocalversion = "";
	private static String ttid = "";
	private static String strDeviceId = "";
	private static String userAgent = "";

	public static void initEnv(Context context) {
		Context appContext = context.getApplicationContext();
		gContext = appContext != null ? appContext : context;
		PackageManager pm = gContext.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(gContext.getPackageName(), 0);
			if (info.versionName != null) {
				strLocalversion = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(gContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (metaData != null && metaData.get(META_TTID) != null) {
				ttid = String.valueOf(metaData.get(META_TTID));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until initEnv has run.
	 */
	public static Context getContext() {
		return gContext;
	}

	/**
	 * The app's version name; "" before initEnv.
	 */
	public static String getStrLocalversion() {
		return strLocalversion;
	}

	/**
	 * The channel id from the manifest meta-data "TTID"; "" when there is none.
	 */
	public static String getTTID() {
		return ttid;
	}

	public static String getDeviceId() {
		return strDeviceId;
	}

	public static void setStrDeviceId(String deviceId) {
		strDeviceId = deviceId;
	}

	public static String getUserAgent() {
		return userAgent;
	}

	public static void setUserAgent(String agent) {
		userAgent = agent;
	}

	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getDisplayMetrics().heightPixels;
	}

	public static float getDensity() {
		return getDisplayMetrics().density;
	}

	/**
	 * COMM_TYPE_NONE without a connected network, else COMM_TYPE_WIFI or COMM_TYPE_MOBILE.
	 */
	public static int getCommType() {
		ConnectivityManager cm = (ConnectivityManager) gContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return COMM_TYPE_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? COMM_TYPE_WIFI : COMM_TYPE_MOBILE;
	}

	private static DisplayMetrics getDisplayMetrics() {
		return gContext.getResources().getDisplayMetrics();
	}
}

/*
 * Queries of device state through Android system services: whether this process is in the
 * foreground, whether a network is connected, a text label for the network type, and whether the
 * ringer is silent. Each query takes its context from ApplicationHelper, except getNetType, which
 * is passed one. Every query answers false or "UNKNOWN" when the context or service it needs is
 * missing, instead of throwing.
 */
package com.obrilia.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obrilia.android.core.ApplicationHelper;

import java.util.List;

public class SystemUtil {

	/**
	 * True when this app's process is the one in the foreground.
	 */
	public static boolean isAppForeground() {
		Context context = ApplicationHelper.getContext();
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		// Only the entry whose pid matches this process decides the answer, and any importance
		// other than IMPORTANCE_FOREGROUND, such as a visible or service process, gives false.
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pid == pid) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// If this process is not in the list, it is not in the foreground.
		return false;
	}

	public static boolean isNetworkConnected() {
		return NetworkUtils.isNetworkAvailable(ApplicationHelper.getContext());
	}

	/**
	 * "WIFI", "WIMAX", "2G_EDGE", "3G_HSPA", "4G_LTE"..., or "UNKNOWN" with no connection.
	 */
	@SuppressWarnings("deprecation")
	public static String getNetType(Context context) {
		ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is present but still connecting, or not available, is reported as
		// "UNKNOWN", the same as having no network.
		if (info == null || !info.isAvailable() || info.getState() != NetworkInfo.State.CONNECTED) {
			return "UNKNOWN";
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "WIFI";
			case ConnectivityManager.TYPE_WIMAX:
				return "WIMAX";
			case ConnectivityManager.TYPE_ETHERNET:
				return "ETHERNET";
			case ConnectivityManager.TYPE_BLUETOOTH:
				return "BLUETOOTH";
			case ConnectivityManager.TYPE_VPN:
				return "VPN";
			// All mobile variants are labelled by their radio subtype, so a plain cellular link on
			// LTE gives "4G_LTE" rather than a type name.
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				return mobileType(info.getSubtype());
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * The generation and name of a mobile network type, as "3G_HSPA"; "MOBILE" for a type not
	 * listed.
	 */
	private static String mobileType(int subType) {
		// Only the subtype constants listed here get a generation. For example, NETWORK_TYPE_HSPA
		// gives "3G_HSPA", and any other value falls to "MOBILE".
		switch (subType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return "2G_GPRS";
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return "2G_EDGE";
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return "2G_CDMA";
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return "2G_1xRTT";
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G_IDEN";
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return "3G_UMTS";
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return "3G_EVDO_0";
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return "3G_EVDO_A";
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return "3G_EVDO_B";
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return "3G_HSDPA";
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return "3G_HSUPA";
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return "3G_HSPA";
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3G_HSPAP";
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return "3G_EHRPD";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G_LTE";
			default:
				return "MOBILE";
		}
	}

	/**
	 * True while the ringer is set to silent.
	 */
	public static boolean isSoundMuted() {
		Context context = ApplicationHelper.getContext();
		AudioManager am = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate mode is not counted, so only RINGER_MODE_SILENT means muted.
		return am != null && am.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}
}

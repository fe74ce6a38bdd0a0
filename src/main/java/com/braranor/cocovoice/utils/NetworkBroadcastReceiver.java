/*
 * Tracks connectivity from system broadcasts and republishes it inside the app. onReceive records
 * that a broadcast arrived, refreshes the cached net type string, updates the connected flag and
 * sends action_network_on with a numeric type code, or action_network_off. The static getters read
 * this shared state, which lasts for the process.
 */
package com.braranor.cocovoice.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.SystemUtil;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Read from the system when the class loads, so isConnected gives a value before any broadcast
	 * arrives.
	 */
	private static boolean connected = SystemUtil.isNetworkConnected();;
	private static String netType = null;
	private static boolean received = false;

	public static boolean isConnected(){
		return connected;
	}

	/** Whether a connectivity broadcast has arrived since the process started. */
	public static boolean hasIntent() {
		return received;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		received = true;
		netType = SystemUtil.getNetType(BabaApplication.getAppContext());
		if (SystemUtil.isNetworkConnected()) {
		    connected = true;
		    Intent onIntent = new Intent("action_network_on");
		    onIntent.putExtra("extra_network_type", getNetworkTypeCode());
		    BroadcastUtil.sendBroadcast(onIntent);
		} else {
		    connected = false;
		    Intent offIntent = new Intent("action_network_off");
		    BroadcastUtil.sendBroadcast(offIntent);
		}
		
		AZusLog.e("NetworkBroadcastReceiver", "NetType = " + netType);
	}
	
	/**
	 * 获取网络类型
	 */
	public static String getNetType() {
	    // The cached value is refreshed only when empty; refreshNetworkTypeCode forces a fresh
	    // read.
	    if (TextUtils.isEmpty(netType)) {
	        netType = SystemUtil.getNetType(BabaApplication.getAppContext()); 
	    }

	    return netType;
	}

	/**
	 * 获取网络类型代码
	 * @return 0=OTHER, 1=WIFI, 2=2G, 3=3G, 4=4G, 5=WIMAX
	 */
	public static int getNetworkTypeCode() {
	    return parseNetworkTypeCode(getNetType());
	}
	
	public static int refreshNetworkTypeCode() {
	    netType = SystemUtil.getNetType(BabaApplication.getAppContext());
	    return parseNetworkTypeCode(netType);
	}

	private static int parseNetworkTypeCode(String netType) {
	    // Checks run in order and the first match wins, so a string holding both "4G_" and
	    // "MOBILE" maps to 4; "MOBILE" alone maps to 3, and empty or unmatched text to 0.
	    if (TextUtils.isEmpty(netType)) {
	        return 0;
	    } else if (netType.contains("WIFI")) {
	        return 1;
	    } else if (netType.contains("2G_")) {
	        return 2;
	    } else if (netType.contains("3G_")) {
	        return 3;
	    } else if (netType.contains("4G_")) {
	        return 4;
	    } else if (netType.contains("WIMAX")) {
	        return 5;
	    } else if (netType.contains("MOBILE")) {
	        return 3;
	    } else {
	        return 0;
	    }
	}

}

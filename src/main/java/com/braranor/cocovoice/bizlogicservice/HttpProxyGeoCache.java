/*
 * Lazily loads a geo bean from JSON kept in preferences, and reads and writes the IP region code
 * there, all under the class lock.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.httpservice.bean.HttpProxyGeoBean;

public class HttpProxyGeoCache {

	private static final String LOG_TAG = "j";

	HttpProxyGeoCache() {

	}

	private static HttpProxyGeoBean geoBean;

	public static HttpProxyGeoBean getHttpProxyGeoBean() {
		// If the JSON is empty, fails to parse or yields null, geoBean stays null and the next
		// call reads preferences again.
		if (geoBean == null) {
			synchronized (HttpProxyGeoCache.class) {
				if (geoBean == null) {
					String jsonStr = BabaApplication.getPreferences().getString("geo_bean_key", "");
					try {
						geoBean = JSONUtils.fromJson(jsonStr, HttpProxyGeoBean.class);
					} catch (Exception e) {
						AZusLog.e(LOG_TAG, e);
					}
					AZusLog.d(LOG_TAG, "getHttpProxyGeoBean--" + (geoBean));
				}
			}
		}
		return geoBean;
	}
	/**
	 * Empty string when no region code has been stored.
	 */
	public static String getIpRegionCode()
	{
		synchronized (HttpProxyGeoCache.class) {
			return 		 BabaApplication.getPreferences().getString("ip_regioncode", "");
		}
	}
	public static void setIpRegionCode(String regioncode)
	{
		synchronized (HttpProxyGeoCache.class) {
			BabaApplication.getPreferences().putString("ip_regioncode", regioncode);
		}
	}

}

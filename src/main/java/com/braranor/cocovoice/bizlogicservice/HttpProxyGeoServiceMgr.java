/*
 * Caches the proxy geo bean parsed from preferences, and reads and writes the stored IP region
 * code, all under the class lock. The instance from getInstance carries no state, and every data
 * method is static.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.httpservice.bean.HttpProxyGeoBean;

public class HttpProxyGeoServiceMgr {
    private static HttpProxyGeoServiceMgr instance;
    private static final String TAG = HttpProxyGeoServiceMgr.class.getSimpleName();
    private static HttpProxyGeoBean geoBean = null;

    public static HttpProxyGeoServiceMgr getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (HttpProxyGeoServiceMgr.class) {
            if (instance != null) {
                return instance;
            }
            instance = new HttpProxyGeoServiceMgr();
            return instance;
        }
    }

    HttpProxyGeoServiceMgr() {

    }

    /**
     * Parses the JSON stored under "geo_bean_key" on first use and keeps the result. If parsing
     * throws or gives null, the field stays null and the next call reads preferences again. The
     * inner null check stops two threads that both saw null from parsing twice.
     */
    public static HttpProxyGeoBean getHttpProxyGeoBean() {
        if (geoBean == null) {
            synchronized (HttpProxyGeoServiceMgr.class) {
                if (geoBean == null) {
                    String json = BabaApplication.getPreferences().getString("geo_bean_key", "");
                    try {
                        geoBean = JSONUtils.fromJson(json, HttpProxyGeoBean.class);
                    } catch (Exception e) {
                        AZusLog.e(TAG, e);
                    }
                    AZusLog.d(TAG, "getHttpProxyGeoBean--" + geoBean);
                }
            }
        }
        return geoBean;
    }

    /**
     * Returns an empty string when no region code has been saved.
     */
    public static String getIpRegionCode() {
        synchronized (HttpProxyGeoServiceMgr.class) {
            return BabaApplication.getPreferences().getString("ip_regioncode", "");
        }
    }

    public static void saveIpRegionCode(String regioncode) {
        synchronized (HttpProxyGeoServiceMgr.class) {
            BabaApplication.getPreferences().putString("ip_regioncode", regioncode);
        }
    }
}

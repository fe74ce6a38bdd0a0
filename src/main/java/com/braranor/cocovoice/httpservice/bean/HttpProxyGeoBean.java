/*
 * Holds a return code, an IP string, and country and region codes in public fields, with toString
 * rendering them as JSON through JSONUtils.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.obrilia.android.util.JSONUtils;

public class HttpProxyGeoBean extends JsonResponse {
    @SuppressWarnings("unused")
    private static final String TAG = HttpProxyGeoBean.class.getSimpleName();

    public int returncode;
    public String realip;
    public String countrycode;
    public String regioncode;

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }

}

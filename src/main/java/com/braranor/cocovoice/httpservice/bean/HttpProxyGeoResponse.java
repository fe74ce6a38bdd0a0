/*
 * JSON response holding an integer code and an HttpProxyGeoBean payload; toString serializes it
 * back to JSON.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.obrilia.android.util.JSONUtils;

public class HttpProxyGeoResponse extends JsonResponse {
    private static final String TAG = HttpProxyGeoResponse.class.getSimpleName();
    public int code;
    public HttpProxyGeoBean data;

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
}

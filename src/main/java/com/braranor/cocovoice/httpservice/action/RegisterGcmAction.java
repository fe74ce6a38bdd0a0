/*
 * Uploads a push registration id with the device key to the signup server. register builds a
 * one-off request that posts to uploadGcmKeyUrl and passes it with both parameters to doRequest.
 * It only logs the outcome: the decoded reply on success, the result code and message on failure.
 */
package com.braranor.cocovoice.httpservice.action;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.httpservice.DefaultHttpRequest;
import com.braranor.cocovoice.httpservice.bean.UploadGCMKeyBean;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the device's push registration id to the signup server (uploadgcmkey).
 */
public class RegisterGcmAction extends SignupRequestAction {
    private static final String TAG = "RegisterGcmAction";

    final String gcmKeyKey = "gcmkey";

    public void register(String registrationId) throws Exception {
        DefaultHttpRequest httpRequest = new DefaultHttpRequest() {
            @Override
            public void processResult(JSONObject json) {
                super.processResult(json);
                // The reply is decoded with the request's crypto helper; when
                // retryWithServerPubkey returns true for it, handling ends before the log.
                UploadGCMKeyBean bean = new UploadGCMKeyBean(json, getCryptoHelper());
                if (retryWithServerPubkey(bean)) {
                    return;
                }
                AZusLog.d(TAG, bean.toString());
            }

            @Override
            public String getUrl() {
                return uploadGcmKeyUrl;
            }

            @Override
            public void processFailed(AsyncHttpRequestBase.EFailType type, int resultCode, String errMsg, JSONObject json) {
                super.processFailed(type, resultCode, errMsg, json);
                AZusLog.d(TAG, "processFailed resultCode = " + resultCode + ", errMsg = " + errMsg);
            }
        };

        // Keys sent: gcmkey for the registration id and devicekey for deviceKey.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put(gcmKeyKey, registrationId);
        paramMap.put("devicekey", deviceKey);
        doRequest(httpRequest, paramMap);
    }
}

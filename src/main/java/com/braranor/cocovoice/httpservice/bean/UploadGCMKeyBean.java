/*
 * Wraps a JSON response by handing it and the key helper to HttpsBeanBase, and prints its HTTP and
 * return codes, which both start at -1, in toString.
 */
package com.braranor.cocovoice.httpservice.bean;

import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import org.json.JSONObject;

public class UploadGCMKeyBean extends HttpsBeanBase {

    private int httpCode = -1;
    private int returnCode = -1;

    public UploadGCMKeyBean(JSONObject json, AesRsaKeyHelper handler) {
        super(json, handler);

    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UploadGCMKeyBean{");
        sb.append("httpCode=").append(httpCode);
        sb.append(", returnCode=").append(returnCode);
        sb.append('}');
        return sb.toString();
    }
}

/*
 * Sends one RPC call over HTTP. The method name and payload are wrapped in a protobuf request and
 * encrypted with the session AES key. That result goes inside a JSON envelope, which is encrypted
 * again and posted as the data parameter. The reply is decrypted with the same AES key. A 597
 * return code with a matching key refreshes the key and resends, up to five times; any other reply
 * passes its protobuf result to the callback. The method, payload and callback are stored per call
 * so that resends and failure reports can reuse them.
 */
package com.braranor.cocovoice.bizlogicservice.avatar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.RequestParams;
import com.obrilia.android.tcplogin.IMAsyncCallbackBase;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.bizlogicservice.RequestCountManager;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;
import com.braranor.cocovoice.httpservice.BaseHttpRequest;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.imhttpproxy.proto.IMRpcHttpProxyRequest;
import com.selvevik.javaserver.imhttpproxy.proto.IMRpcHttpProxyResponse;

import java.net.URLEncoder;

import okio.ByteString;

import org.json.JSONObject;

public class RpcProxyRequest extends BaseHttpRequest {
    private String method;
    private byte[] payload;
    protected IMAsyncCallbackBase callback;
    /**
     * Counts key-refresh resends on this instance and is never reset, so at most five happen in
     * its lifetime.
     */
    private int retryCount;

    public RpcProxyRequest(Context context) {
        super(context);
    }

    /**
     * Passes 30000 as the timeout. The resend path in processResult also comes through here.
     */
    public void send(String method, byte[] payload, IMAsyncCallbackBase callback) {
        sendWithTimeout(method, payload, callback, 30000);
    }

    public void sendWithTimeout(String method, byte[] payload, IMAsyncCallbackBase callback, int timeout) {
        this.method = method;
        this.payload = payload;
        this.callback = callback;

        RequestParams params = new RequestParams();
        String data = buildRequestJson(method, payload);
        // An empty result means building or encrypting the request threw. It is reported as code
        // -1 and no HTTP call is made.
        if (TextUtils.isEmpty(data)) {
            failWithCode(-1);
        } else {
            params.put("data", data);
            aPost(params);
            RequestCountManager.getInstance().countHttpRequest("rpcproxy_" + method);
        }
    }

    /**
     * Any Throwable makes this return null, including a missing logged-in user. The inner bytes
     * carry the AES key and the login token, and reqdatalength records their length before
     * encryption.
     */
    private String buildRequestJson(String method, byte[] payload) {
        try {
            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            Long uid = currentUser.getUserId();
            JSONObject request = new JSONObject();
            request.put("userId", currentUser.getUserId());
            request.put("token", getEncodedToken());
            request.put("sourceid", ApplicationHelper.getTTID());
            request.put("devicetype", "1");
            request.put("pukmd5", AesRsaKeyHelper.getRsaPubKeyBase64());
            request.put("clientTime", SessionManager.getInstance().getServerTime());
            request.put("timeseq", SessionManager.getInstance().allocateRowId());
            IMRpcHttpProxyRequest.Builder builder = new IMRpcHttpProxyRequest.Builder();
            builder.aeskey = cryptoHelper.getAesKey();
            builder.uid = uid;
            builder.method = method;
            builder.token = currentUser.getLoginToken();
            builder.param = ByteString.of(payload);
            builder.devtype = 1;
            builder.cliversion = ApplicationHelper.getStrLocalversion();
            byte[] data = builder.build().toByteArray();
            String requestData = AesRsaKeyHelper.aesEncryptBytesToBase64(
                    data,
                    cryptoHelper.getAesKey(),
                    true,
                    true);
            request.put("reqdata", requestData);
            request.put("reqdatalength", data.length);
            // The outer JSON is encrypted with getMhReqKey, not with the session AES key.
            return AesRsaKeyHelper.aesEncryptToBase64(request.toString(), AesRsaKeyHelper.getMhReqKey(), true, false);
        } catch (Throwable e) {
        }

        return null;
    }

    protected String getBaseUrl() {
        return ServerConfig.baseUrl;
    }

    @Override
    public String getUrl() {
        return getBaseUrl() + "rpc2/req.json";
    }

    @Override
    public void processResult(JSONObject result) {
        try {
            String res = AesRsaKeyHelper.aesDecryptBase64(result.optString("data"), cryptoHelper.getAesKey(), true);
            JSONObject data = new JSONObject(res);
            int code = data.optInt("returncode");
            // The resend happens only when pubkey is non-empty and synaeskey equals the current
            // AES key. Otherwise a 597 reply falls through and is parsed as an ordinary response.
            if (code == 597) {
                String pubKey = data.optString("pubkey");
                String aesKey = data.optString("synaeskey");
                if (!TextUtils.isEmpty(pubKey)
                        && isValidKey(aesKey)) {
                    // For example, a sixth 597 in a row reports 597 to the callback instead of
                    // resending.
                    if (retryCount < 5) {
                        retryCount++;
                        // Key data is cleared and the server's public key is saved before send
                        // rebuilds the request.
                        cryptoHelper.clearAesRsaKey();
                        cryptoHelper.saveRsaPubKeyData(pubKey);
                        send(method, payload, callback);
                    } else {
                        failWithCode(597);
                    }
                    return;
                }
            }

            // Any decode or parse error is caught and reported to the callback as -1.
            IMRpcHttpProxyResponse response =
                    WireUtils.parseMessage(Base64.decode(data.getString("rsp"), Base64.DEFAULT),
                            IMRpcHttpProxyResponse.class);
            // With no callback, the reply is parsed and then dropped.
            if (null == callback) {
                return;
            }
            // A ret of 0 passes the rspdata bytes. Any other ret becomes the failure code, with an
            // empty message.
            if (response.ret == 0) {
                callback.ResponseSuccess(method, payload, response.rspdata.toByteArray());
            } else {
                callback.ResponseFail(response.ret, "", method, payload);
            }
        } catch (Throwable e) {
            failWithCode(-1);
        }
    }

    @Override
    public void processFailed(AsyncHttpRequestBase.EFailType type, int statusCode, String content, JSONObject result) {
        // HTTP-level failures pass the status code and body content to the callback after the base
        // handling.
        super.processFailed(type, statusCode, content, result);
        if (null != callback) {
            callback.ResponseFail(statusCode, content, method, payload);
        }
    }

    /**
     * Shared failure path. It does nothing when no callback was given.
     */
    protected void failWithCode(int code) {
        if (null == callback) {
            return;
        }
        callback.ResponseFail(code, "", method, payload);
    }

    private String getEncodedToken() throws Exception {
        // The AES/RSA key string is URL-encoded as UTF-8 before it goes into the token field.
        return URLEncoder.encode(cryptoHelper.getAesRsaKey(), "utf-8");
    }

    /**
     * Only a non-empty key equal to the locally held AES key counts as valid.
     */
    private boolean isValidKey(String signKey) {
        if (TextUtils.isEmpty(signKey)) {
            return false;
        }
        return signKey.equals(cryptoHelper.getAesKey());
    }

    private AesRsaKeyHelper cryptoHelper = new AesRsaKeyHelper();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
}

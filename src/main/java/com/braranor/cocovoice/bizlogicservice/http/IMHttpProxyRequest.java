/*
 * Sends one RPC call through the HTTP proxy and reports the outcome through an
 * IMAsyncCallbackBase. sendRequest builds a protobuf request, encrypts it with this instance's AES
 * key and wraps it in a JSON header. That header is encrypted again with a separate request key
 * and posted as the "data" field. processResult decrypts the reply with the same AES key and gets
 * the protobuf response. A return code of 597 makes it reset the keys and send again. method,
 * rpcParam and callback are kept on the instance so the retry and every callback can replay them.
 */
package com.braranor.cocovoice.bizlogicservice.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.RequestParams;
import com.obrilia.android.tcplogin.IMAsyncCallbackBase;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.bizlogicservice.RequestCountManager;
import com.braranor.cocovoice.consts.AppConstants;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.CocoASyncJsonHttpRequestBase;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;
import com.selvevik.javaserver.imhttpproxy.proto.IMRpcHttpProxyRequest;
import com.selvevik.javaserver.imhttpproxy.proto.IMRpcHttpProxyResponse;
import com.squareup.wire.Wire;

import java.net.URLEncoder;

import okio.ByteString;

import org.json.JSONObject;

public class IMHttpProxyRequest extends CocoASyncJsonHttpRequestBase {
	protected IMAsyncCallbackBase callback;
	private String method;
	private byte[] rpcParam;
	private int retryCount;
	private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the AES and RSA key state for this request. It must stay the same object between send
     * and reply, since the reply is decrypted with its AES key.
     */
    private AesRsaKeyHelper cryptManager = new AesRsaKeyHelper();

	public IMHttpProxyRequest(Context context) {
		super(context);
	}
	public void sendRequest(String method,byte[] rpcParam,IMAsyncCallbackBase callbackBase){
		// Uses a 30000 ms connection timeout by default.
		this.sendRequest(method, rpcParam, callbackBase,30000);
	}
	public void sendRequest(String method, byte[] rpcParam, IMAsyncCallbackBase callbackBase,int connectiontimeoutMilliseconds) {
		this.method = method;
		this.rpcParam = rpcParam;
		this.callback = callbackBase;
		RequestParams params = new RequestParams();
		String data = buildEncryptedRequest(method, rpcParam);
		// If encryption failed, the callback gets -1 and nothing is posted or counted.
		if(TextUtils.isEmpty(data)){
			nofityCallBackOtherFail(-1);
			return;
		}
		params.put("data", data);
		aPost(params);

        RequestCountManager.getInstance().countHttpRequest("rpcproxy_" + method);
	}

	/**
	 * Encryption happens in two layers. The protobuf request is encrypted with the instance AES
	 * key into "reqdata", along with its plain byte length. The whole JSON is then encrypted with
	 * getMhReqKey. Any exception, for example with no logged-in user or a null rpcParam, leads to
	 * null.
	 */
	private String buildEncryptedRequest(String method, byte[] rpcParam){
		String crypteData = null;
		try {
			CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
			Long uid = user.getUserId();
			JSONObject jsonObject = new JSONObject();

			//1.消息头加密部分
			jsonObject.put("userId",user.getUserId());
			jsonObject.put("token",getEncodedToken());
			jsonObject.put("sourceid", ApplicationHelper.getTTID());
			jsonObject.put("devicetype", 1 + "");

			jsonObject.put("pukmd5",AesRsaKeyHelper.getRsaPubKeyBase64());
			jsonObject.put("clientTime",BabaAppRuntime.getInstance().getServerTimeMillisecond());
			jsonObject.put("timeseq",BabaAppRuntime.getInstance().getNextRowId());

			//2.消息体加密
			IMRpcHttpProxyRequest.Builder requestBuilder = new IMRpcHttpProxyRequest.Builder();
			requestBuilder.aeskey(cryptManager.getAesKey());
			requestBuilder.uid(uid);
			requestBuilder.method(method);
			requestBuilder.token(user.getLoginToken());
			requestBuilder.param(ByteString.of(rpcParam, 0, rpcParam.length));
			requestBuilder.devtype(1);
			requestBuilder.cliversion(ApplicationHelper.getStrLocalversion());

			IMRpcHttpProxyRequest request = requestBuilder.build();
			byte[] requestBytes = request.toByteArray();
			String encryptedString = AesRsaKeyHelper.aesEncryptBytesToBase64(requestBytes, cryptManager.getAesKey(), true, true);
			jsonObject.put("reqdata",encryptedString);
			jsonObject.put("reqdatalength",requestBytes.length);
			crypteData = AesRsaKeyHelper.aesEncryptToBase64(jsonObject.toString(),AesRsaKeyHelper.getMhReqKey(),true,false);
		} catch (Throwable e) {

		}

		return crypteData;
	}

	protected String getBaseUrl() {
		return AppConstants.URL_IMHTTPPROXY;
	}

	@Override
	public String getUrl() {
		return getBaseUrl() + "rpc2/req.json";
	}

	@Override
	public void processResult(JSONObject response) {
		try {
            // The "data" field of the reply is decrypted with the AES key sent in the request.
            String responseData = AesRsaKeyHelper.aesDecryptBase64(response.optString("data"), cryptManager.getAesKey(), true);
            JSONObject jsResp = new JSONObject(responseData);
            int returnCode = jsResp.optInt("returncode");
            // A 597 reply is acted on only when it carries a public key and echoes the AES key
            // this request used. The keys are then cleared, the new public key stored and the call
            // sent again. retryCount is never reset, so the sixth such reply fails with 597.
            if (returnCode == 597) {
                String pubKey = jsResp.optString("pubkey");
                String synAesKey = jsResp.optString("synaeskey");
                if (!TextUtils.isEmpty(pubKey) && isCurrentAesKey(synAesKey)) {
                    if (retryCount < 5) {
                        ++retryCount;
                        cryptManager.clearAesRsaKey();
                        cryptManager.saveRsaPubKeyData(pubKey);
                        sendRequest(method, rpcParam, callback);
                        return;
                    } else {
                        nofityCallBackOtherFail(597);
                        return;
                    }
                }
            }

            // Any other reply, including a 597 that fails those checks, is read as base64 protobuf
            // under "rsp". A missing field or bad data lands in the catch and reports -1.
            byte[] b = Base64.decode(jsResp.getString("rsp"), Base64.DEFAULT);
            Wire wire = new Wire();
            IMRpcHttpProxyResponse rpcResponse = wire.parseFrom(b, IMRpcHttpProxyResponse.class);
            if (callback != null) {
                // ret 0 passes the RPC payload bytes on as success; any other ret is passed on as
                // the failure code.
                if (rpcResponse.ret == 0) {
                    callback.ResponseSuccess(method, rpcParam, rpcResponse.rspdata.toByteArray());
                } else {
                    callback.ResponseFail(rpcResponse.ret, "", method, rpcParam);
                }
            }
		} catch (Throwable e) {
			nofityCallBackOtherFail(-1);
		}
	}

	@Override
	public void processFailed(AsyncHttpRequestBase.EFailType failType, int resultCode, String errorStr, JSONObject errJson) {
		// Transport failures pass the HTTP result code and error text to the callback, after the
		// base class has handled them.
		super.processFailed(failType, resultCode, errorStr, errJson);
		if (callback != null) {
			callback.ResponseFail(resultCode, errorStr, method, rpcParam);
		}
	}

	protected void nofityCallBackOtherFail(int errCode) {
		if (callback != null) {
			callback.ResponseFail(errCode, "", method, rpcParam);
		}
	}

    private String getEncodedToken() throws Exception {
        String token = cryptManager.getAesRsaKey();
        return URLEncoder.encode(token, "utf-8");
    }

    /**
     * An empty key never matches, so a 597 without "synaeskey" is not retried.
     */
    private boolean isCurrentAesKey(String synAesKey) {
        if (TextUtils.isEmpty(synAesKey))
            return false;
        return synAesKey.equals(cryptManager.getAesKey());
    }
}

/*
 * Builds, encrypts and posts signup requests, and resends them on failure. doRequest saves the
 * request and parameter map. It merges the map with common device fields into an AES-encrypted
 * payload, then puts that payload into an HttpRequestBody with a URL-encoded key token and the
 * stored public key. The body is serialized to JSON, encrypted again with getMhReqKey and posted
 * as one "data" parameter. Both retry methods reuse the saved request and map, so doRequest must
 * run first. The token, the payload and the key checks all share one lazily created
 * AesRsaKeyHelper.
 */
package com.braranor.cocovoice.httpservice.action;

import android.text.TextUtils;

import com.obrilia.android.http.RequestParams;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.consts.AppConstants;
import com.braranor.cocovoice.httpservice.CocoAsyncRequest;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;
import com.braranor.cocovoice.httpservice.bean.HttpsBeanBase;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.device.UUID;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class ActionBase {

	/**
	 * Client-side error codes; they are negative, so they cannot equal positive server return
	 * codes such as 597 below.
	 */
	public static final int ERRCODE_INFO_INVALID = -1001;
	public static final int ERRCODE_NO_NETWORK = -1002;
	public static final int ERRCODE_DATA_JSONEXCEPTION = -1003;
	
	public static final String EXTRA_ERRCODE = "err_code";
	public static final String EXTRA_RETURNCODE = "return_code";
	
	public static final String EXREA_WAITTIME = "extra_waittime";
	public static final String EXREA_AUTHCODE = "extra_authcode";
	public static final String EXREA_AUTOFILL = "extra_autofill";

	/**
	 * Endpoint URLs, all built on the same signup base.
	 */
	final String urlCheckDevkeyAndPhone = AppConstants.URL_SIGNUP_HTTP + "user/signup2/checkdevkeyandphone.json";
	final String urlValidatePhone = AppConstants.URL_SIGNUP_HTTP + "user/signup2/validatephone.json";
	final String urlCheckSendAuthcodeType = AppConstants.URL_SIGNUP_HTTP + "user/signup2/checksendauthcodetype.json";
	final String urlSendAuthcode = AppConstants.URL_SIGNUP_HTTP + "user/signup2/sendauthcode.json";
	final String urlCheckSignupStatus = AppConstants.URL_SIGNUP_HTTP + "user/signup2/checksignupstatus.json";
	final String urlUploadAuthcode = AppConstants.URL_SIGNUP_HTTP + "user/signup2/uploadauthcode.json";
	final String urlUploadAuthcode4Active = AppConstants.URL_SIGNUP_HTTP + "user/signup2/uploadauthcode4active.json";
	final String urlUploadSendP2pAuthcodeStatus = AppConstants.URL_SIGNUP_HTTP + "user/signup2/uploadsendp2pauthcodestatus.json";
	final String urlUploadAttemptSignupInfo = AppConstants.URL_SIGNUP_HTTP + "user/signup2/uploadattemptsignupinfo.json";
	final String urlCheckVersion = AppConstants.URL_SIGNUP_HTTP + "user/signup2/checkversion.json";
	final String urlUploadGcmKey = AppConstants.URL_SIGNUP_HTTP + "user/signup2/uploadgcmkey.json";

	public static final String REQUEST_VERSION = "version";
	public static final String REQUEST_DEVICEKEY = "devicekey";
	public static final String REQUEST_DEVICETYPE = "devicetype";
	public static final String REQUEST_LANGUAGE = "language";
	public static final String REQUEST_DEVICETOKEN = "devicetoken";

	public static final String REQUEST_REQDATA_JSON_AESKEY = "aeskey";
	/**
	 * Sent twice: inside the encrypted payload and in the outer request body.
	 */
	public static final String DEVICETYPE = "1";

	final String keyCountryCode = "countrycode"; // 国家代码
	final String keyPhone = "phone"; // 手机号码
	final String keyAuthenticode = "authenticode"; // 验证码
	final String keyRegionCode = "regioncode"; // 国家缩写
	final String keyPhoneToken = "phonetoken"; // 手机号码使用者证明
	final String keyMobile = "mobile"; // 接收端手机号码
	final String keyAuthcode = "authcode"; // 发送端表示P2P行动代码
	final String keyAutofillAuthcode = "autofillauthcode"; // 接收端表示P2P行动代码
	final String keyAutofillType = "autofilltype"; // 表示P2P自动填入行动代码讯息方式
	final String keyUploadType = "uploadtype"; // 上传类型
	final String keyAttemptCount = "attemptcount"; // 尝试发送次数
	final String keySentMobileList = "sentmobilelist"; // 已发送手机号码清单
	final String keySendType = "sendtype"; //发送认证码的方式
	final String keySupportSendSms = "supportsendsms"; //是否支持系统短信
	final String keySmsContent = "smscontent"; //短信内容
	final String keyToMobile = "tomobile"; //短信接收号码
	final String keySendSuccess = "sendsuccess"; //是否短信发送成功
	final String keyHasValidatePhone = "hasvalidatephone"; // 是否刚验证过手机
	final String keySessionId = "sessionid"; // 会话id
	final String keySomacfgMd5 = "somacfgmd5"; // soma.cfg文件md5

	/**
	 * Read once when the instance is created, then copied into every payload this instance builds.
	 */
	protected String VERSION = BabaApplication.getVersionName();
	protected String DEVICEKEY = UUID.getDeviceUUID();

	/**
	 * Counts only resends that retryRequest dispatched without an exception;
	 * retryForInvalidRsaPubkey never raises it, and nothing here resets or caps it.
	 */
	protected int requestFailRetryCount = 0;

	protected CocoAsyncRequest mCocoAsyncRequest;
	protected Map<String, String> mRequestParamMap;

	protected void doRequest(CocoAsyncRequest aRequest, Map<String, String> aMap) throws Exception {
		// Saved before any step that can throw, so a retry can resend the same call even if this
		// attempt fails while encrypting.
		mCocoAsyncRequest = aRequest;
		mRequestParamMap = aMap;

		RequestParams params = new RequestParams();

		String requestToken = getRequestAesToken();
		String requestdata = getRequestData(aMap);
		String pubkeyMd5 = AesRsaKeyHelper.getRsaPubKeyBase64();

		HttpRequestBody httpRequestBody = new HttpRequestBody(requestToken, requestdata, pubkeyMd5, DEVICETYPE);
		String json = JSONUtils.toJson(httpRequestBody);
		AZusLog.d(this.getClass().getSimpleName(), "requestBody:" + json);

		// Outer layer: the whole JSON body, including the already encrypted requestdata, is
		// encrypted again with a different key.
		String data = AesRsaKeyHelper.aesEncryptToBase64(json, AesRsaKeyHelper.getMhReqKey(), true, false);
		params.put("data", data);

		aRequest.aPost(params);
	}

	// 一般网络错误的重试
	protected boolean retryRequest() {
		// Gives false when doRequest has never run or the saved map is empty, so a call with no
		// parameters is never retried. Gives true only once the resend is handed to aPost.
		boolean retry = false;
		if (mCocoAsyncRequest != null && !HelperFunc.isEmpty(mRequestParamMap)) {
			try {
				doRequest(mCocoAsyncRequest, mRequestParamMap);
				requestFailRetryCount++;
				retry = true;
			} catch (Exception e) {
				AZusLog.e(getClass().getSimpleName(), e);
			}
		}

		return retry;
	}

	// 服务器公钥与手机存储的公钥不一致时的重试
	protected boolean retryForInvalidRsaPubkey(HttpsBeanBase aBean) {
		boolean retry = false;
		// Resends only for return code 597 when the server echoed this client's AES key; in every
		// other case it returns false and the caller keeps the response.
		if (isInvalidRsaPubkey(aBean) && isValidServerAeskey(aBean)) {
			try {
				AZusLog.d(this.getClass().getSimpleName(), "retryForInvalidRsaPubkey");
				// The server key is stored before doRequest, so the token built during the resend
				// comes from the replaced key data.
				replaceRsaPubKey(aBean.getPubkey());
				doRequest(mCocoAsyncRequest, mRequestParamMap);
				retry = true;
			} catch (Exception e) {
				AZusLog.e(getClass().getSimpleName(), e);
			}
		}

		return retry;
	}

	public void replaceRsaPubKey(String serverpubkey) {
		AesRsaKeyHelper cryptManager = getCryptManager();
		// Works on the shared helper, so the next getRequestAesToken and getRequestData calls on
		// this instance see the cleared and replaced key data.
		cryptManager.clearAesRsaKey();

		cryptManager.saveRsaPubKeyData(serverpubkey);
	}

	public boolean isInvalidRsaPubkey(HttpsBeanBase bean) {
		// Only code 597 counts; every other code, success included, gives false.
		int returnCode = bean.getReturncode();
		return returnCode == 597;
	}

	/**
	 * 1.检查pubkey字段长度大于0 2.检查synaeskey字段长度大于0 3.判断客户端aeskey与服务器synaeskey是否相等 返回
	 * true: 相等，可以应用服务器公钥; false: 不相等，重新传aeskey
	 */
	public boolean isValidServerAeskey(HttpsBeanBase bean) {
		boolean result = false;
		// Repeats the 597 check, so the method also gives false for other codes when called on its
		// own, and it requires a non-empty pubkey.
		if (isInvalidRsaPubkey(bean) && !TextUtils.isEmpty(bean.getPubkey())) {
			String serverAesKey = bean.getSynaeskey();
			if (!TextUtils.isEmpty(serverAesKey)) {
				AesRsaKeyHelper cryptManager = getCryptManager();
				String clientAesKey = cryptManager.getAesKey();
				// Example: the server sends synaeskey "k1" and the client key is "k1", giving true
				// and allowing the public key swap; if the client key is "k2", it gives false.
				result = clientAesKey.equals(serverAesKey) ? true : false;
			}
		}

		AZusLog.d(this.getClass().getSimpleName(), "isValidServerAeskey--"+ result);
		return result;
	}

	/**
	 * Created on first use in getCryptManager, then reused for the lifetime of this instance.
	 */
	AesRsaKeyHelper cryptManager = null;

	protected AesRsaKeyHelper getCryptManager() {
		if (cryptManager == null) {
			cryptManager = new AesRsaKeyHelper();
		}

		return cryptManager;
	}

	protected String getRequestAesToken() throws Exception {
		AesRsaKeyHelper cryptManager = getCryptManager();

		String data = cryptManager.getAesRsaKey();
		// URL-encoded as UTF-8 before it goes into the JSON body.
		data = URLEncoder.encode(data, "utf-8");

		return data;
	}

	// 生成请求数据
	protected String getRequestData(Map<String, String> aMap) throws Exception {
		// Common fields are put first and the caller's entries after, so a map key such as
		// "version" replaces the common value, because JSONObject.put overwrites existing names.
		JSONObject jsonObject = new JSONObject();
		AesRsaKeyHelper cryptManager = getCryptManager();
		jsonObject.put("aeskey", cryptManager.getAesKey());
		jsonObject.put("devicetype", DEVICETYPE);
		jsonObject.put("version", VERSION);
		jsonObject.put("devicekey", DEVICEKEY);
		jsonObject.put(ActionBase.REQUEST_LANGUAGE, LanguageSettingHelper
				.getInstance().getAppLanguage());
		// If the token is null, org.json's put removes the name, so the payload then has no
		// devicetoken field.
		jsonObject.put(ActionBase.REQUEST_DEVICETOKEN, FirebaseInstanceId.getInstance().getToken());

		Iterator<Entry<String, String>> iterator = aMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			jsonObject.put(entry.getKey(), entry.getValue());
		}

		String requestData = jsonObject.toString();
		// Encrypted with this instance's own AES key, the same key written into the "aeskey" field
		// above.
		return AesRsaKeyHelper.aesEncryptToBase64(requestData, this.getCryptManager().getAesKey(), true, true);
	}
	
}

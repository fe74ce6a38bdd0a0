/*
 * Base class for the signup actions. It holds the endpoint URLs built on ServerConfig.baseUrl, the
 * parameter key names and the two-layer encrypted request path. doRequest merges shared device
 * fields with the caller's map and encrypts that with the instance AES key. It then wraps the
 * result with the URL-encoded key, pukmd5 and device type, encrypts the wrapper with the request
 * key, and posts it as data. Each send records its request and map, so retryLastRequest and
 * retryWithServerPubkey can resend them. The latter first swaps in the server's public key after a
 * 597 answer that echoes this client's AES key.
 */
package com.braranor.cocovoice.httpservice.action;

import android.text.TextUtils;

import com.obrilia.android.http.RequestParams;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;
import com.braranor.cocovoice.httpservice.DefaultHttpRequest;
import com.braranor.cocovoice.httpservice.bean.HttpsBeanBase;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.service.CustomFirebaseMessagingService;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class SignupRequestAction {

  /**
   * Holds the last request and map passed to doRequest. Both retry methods resend exactly these.
   */
  protected DefaultHttpRequest request;
  protected Map<String, String> params;

  final String fbValidatePhoneUrl = ServerConfig.baseUrl
      + "user/signup2/fbvalidatephone.json";
  final String checkDevkeyAndPhoneUrl = ServerConfig.baseUrl
      + "user/signup2/checkdevkeyandphone.json";
  final String checkDevkeyAndPhoneHttpsUrl = "https://203.0.113.10"
      + "/user/signup2/checkdevkeyandphone.json";

  final String validatePhoneUrl = ServerConfig.baseUrl
      + "user/signup2/validatephone.json";

  final String checkSendAuthcodeTypeUrl = ServerConfig.baseUrl
      + "user/signup2/checksendauthcodetype.json";

  final String sendAuthcodeUrl = ServerConfig.baseUrl
      + "user/signup2/sendauthcode.json";

  final String checkSignupStatusUrl = ServerConfig.baseUrl
      + "user/signup2/checksignupstatus.json";

  final String uploadAuthcodeUrl = ServerConfig.baseUrl
      + "user/signup2/uploadauthcode.json";

  final String uploadAuthcode4ActiveUrl = ServerConfig.baseUrl
      + "user/signup2/uploadauthcode4active.json";


  final String uploadSendP2pAuthcodeStatusUrl = ServerConfig.baseUrl
      + "user/signup2/uploadsendp2pauthcodestatus.json";

  final String uploadAttemptSignupInfoUrl = ServerConfig.baseUrl
      + "user/signup2/uploadattemptsignupinfo.json";

  final String checkVersionUrl = ServerConfig.baseUrl
      + "user/signup2/checkversion.json";

  final String uploadGcmKeyUrl = ServerConfig.baseUrl
      + "user/signup2/uploadgcmkey.json";

  /**
   * These names become JSON keys inside the encrypted reqdata, merged with the common fields.
   */
  final String countryCodeKey = "countrycode";
  final String phoneKey = "phone";
  final String authenticodeKey = "authenticode";

  final String regionCodeKey = "regioncode";
  final String phoneTokenKey = "phonetoken";

  final String mobileKey = "mobile";
  final String authCodeKey = "authcode";
  final String autoFillAuthCodeKey = "autofillauthcode";
  final String autoFillTypeKey = "autofilltype";
  final String uploadTypeKey = "uploadtype";
  final String attemptCountKey = "attemptcount";
  final String sentMobileListKey = "sentmobilelist";

  final String sendTypeKey = "sendtype";
  final String supportSendSmsKey = "supportsendsms";
  final String smsContentKey = "smscontent";
  final String toMobileKey = "tomobile";
  final String sendSuccessKey = "sendsuccess";
  final String hasValidatePhoneKey = "hasvalidatephone";

  final String sessionIdKey = "sessionid";

  final String somaCfgMd5Key = "somacfgmd5";
  final String tokenTypeKey = "tokentype";
  final String tokenKey = "token";

  /**
   * Captured once, when the action is constructed. buildRequestData sends these values.
   */
  protected String version = BabaApplication.getVersionName();
  protected String deviceKey = DeviceIdProvider.getDeviceId();

  /**
   * Raised only by retryLastRequest. Pubkey retries do not count.
   */
  protected int retryCount = 0;

  AesRsaKeyHelper cryptoHelper = null;

  protected void doRequest(DefaultHttpRequest request, Map<String, String> paraMap) throws Exception {
    // Stored before encryption starts, so the retry methods always see the latest request and map.
    this.request = request;
    this.params = paraMap;
    RequestParams params = new RequestParams();

    String encodedPubkey = getEncodedPubkey();
    // The inner layer is encrypted with the instance AES key, which is also placed inside that
    // payload.
    String requestdata = buildRequestData(paraMap);

    String pukmd5 = AesRsaKeyHelper.getRsaPubKeyBase64();
    String devicetype = "1";
    HttpRequestBody body = new HttpRequestBody(encodedPubkey, requestdata, pukmd5, devicetype);
    String requestbody = JSONUtils.toJson(body);
    AZusLog.d(getClass().getSimpleName(), "requestBody:" + requestbody);

    // The outer layer uses the separate request key, and the result is the only form field posted.
    String data = AesRsaKeyHelper.aesEncryptToBase64(requestbody, AesRsaKeyHelper.getMhReqKey(), true, false);
    params.put("data", data);
    request.aPost(params);
  }

  protected boolean retryLastRequest() {
    // A resend happens only when a request and a non-empty map exist. The count rises only if
    // doRequest returns without throwing, so a failed resend returns false and leaves retryCount
    // unchanged.
    if (request != null && !AppUtils.isEmpty(params)) {
      try {
        doRequest(request, params);
        retryCount++;
        return true;
      } catch (Exception e) {
        AZusLog.e(getClass().getSimpleName(), e);
      }
    }
    return false;

  }

  protected boolean retryWithServerPubkey(HttpsBeanBase respBean) {
    if (isRsaPubkeyInvalid(respBean) && isValidServerAeskey(respBean)) {
      try {
        AZusLog.d(this.getClass().getSimpleName(), "retryForInvalidRsaPubkey");
        // The stored key is replaced before resending so the new doRequest encrypts with the
        // server's public key. The params are unchanged.
        updatePubkey(respBean.getPubkey());
        doRequest(request, params);
        return true;
      } catch (Exception e) {
        AZusLog.e(this.getClass().getSimpleName(), e);
        return false;
      }
    } else {
      return false;
    }
  }

  public void updatePubkey(String pubkey) {
    AesRsaKeyHelper helper = getCryptoHelper();
    // Clearing first ensures getAesRsaKey is rebuilt from the newly saved public key.
    helper.clearAesRsaKey();
    helper.saveRsaPubKeyData(pubkey);
  }

  public boolean isRsaPubkeyInvalid(HttpsBeanBase respBean) {
    return respBean.getReturncode() == 597;
  }

  public boolean isValidServerAeskey(HttpsBeanBase respBean) {
    boolean isValidate = false;

    // Example: a 597 answer with an empty pubkey returns false with no key comparison. A 597
    // answer with both fields present is true only when synaeskey equals this client's AES key.
    if (isRsaPubkeyInvalid(respBean) && !TextUtils.isEmpty(respBean.getPubkey()) && !TextUtils.isEmpty(respBean.getSynaeskey())) {
      String serverAeskey = respBean.getSynaeskey();
      String clientAeskey = getCryptoHelper().getAesKey();
      isValidate = clientAeskey.equals(serverAeskey);
    }
    AZusLog.d(this.getClass().getSimpleName(), "isValidServerAeskey--" + isValidate);

    return isValidate;
  }

  protected AesRsaKeyHelper getCryptoHelper() {
    // Created on first use and then shared by encryption and response parsing for this instance.
    if (cryptoHelper == null) {
      cryptoHelper = new AesRsaKeyHelper();
    }
    return cryptoHelper;
  }

  protected String getEncodedPubkey() throws Exception {
    String pubkey = getCryptoHelper().getAesRsaKey();
    // URL-encoded as UTF-8 before being placed in the JSON body as token.
    String encodedPubkey = URLEncoder.encode(pubkey, "utf-8");
    return encodedPubkey;
  }

  protected String buildRequestData(Map<String, String> paramsMap) throws Exception {
    JSONObject json = new JSONObject();
    json.put("aeskey", getCryptoHelper().getAesKey());

    json.put("devicetype", "1");
    json.put("version", version);
    json.put("devicekey", deviceKey);
    LanguageManager languageManager = LanguageManager.getInstance();
    json.put("language", languageManager.getCurrentLanguage());
    json.put("devicetoken", CustomFirebaseMessagingService.getDeviceToken());

    // Caller entries are written after the common fields, so a duplicate key replaces the common
    // value. For example, a caller's devicekey overrides the field captured at construction.
    for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
      json.put(entry.getKey(), entry.getValue());
    }

    String data = json.toString();
    AZusLog.d(getClass().getSimpleName(), "getrequestdata keys=" + paramsMap.keySet());

    // Both boolean flags are passed as given to the helper, and the outer layer uses a different
    // flag pair.
    return AesRsaKeyHelper.aesEncryptToBase64(data, getCryptoHelper().getAesKey(), true, true);
  }

}

/*
 * Sends the country code, the formatted phone number and the device id to checkdevkeyandphone,
 * then branches on the response. When the server asks for an auth code, the same JSON is read as a
 * ValidatePhoneBean and its return code is mapped to a status on the validate.phone broadcast.
 * Otherwise the response is treated as a finished activation: it logs in if needed and sends the
 * uploadauthcode broadcast with the server return code. As in the other signup actions, a 597
 * pubkey retry takes precedence, and transport failures are reported as status 20003 on
 * validate.phone.
 */
package com.braranor.cocovoice.httpservice.action;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.DefaultHttpRequest;
import com.braranor.cocovoice.httpservice.bean.CheckDevkeyAndPhoneBean;
import com.braranor.cocovoice.httpservice.bean.UploadAuthCodeBean;
import com.braranor.cocovoice.httpservice.bean.ValidatePhoneBean;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;
import com.braranor.cocovoice.ui.login.activate.RecoverTimerManager;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfo;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoManager;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoStore;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Path: user/signup2/checkdevkeyandphone.json 请求参数： countrycode 国家代码 mobile 手机号码 devicekey 设备标识
 */
public class CheckDevkeyAndPhoneAction extends SignupRequestAction {

  /**
   * Builds an anonymous request whose callbacks map the response onto local broadcasts, then sends
   * the three parameters through the encrypted doRequest.
   */
  public void checkDevkeyAndPhone(String countryCode, String phoneNum) throws Exception {
    DefaultHttpRequest newRequest = new DefaultHttpRequest() {

      @Override
      public void processResult(JSONObject j) {
        super.processResult(j);

        CheckDevkeyAndPhoneBean checkDevkeyAndPhoneBean = new CheckDevkeyAndPhoneBean(j, getCryptoHelper());
        AZusLog.d("CheckDevkeyAndPhoneAction", "CheckDevkeyAndPhoneBean.toString() = " + checkDevkeyAndPhoneBean.toString());
        if (retryWithServerPubkey(checkDevkeyAndPhoneBean)) {
          return;
        }

        // True means the device and phone were not accepted directly. The user must go through
        // code validation, so the result goes to validate.phone listeners.
        if (checkDevkeyAndPhoneBean.isSendAuthCode()) {
          ValidatePhoneBean vpBean = new ValidatePhoneBean(j, getCryptoHelper());
          int errCode = vpBean.getReturncode();
          Intent intent = new Intent();
          intent.setAction("action.validate.phone.broadcast");
          // Mapping of server code to status: 0 gives 20001, 598 gives 20002, 502 gives 20004 plus
          // an example number, and any other code such as 404 gives 20003 with err_code 404.
          switch (errCode) {
            case 0:
              intent.putExtra("action.validate.phone.broadcast", 20001);
              ActivateInfo activateInfo =  ActivateInfoStore.getActivateInfo();
              //deal verify suc
              ActivateInfoManager.getInstance().handleValidatePhoneResult(activateInfo, vpBean);
              break;
            case 598:
              // Stored activation info is dropped before receivers hear 20002, so they find it
              // already cleared.
              ActivateInfoStore.clearActivateInfo();
              intent.putExtra("action.validate.phone.broadcast", 20002);
              break;
            case 502:
              intent.putExtra("action.validate.phone.broadcast", 20004);
              intent.putExtra("extra.validate.phone.example.phone", vpBean.getExamplemobile());
              break;
            default:
              intent.putExtra("err_code", errCode);
              intent.putExtra("action.validate.phone.broadcast", 20003);
              break;
          }
          LocalBroadcastHelper.sendLocalBroadcast(intent);

        } else {
          // The same JSON is parsed twice: one bean feeds the login, the other supplies the return
          // code.
          UploadAuthCodeBean uploadAuthCodeBean = new UploadAuthCodeBean(j, getCryptoHelper());
          int returnCode = new ValidatePhoneBean(j, getCryptoHelper()).getReturncode();

          CurrentUser user = LoginedUserManager.getCurrentUser();
          // Same flow as the Account Kit check: log in only when no user exists, and send the
          // uploadauthcode broadcast either way, carrying the server return code.
          if (returnCode != 0) {
            // A nonzero code skips login and timer handling. It still reaches the broadcast below,
            // so for example 598 arrives as 598 on the uploadauthcode action.
            AZusLog.d("CheckDevkeyAndPhoneAction", "checkDevkeyAndPhone returncode = " + returnCode);
          } else if (user == null) {
            if (SessionManager.getInstance().login(uploadAuthCodeBean)) {
              AZusLog.d("CheckDevkeyAndPhoneAction", "dealVerifySuccess-- initLoginUser");
              if (!AppUtils.isAppInBackground() || AppUtils.isBackgroundShowAllowed()) {
                AZusLog.d("CheckDevkeyAndPhoneAction", "backgroundshow activate complete");
                ActivateNavigator.startCompleteHint(new Intent("action_verifyphone_compelte"));
              }

              //close activate timers
              ActivateNavigator.stopActivateTimers();
              ActivateInfoStore.clearActivateInfo();
            }
          } else {
            AZusLog.d("CheckDevkeyAndPhoneAction", "dealVerifySuccess-- currentuser is inited, no need dealVerifySuccess again");
            // close activate timers
            RecoverTimerManager.getInstance().cancel();
          }

          Intent intent = new Intent();
          intent.setAction("action.device.uploadauthcode.broadcast");
          intent.putExtra("action.device.uploadauthcode.broadcast", returnCode);
          LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(intent);
        }
      }

      @Override
      public void processFinish() {
      }

      @Override
      public String getUrl() {
        AZusLog.d("CheckDevkeyAndPhoneAction", "ValidatePhone getUrl = " + checkDevkeyAndPhoneUrl + "---->" + checkDevkeyAndPhoneHttpsUrl);
        // Only the plain URL is used; the https variant appears only in the log line.
        return checkDevkeyAndPhoneUrl;
      }

      @Override
      public void processFailed(AsyncHttpRequestBase.EFailType type, int resultCode, String errMsg, JSONObject volleyError) {
        AZusLog.d("CheckDevkeyAndPhoneAction", "CheckDevkeyAndPhoneAction processFailed resultCode = " + resultCode + ", errMsg = " + errMsg);

        Intent intent = new Intent();
        intent.setAction("action.validate.phone.broadcast");
        intent.putExtra("err_code", resultCode);
        // Failures reuse 20003, the same status as an unknown server code. Receivers tell them
        // apart only by err_code.
        intent.putExtra("action.validate.phone.broadcast", 20003);
        LocalBroadcastHelper.sendLocalBroadcast(intent);
      }

    };

    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put(countryCodeKey, countryCode);
    // Only the formatted number is sent, never the raw input.
    String newPhoneNum = PhoneLoginUtils.formatPhone(phoneNum);
    paramsMap.put(mobileKey, newPhoneNum);

    String deviceKey = DeviceIdProvider.getDeviceId();
    paramsMap.put("devicekey", deviceKey);

    doRequest(newRequest, paramsMap);
  }

}

/*
 * Sends an Account Kit token and the device id to the fbvalidatephone endpoint through the shared
 * encrypted doRequest path, then reports the outcome by local broadcast. A 597 answer carrying a
 * matching AES key makes the base class resend with the server public key, and this response is
 * dropped. On return code 0 the action logs in through SessionManager only when no current user
 * exists, and then sends the uploadauthcode broadcast with value 0. Any other server code, and any
 * transport failure, goes out instead on the check.accountkit.token action together with an
 * err_code extra.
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
import com.braranor.cocovoice.httpservice.bean.CheckAccountKitTokenBean;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.ui.login.activate.RecoverTimerManager;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoStore;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CheckAccountKitTokenAction extends SignupRequestAction {
  /**
   * One instance serves both the error path and the failure path. Its action is set once in the
   * constructor. Extras put on it stay there between sends, so a later broadcast can still carry
   * an earlier err_code.
   */
  private Intent broadcastIntent = new Intent();

  public CheckAccountKitTokenAction() {
    super();
    broadcastIntent.setAction("action.check.accountkit.token.broadcast");
  }

  public void checkAccountKitToken(String token) throws Exception {
    DefaultHttpRequest newRequest = new DefaultHttpRequest() {
      @Override
      public void processResult(JSONObject j) {
        super.processResult(j);

        CheckAccountKitTokenBean checkAccountKitTokenBean = new CheckAccountKitTokenBean(j, getCryptoHelper());
        AZusLog.d("CheckAccountKitTokenAction", "CheckAccountKitTokenAction.toString() = " + checkAccountKitTokenBean.toString());
        // A true result means the request was already resent with the server's new public key.
        // This response is abandoned, and the next answer arrives in this same callback.
        if (retryWithServerPubkey(checkAccountKitTokenBean)) {
          return;
        }

        if (checkAccountKitTokenBean.getReturncode() == 0) {
          //activate succ
          CurrentUser user = LoginedUserManager.getCurrentUser();
          // Login and timer shutdown run only for a fresh activation. If a user already exists,
          // only the recover timer is cancelled.
          if (user == null) {
            if (SessionManager.getInstance().login(checkAccountKitTokenBean)) {
              AZusLog.d("CheckAccountKitTokenAction", "dealVerifySuccess-- initLoginUser");
              // The completion screen opens only when the app is in the foreground or when
              // background display is allowed. Timers and stored activation info are cleared
              // either way once login succeeds.
              if (!AppUtils.isAppInBackground() || AppUtils.isBackgroundShowAllowed()) {
                AZusLog.d("CheckAccountKitTokenAction", "backgroundshow activate complete");
                ActivateNavigator.startCompleteHint(new Intent("action_verifyphone_compelte"));
              }

              //close activate timers
              ActivateNavigator.stopActivateTimers();
              ActivateInfoStore.clearActivateInfo();
            }
          } else {
            AZusLog.d("CheckAccountKitTokenAction", "dealVerifySuccess-- currentuser is inited, no need dealVerifySuccess again");
            // close activate timers
            RecoverTimerManager.getInstance().cancel();
          }

          // This broadcast is sent even when SessionManager.login returns false. Receivers
          // therefore see 0 whether or not a session was actually created.
          Intent intent = new Intent();
          intent.setAction("action.device.uploadauthcode.broadcast");
          intent.putExtra("action.device.uploadauthcode.broadcast", 0);
          LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(intent);
          return;
        }

        // Both extras carry the raw server code. For example, returncode 5 sends err_code 5 and a
        // status value of 5.
        broadcastIntent.putExtra("err_code", checkAccountKitTokenBean.getReturncode());
        broadcastIntent.putExtra("action.check.accountkit.token.broadcast", checkAccountKitTokenBean.getReturncode());
        LocalBroadcastHelper.sendLocalBroadcast(broadcastIntent);
      }

      @Override
      public void processFinish() {
      }

      @Override
      public String getUrl() {
        AZusLog.d("CheckAccountKitTokenAction", "CheckAccountKitTokenAction getUrl = " + checkDevkeyAndPhoneUrl);
        return fbValidatePhoneUrl;
      }

      @Override
      public void processFailed(AsyncHttpRequestBase.EFailType type, int resultCode, String errMsg, JSONObject volleyError) {
        AZusLog.d("CheckAccountKitTokenAction", "CheckAccountKitTokenAction processFailed resultCode = " + resultCode + ", errMsg = " + errMsg);

        broadcastIntent.putExtra("err_code", resultCode);
        // The status is fixed at 20003 here, while err_code holds the transport resultCode rather
        // than a server returncode.
        broadcastIntent.putExtra("action.check.accountkit.token.broadcast", 20003);
        LocalBroadcastHelper.sendLocalBroadcast(broadcastIntent);
      }
    };

    Map<String, String> paramsMap = new HashMap<String, String>();
    String deviceKey = DeviceIdProvider.getDeviceId();
    paramsMap.put("devicekey", deviceKey);
    String type = "1" ;
    paramsMap.put(tokenTypeKey, type);
    paramsMap.put(tokenKey, token);
    // doRequest keeps newRequest and paramsMap, so retryWithServerPubkey can resend this exact
    // map.
    doRequest(newRequest, paramsMap);
  }
}

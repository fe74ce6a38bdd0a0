/*
 * Uploads an auth code to the activation endpoint, either one read from an SMS (autofill) or one
 * typed by the user. The phone, country, region and device key come from the saved SMS observer
 * config and fall back to empty strings when there is none. Before the request it broadcasts a
 * "refreshui" intent with stage 1. After the response it broadcasts stage 2 carrying the mapped
 * state, the server code and the wait time. The states are 0 for success, 2003 for codes 507, 508
 * and 516, 2002 for 517, and 2001 for every other code and for request failure. On success,
 * onVerifySuccess completes the login and sends the upload action broadcast with 0.
 */
package com.braranor.cocovoice.httpservice.action;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.httpservice.DefaultHttpRequest;
import com.braranor.cocovoice.httpservice.bean.SMSAuthCodeBean;
import com.braranor.cocovoice.httpservice.bean.SMSAuthcodeObserverConfig;
import com.braranor.cocovoice.httpservice.bean.UploadAuthCodeBean;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.ui.login.activate.RecoverTimerManager;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoStore;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Request uploadauthcode
 * 
 * 
 */
public class UploadAuthCodeAction extends SignupRequestAction {
	private static final String TAG = "h";
	Intent broadcastIntent = new Intent();
	/**
	 * The code and the autofill flag are stored per upload so that both "refreshui" broadcasts
	 * carry them.
	 */
	String authCode;
	boolean autoFill = false;
	
	public UploadAuthCodeAction() {
		broadcastIntent.setAction("action.device.uploadauthcode.broadcast");
	}
	
	public void uploadAuthCode(SMSAuthCodeBean smsAuthCode) throws Exception {
		doUploadAuthCode(smsAuthCode.frommobile, smsAuthCode.authcode, smsAuthCode.autofilltype, smsAuthCode.smscontent, true);
	}
	
	/**
	 * For manual entry, autofill is false, so the autofilltype of -1 is never sent and the server
	 * receives 0.
	 */
	public void uploadManualAuthCode(String authCode) throws Exception {
		doUploadAuthCode("", authCode, -1, "", false);
	}
	
	private void doUploadAuthCode(String frommobile, String authcode, int autofilltype, String smscontent, boolean autofill) throws Exception {
		authCode = authcode;
		autoFill = autofill;
		broadcastRefreshUi();
		DefaultHttpRequest httpRequest = new DefaultHttpRequest() {
			// When retryWithServerPubkey takes over the response, no broadcast is sent.
			@Override
			public void processResult(JSONObject json) {
				super.processResult(json);
				AZusLog.d(TAG, "uploadAuthCodejson = " + json.toString());
				UploadAuthCodeBean bean = new UploadAuthCodeBean(json, getCryptoHelper());
				AZusLog.d(TAG, "uploadAuthCodeBean.toString() = " + bean.toString());
				if (retryWithServerPubkey(bean)) {
					return;
				}
				
				int state = 0;
				long waittime = bean.getWaittime();
				switch (bean.getReturncode()) {
					case 0 :
						state = 0;
						break;
					case 507 :
					case 508 :
					case 516 :
						state = 2003;
						break;
					case 517 :
						state = 2002;
						break;
					default :
						state = 2001;
						break;
				}
				
				if (state == 0) {
					onVerifySuccess(bean);
				}
				broadcastUploadResultWithWait(state, bean.getReturncode(), waittime);
			}
			
			@Override
			public String getUrl() {
				AZusLog.d(TAG, "getUrl = " + uploadAuthcode4ActiveUrl);
				return uploadAuthcode4ActiveUrl;
			}
			
			@Override
			public void processFailed(AsyncHttpRequestBase.EFailType type, int resultCode, String errMsg, JSONObject json) {
				// Failure is reported twice: as 2001 on the upload action, and as a stage-2
				// refresh with state 2001, the failure code and a wait time of -1.
				AZusLog.d(TAG, "UploadAuthCodeAction processFailed resultCode = " + resultCode + ", errMsg = " + errMsg);
				broadcastIntent.putExtra("action.device.uploadauthcode.broadcast", 2001);
				LocalBroadcastHelper.sendLocalBroadcast(broadcastIntent);
				broadcastUploadResult(2001, resultCode);
			}
			
			@Override
			public void processFinish() {
			}
		};
		
		SMSAuthcodeObserverConfig config = ActivateInfoStore.getSmsObserverConfig();
		String phone = "";
		String coutrycode = "";
		String deviceKey = "";
		String regionCode = "";
		// Without a saved config, every identity field is sent as an empty string.
		if (config != null) {
			phone = config.getPhone();
			coutrycode = config.getCoutrycode();
			deviceKey = config.getDeviceKey();
			regionCode = config.getRegioncode();
		}
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("countrycode", coutrycode);
		paramMap.put("regioncode", regionCode);
		paramMap.put("phone", phone);
		paramMap.put("authcode", authcode);
		paramMap.put("autofilltype", String.valueOf(autofill ? autofilltype : 0));
		paramMap.put("devicekey", deviceKey);
		
		// Unlike SendAuthCodeAction, an exception from doRequest propagates to the caller.
		doRequest(httpRequest, paramMap);
	}
	
	private void broadcastRefreshUi() {
		Intent broadcast = new Intent();
		broadcast.setAction("refreshui");
		broadcast.putExtra("extra_authcode", authCode);
		broadcast.putExtra("extra_autofill", autoFill);
		broadcast.putExtra("refreshui", 1);
		LocalBroadcastHelper.sendLocalBroadcast(broadcast);
	}
	
	/**
	 * Passes -1 as the wait time, because a failed request carries no wait time.
	 */
	private void broadcastUploadResult(int state, int retcode) {
		broadcastUploadResultWithWait(state, retcode, -1);
	}
	
	private void broadcastUploadResultWithWait(int state, int retcode, long waittime) {
		Intent broadcast = new Intent();
		broadcast.setAction("refreshui");
		broadcast.putExtra("extra_authcode", authCode);
		broadcast.putExtra("extra_autofill", autoFill);
		broadcast.putExtra("return_code", state);
		broadcast.putExtra("err_code", retcode);
		broadcast.putExtra("extra_waittime", waittime);
		broadcast.putExtra("refreshui", 2);
		LocalBroadcastHelper.sendLocalBroadcast(broadcast);
	}
	
	/**
	 * 用户验证码验证成功后调用
	 */
	public void onVerifySuccess(UploadAuthCodeBean bean) {
		
		// With no current user, the login uses the response. Timers and activation info are
		// cleared only when the login succeeds, and a completion hint is shown if the app is in
		// the background or hidden. If a user already exists, only the recover timer is cancelled.
		// The result broadcast with 0 is sent in every branch, including a failed login.
		if (LoginedUserManager.getCurrentUser() == null) {
			boolean isInitSuccess = SessionManager.getInstance().login(bean);
			if (isInitSuccess) { // 初始化成功再清除timer和数据
				AZusLog.d(TAG, "dealVerifySuccess-- initLoginUser");
				if (!AppUtils.isAppInForeground() || AppUtils.isAppHidden()) {
					AZusLog.d(TAG, "backgroundshow activate complete");
					ActivateNavigator.startCompleteHint(new Intent("action_verifyphone_compelte"));
				}
				ActivateNavigator.stopActivateTimers();
				ActivateInfoStore.clearActivateInfo();
			}
		} else {
			// 用户已经初始化成功
			AZusLog.d(TAG, "dealVerifySuccess-- currentuser is inited, no need dealVerifySuccess again");
			RecoverTimerManager.getInstance().cancel();
		}
		sendBroadcastResult(0);
	}
	
	/**
	 * Reuses the shared intent, so the result is sent on the upload action.
	 */
	private void sendBroadcastResult(int result) {
		broadcastIntent.putExtra("action.device.uploadauthcode.broadcast", result);
		LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(broadcastIntent);
	}
}

/*
 * Sends the saved activation info to the send-authcode endpoint and reports the outcome as a local
 * broadcast. The state is stored under the action name as an extra key. The states are 10001 when
 * the server returns 0, 10002 for return code 512, and 10004 for missing info, a request
 * exception, a failed request or any other code, with err_code added where a code is known. On
 * success, handleSendResult either cancels the recover timer or starts listening for the SMS and
 * saves the observer config that the upload action later reads. After the request is issued and
 * whatever its outcome, a non-empty phone is pushed into the client info and used to resync.
 */
package com.braranor.cocovoice.httpservice.action;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ServiceMappingManager;
import com.obrilia.android.tcplogin.MobRpcJNet;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.httpservice.DefaultHttpRequest;
import com.braranor.cocovoice.httpservice.bean.SMSAuthcodeObserverConfig;
import com.braranor.cocovoice.httpservice.bean.SendAuthcodeBean;
import com.braranor.cocovoice.service.BackgroundService;
import com.braranor.cocovoice.ui.login.activate.RecoverTimerManager;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfo;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoManager;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoStore;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Request sendauthcode
 * 
 * 
 */
public class SendAuthCodeAction extends SignupRequestAction {
	private static final String TAG = "g";
	/**
	 * Set by sendAuthCode and read later by the response callback.
	 */
	ActivateInfo verifyInfo;
	/**
	 * A single intent is shared by every broadcast of this instance. Its action is set once in the
	 * constructor, and each outcome adds its extras to it.
	 */
	Intent broadcastIntent = new Intent();
	
	public SendAuthCodeAction() {
		broadcastIntent.setAction("action.device.sendauthcode.broadcast");
		
	}
	
	public void sendAuthCode() {
		verifyInfo = ActivateInfoStore.getActivateInfo();
		if (verifyInfo == null) {
			AZusLog.d(TAG, "VerifyPhoneInfo empty");
			broadcastIntent.putExtra("action.device.sendauthcode.broadcast", 10004);
			LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(broadcastIntent);
			return;
		}
		
		DefaultHttpRequest httpRequest = new DefaultHttpRequest() {
			// When retryWithServerPubkey takes over the response, this pass sends no broadcast.
			@Override
			public void processResult(JSONObject json) {
				super.processResult(json);
				SendAuthcodeBean bean = new SendAuthcodeBean(json, getCryptoHelper());
				AZusLog.d(TAG, bean.toString());
				if (retryWithServerPubkey(bean)) {
					return;
				}
				
				int state = 10001;
				switch (bean.getReturncode()) {
					case 0 :
						handleSendResult(verifyInfo, bean);
						state = 10001;
						broadcastIntent.putExtra("action.device.sendauthcode.broadcast", state);
						break;
					// For code 512 the activation info is saved again after the manager has
					// processed it.
					case 512 :
						broadcastIntent.putExtra("action.device.sendauthcode.broadcast", 10002);
						ActivateInfoManager.getInstance().handleSendAuthcodeResult(verifyInfo, bean);
						ActivateInfoStore.saveActivateInfo(verifyInfo);
						break;
					default :
						state = 10004;
						broadcastIntent.putExtra("err_code", bean.getReturncode());
						broadcastIntent.putExtra("action.device.sendauthcode.broadcast", state);
						break;
				}
				
				LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(broadcastIntent);
				return;
			}
			
			@Override
			public String getUrl() {
				AZusLog.e(TAG, sendAuthcodeUrl);
				return sendAuthcodeUrl;
			}
			
			@Override
			public void processFailed(AsyncHttpRequestBase.EFailType type, int resultCode, String errMsg, JSONObject json) {
				super.processFailed(type, resultCode, errMsg, json);
				AZusLog.d(TAG, " processFailed resultCode = " + resultCode + ", errMsg = " + errMsg);
				broadcastIntent.putExtra("err_code", resultCode);
				broadcastIntent.putExtra("action.device.sendauthcode.broadcast", 10004);
				LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(broadcastIntent);
			}
		};
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sessionid", verifyInfo.getSessionid());
		paramMap.put("countrycode", verifyInfo.getCoutrycode());
		paramMap.put("regioncode", verifyInfo.getRegioncode());
		paramMap.put("phone", verifyInfo.getPhone());
		paramMap.put("sendtype", "" + verifyInfo.getSendtype());
		paramMap.put("attemptcount", String.valueOf(verifyInfo.getAttemptcount()));
		paramMap.put("sentmobilelist", ActivateInfoStore.getSentMobiles());
		paramMap.put("supportsendsms", String.valueOf(verifyInfo.isSupportsendsms()));
		paramMap.put("hasvalidatephone", String.valueOf(verifyInfo.isHasvalidatephone()));
		paramMap.put("devicekey", verifyInfo.getDeviceKey());
		
		
		// A failure to issue the request is reported as 10004 and does not stop the phone update
		// below.
		try {
			doRequest(httpRequest, paramMap);
		} catch (Exception e) {
			AZusLog.e(TAG, e);
			broadcastIntent.putExtra("action.device.sendauthcode.broadcast", 10004);
			LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(broadcastIntent);
		}
		// Runs right after doRequest returns or throws, so it does not depend on the server's
		// answer.
		if (!TextUtils.isEmpty(verifyInfo.getPhone())) {
			ServiceMappingManager.getSingleton().updateClientInfo(BabaApplication.getVersionName(), verifyInfo.getPhone(), null, null, null);
			MobRpcJNet.sharedInstance().reSyncAllotWithUid(verifyInfo.getPhone());	
		}
	}
	
	/**
	 * When the manager reports that the result is handled, only the recover timer is cancelled.
	 * Otherwise the current time is stored as the start of the auth-status loop and the observer
	 * config is built from the info. The SMS listener is started for the config's duration in
	 * seconds: the cast happens before the division, so 120000 ms gives 120. The config is saved
	 * even when the background service is not running.
	 */
	private void handleSendResult(ActivateInfo info, SendAuthcodeBean bean) {
		if (ActivateInfoManager.getInstance().handleSendAuthcodeResult(info, bean)) {
			RecoverTimerManager.getInstance().cancel();
		} else {
			// 1、启动smsreceiver
			// 2、超时后退出smsreceiver
			long timeSpan = System.currentTimeMillis();
			info.setLoopCheckAuthStatusStartTimestamp(timeSpan);
			ActivateInfoStore.saveActivateInfo(info);
			SMSAuthcodeObserverConfig config = new SMSAuthcodeObserverConfig(timeSpan, info.getPhone(), info.getCoutrycode(), info.getSessionid(), info.getDeviceKey(), info.getRegioncode());
			
			if (BackgroundService.getInstance() != null) {
				BackgroundService.getInstance().startSmsListener((int)config.getContinuedMillsecondTime()/1000);
			}
			
			ActivateInfoStore.saveSmsObserverConfig(config);
		}
	}
	
}

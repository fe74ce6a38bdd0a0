/*
 * Requests version and update data from checkversion and stores the answer in AppUpdateManager,
 * then broadcasts the end of the check with code 801. Calls within 1000 ms of the previous
 * accepted call are ignored; the timestamp is static, so this holds across instances. A failure
 * posts another checkVersion call 1500 ms later while the static counter retryCount2 is below 11.
 * That counter rises on every request sent, not only on retries. The uid parameter is included
 * only for a logged-in user with a positive id.
 */
package com.braranor.cocovoice.httpservice.action;

import android.content.Intent;
import android.os.Handler;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.DefaultHttpRequest;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.SimUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Path: user/signup2/checkversion.json 请求参数： uid 用户id version 版本 language 语言 countrycode 国家代码 devicetype 设备类型
 * supportsendsms 是否支持发送短信
 */
public class CheckVersionAction extends SignupRequestAction {

	/**
	 * Counts every sent request, first tries included. With no other changes, the 11th send leaves
	 * it at 11, and after that failures stop scheduling retries.
	 */
	public static int retryCount2 = 0;
	private final static String TAG = "e";
	/**
	 * Static, so all instances share one throttle. It starts at -1 so the first call always
	 * passes.
	 */
	private static long lastRequestTime = -1;
	private final static long MIN_INTERVAL_THRESHOLD = 1000; // 1s

	public void checkVersion() throws Exception {
		long currentTime = System.currentTimeMillis();
		// Example: a call 400 ms after the previous accepted one returns silently, with no request
		// and no broadcast. Retries come 1500 ms apart and always pass.
		if (lastRequestTime > 0 && (currentTime - lastRequestTime) < MIN_INTERVAL_THRESHOLD) {
			return;
		}

		lastRequestTime = currentTime;
		DefaultHttpRequest newRequest = new DefaultHttpRequest() {

			@Override
			public void processResult(JSONObject j) {
				super.processResult(j);

				CheckVersionBean checkVersionBean = new CheckVersionBean(j, getCryptoHelper());// 检测版本升级

				AZusLog.d(TAG, "-------checkversion result------- = " + checkVersionBean);

				if (retryWithServerPubkey(checkVersionBean)) {
					AZusLog.d(TAG, " checkversion retryForInvalidRsaPubkey");
					return;
				}

				// The bean is stored first, then onReset and saveApkUrl run, and only after that
				// do listeners hear 801.
				AppUpdateManager.getInstance().setCheckVersionBean(checkVersionBean);
				AppUpdateManager.getInstance().onReset();
				AppUpdateManager.getInstance().saveApkUrl();
				LocalBroadcastHelper.sendBroadcastWithExtra(new Intent("action_checkversion_end"), "action_checkversion_errcode", 801);
			}

			@Override
			public void processFinish() {
			}

			@Override
			public String getUrl() {
				AZusLog.d(TAG, "---------checkversion url---------- = " + checkVersionUrl);
				return checkVersionUrl;
			}

			@Override
			public void processFailed(AsyncHttpRequestBase.EFailType type, int resultCode, String errMsg, JSONObject volleyError) {
				AZusLog.d(TAG, "--------checkversion failed resultCode---------- = " + resultCode);

				if (retryCount2 < 11) {
					// new Handler() posts to the Looper of the thread running this callback.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {

							try {
								// The whole method runs again, so parameters are rebuilt and the
								// throttle and counter apply once more.
								checkVersion();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 1500);
				}

			}

		};

		LanguageManager languageManager = LanguageManager.getInstance();
		String language = languageManager.getCurrentLanguage();
		String version=BabaApplication.getVersionName();
		// Stays empty when no user is logged in. The countrycode key is always sent.
		String countryCode = "";
		CurrentUser user=LoginedUserManager.getCurrentUser();
		long userId=0;
		if(user!=null){
			countryCode=user.getCountry();
			userId=user.getUserId();
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		// No uid key at all is sent for a logged-out user or an id of 0.
		if(userId>0)
		paramsMap.put("uid", userId+"");
		paramsMap.put("version", version);
		paramsMap.put(countryCodeKey, countryCode);
		paramsMap.put("language", language);
		paramsMap.put("devicetype", "1");
		boolean canSendRealSMS = SimUtil.isSimNormalState();
		paramsMap.put(supportSendSmsKey, String.valueOf(canSendRealSMS));

		++retryCount2;
		doRequest(newRequest, paramsMap);
		AZusLog.d(TAG, "--------checkversion request--------");
	}

}

/*
 * Routes the user through phone activation and the screens after it, and brings activation timers
 * back after a restart. Routing reads the saved ActivateInfo to choose between manual number entry
 * and code entry, and reads the current user and settings to choose the screen after login. The
 * continue methods turn stored stop timestamps into remaining seconds for ActivateTimerManager and
 * the background SMS listener. When the recover timer ends, dealCountDownTimerFinish either
 * resends the auth code or raises the retry hint through LoginCompleteHintBaseActivity's action.
 * Every method is static, and the class keeps no state beyond its log tag.
 */
package com.braranor.cocovoice.ui.login.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.action.SendAuthCodeAction;
import com.braranor.cocovoice.httpservice.bean.SMSAuthcodeObserverConfig;
import com.braranor.cocovoice.service.BackgroundService;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputCodeActivity;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputNumActivity;
import com.braranor.cocovoice.ui.login.CocoActivateManuaStartActivity;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;
import com.braranor.cocovoice.ui.login.LoginCompleteHintBaseActivity;
import com.braranor.cocovoice.ui.login.LoginCompleteHintInHomeActivity;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateDataHelper;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfo;
import com.braranor.cocovoice.utils.HelperFunc;

public class ActivateHelper {
	private static final String TAG = ActivateHelper.class.getSimpleName();
	
	/**
	 * Opens code entry only when saved info has a non-empty formatted number and an auth code was
	 * sent; otherwise it opens number entry. Either way the caller's source code travels in
	 * extra_from.
	 */
	public static void enterManualActivate(Context context, int from){
		Intent intent = new Intent();
		intent.putExtra("extra_from", from);
		
		ActivateInfo info = ActivateDataHelper.getActivateInfo();
		boolean isVerifyStart = false;
		if(info != null && !TextUtils.isEmpty(info.getFormatmobile()) && info.hasSendAuthcode()){
			isVerifyStart = true;
		}
		/**try Manual InputCode**/
		if(isVerifyStart){
			startManualInputCodeActivity(context, intent);
		} else{/**Start Manual InputNum**/
			startManualInputNumActivity(context, intent);
		}
	}
	
	public static void enterActivate(Context context, int from){
		Intent intent = new Intent();
		intent.putExtra("extra_from", from);
		intent.setClass(context, CocoActivateStartActivity.class);
		context.startActivity(intent);
	}

	private static void startManualInputNumActivity(Context context, Intent intent) {
		intent.setClass(context, CocoActivateManuaInputNumActivity.class);
		context.startActivity(intent);
	}

	
	private static void startManualInputCodeActivity(Context context, Intent intent) {
		intent.setClass(context, CocoActivateManuaInputCodeActivity.class);
		context.startActivity(intent);
	}

	
	
	public static void enterManualActivateStart(Context context){
		Intent intent = new Intent(context, CocoActivateManuaStartActivity.class);
		context.startActivity(intent);
	}
	
	public static boolean isManuaInputCodeforeground(){
		return HelperFunc.isActivityForeground(CocoActivateManuaInputCodeActivity.class.getName());
	}

	public static void continueActivateIfNeed() {
		AZusLog.d(TAG, "continueActivateIfNeed");
		// Any exception while reading or restoring is only logged and never reaches the caller.
		try {
			long now =  System.currentTimeMillis();
			ActivateInfo smsInfo = ActivateDataHelper.getActivateInfo();
			if (smsInfo != null) {
				// Time left until the retry window ends; for example, a stop stamp 45,500 ms ahead
				// gives 45500/1000 = 45 seconds after truncation, and a stamp already past starts
				// no timer.
				long leaveTime = smsInfo.getRetryStopTimeStamp() - now;
				long leaveLoopCheckTime = smsInfo.getLoopCheckAuthStatusStopTimestamp() - now;
				AZusLog.d(TAG, "leaveTryAgainTime: " + leaveTime+"\n' leaveLoopCheckTime: "+leaveLoopCheckTime);
				if(leaveTime > 0){
					ActivateTimerManager.getInstance().startRecoverTimer((int) (leaveTime/1000));
				}
			} else {
				AZusLog.d(TAG, " VerifyPhoneInfo is null");
			}
		} catch (Exception e) {
			AZusLog.e(TAG,e);
		}
		
	}
	
	public static void continueSMSListenerIfNeed() {
		AZusLog.d(TAG, "continueSMSListenerIfNeed");
		long now =  System.currentTimeMillis();
		SMSAuthcodeObserverConfig config = ActivateDataHelper.getSMSAuthcodeObserverConfig();
		if(config != null){
			// Uses the same milliseconds-to-seconds conversion as continueActivateIfNeed, but
			// without a try/catch, so exceptions propagate.
			long leaveTime = config.getStopTimestamp() - now;
			if(leaveTime > 0){
				BackgroundService.getInstance().startSmsListener((int) (leaveTime/1000));
			}
		}
	}
	
	/**
	 * Stops both the retry timer and the SMS listener, and deletes the stored listener config.
	 */
	public static void cancelActivate(){
		ActivateTimerManager.getInstance().stopRecoverTimer();
		BackgroundService.getInstance().stopSmsListener();
		ActivateDataHelper.removeSMSAuthcodeObserverConfig();
	}
	
	/**
	 * Called from RecoverTimer.onFinish. Automatic activation resends the code, manual activation
	 * may show the retry hint, and missing info does nothing.
	 */
	public static void dealCountDownTimerFinish(){
		ActivateInfo info = ActivateDataHelper.getActivateInfo();
		if(info != null){
			if(info.isAutoActivate()){
				SendAuthCodeAction action = new SendAuthCodeAction();
				action.sendAuthCode();
			}else if(info.isManualActivate()){
				ReminderTryagain();
			}
		}
	}
	

	public static void ReminderTryagain(){
		AZusLog.d(TAG, "ReminderTryagain");
		// The hint is skipped only when the screen is on and the code-entry screen is already in
		// the foreground.
		if(!HelperFunc.isScreenOn() || !isManuaInputCodeforeground()){
		    startLoginCompleteHintActivity(new Intent(LoginCompleteHintBaseActivity.ACTION_REMINDER_TRY_VERIFYPHONE));
		}
	}

	public static boolean isNeedReminderPhoneVerified() {
		return SettingHelper.getSetting("need_reminder_phone_verified", false);
	}
	
	public static void startLoginCompleteHintActivity(Intent hintIntent){
    	// setFlags replaces any flags already on the intent with NEW_TASK alone, which a start
    	// from the application context, not from an activity, requires.
    	hintIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	hintIntent.setClass(BabaApplication.getAppContext(), LoginCompleteHintInHomeActivity.class);
        BabaApplication.getAppContext().startActivity(hintIntent);
    }
	
	/**
	 * 判断进入序列：Name > 设置向导 > 广告页面 > main
	 * @return True：进入了Name或设置向导页面
	 */
	public static boolean checkStart(final Activity context,boolean activate){
		boolean bStatus = true;		
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		// A null user skips the name check and falls through to the later steps. The method
		// returns true only from the name-setup and welcome branches.
		if(user != null && TextUtils.isEmpty(user.getNickName())){
			LoginUtils.startActivatedSetupName(context);
		}else if(!SettingHelper.getActivateWelcomeShowed()){
			LoginUtils.startActivatedWelcome(context);
		}else if(activate){
			LoginUtils.gotoContactTab(context);	
			bStatus = false;
		}else{
			SettingHelper.setAdsCheckTime("ads.app.start");
			// Ad type 1 tries the launch ad first and opens the main screen only if the ad did not
			// start. Any other type opens the main screen first, then posts the ad attempt to the
			// main handler.
			if (LaunchAdsManager.getInstance().getAdType() == 1) {
				boolean ok = LaunchAdsManager.getInstance().startLaunchAdIfReady(context, true, true,false);
				if (!ok) {
					LoginUtils.startMainIntent(context, SettingHelper.getMaintabIndex());
				}
				bStatus = false;
			} else {
				LoginUtils.startMainIntent(context, SettingHelper.getMaintabIndex());
				BabaApplication.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						LaunchAdsManager.getInstance().startLaunchAdIfReady(context, true, true,false);
					}
				});
				bStatus = false;
			}
		}
		return bStatus;	
	}
	
	/**
	 * 验证是否完成
	 */
	public static boolean isActivatePageComplated(){
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
	
		// A null user counts as incomplete here, even though checkStart lets it pass the name
		// step.
		if (user == null || TextUtils.isEmpty(user.getNickName())) {
			return false;
		} else if (!SettingHelper.getActivateWelcomeShowed()){
	        return false;
		}else{
			return true;
		} 
	}
}

/*
 * Provides static entry points that start the activation and post-login screens, and that restart
 * or stop the activation timers from state saved in ActivateInfoStore. openActivate picks the
 * code-entry or number-entry screen from the saved ActivateInfo. continueActivateIfNeed and
 * continueSmsListenerIfNeed rebuild the retry countdown and the SMS listener from stored stop
 * timestamps, and stopActivateTimers tears both down. When the RecoverTimerManager countdown
 * finishes it calls resumeActivate, which either resends the auth code or brings up the try-again
 * reminder. routeAfterLogin and isLoginComplete share the same nickname and welcome checks.
 */
package com.braranor.cocovoice.ui.login.activate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.action.SendAuthCodeAction;
import com.braranor.cocovoice.httpservice.bean.SMSAuthcodeObserverConfig;
import com.braranor.cocovoice.service.BackgroundService;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputCodeActivity;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputNumActivity;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;
import com.braranor.cocovoice.ui.login.LoginCompleteHintInHomeActivity;
import com.braranor.cocovoice.ui.login.VerifyPhoneStartActivity;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfo;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoStore;
import com.braranor.cocovoice.utils.AppUtils;

public class ActivateNavigator {
	private static final String TAG = "a";
	
	
	/**
	 * from reaches the started screen as the "extra_from" extra. The code screen opens only when
	 * saved info exists, has a non-empty formatted number and records that an auth code was sent;
	 * otherwise the number screen opens.
	 */
	public static void openActivate(Context context, int from) {
		Intent intent = new Intent();
		intent.putExtra("extra_from", from);

		ActivateInfo verifyPhoneInfo = ActivateInfoStore.getActivateInfo();
		
		if (verifyPhoneInfo != null && !TextUtils.isEmpty(verifyPhoneInfo.getFormatmobile())
				 && verifyPhoneInfo.hasSendAuthcode()) {
			openManualCode(context, intent);
		} else {
			openManualNumber(context, intent);
		}

	}
	/**
	 * Opens the start screen directly, without consulting the saved activation info.
	 */
	public static void openActivateStart(Context context, int from) {
		Intent intent = new Intent();
		intent.putExtra("extra_from", from);
		intent.setClass(context, CocoActivateStartActivity.class);
		context.startActivity(intent);
	}


	private static void openManualNumber(Context context, Intent intent) {
		intent.setClass(context, CocoActivateManuaInputNumActivity.class);
		context.startActivity(intent);
	}
	private static void openManualCode(Context context, Intent intent) {
		intent.setClass(context, CocoActivateManuaInputCodeActivity.class);
		context.startActivity(intent);
	}
 
	
	public static void openLoginActivity(Context context) {
		Intent intent = new Intent(context, VerifyPhoneStartActivity.class);
		context.startActivity(intent);

	}
	
	/**
	 * True when the code-entry activity is the top activity according to AppUtils.isTopActivity;
	 * showReminderTryAgain uses it to avoid opening the reminder over that screen.
	 */
	public static boolean isManualCodeShowing() {
		return AppUtils.isTopActivity(CocoActivateManuaInputCodeActivity.class.getName());
	}
	
	/**
	 * Restarts the retry countdown from the saved retry stop timestamp, truncating the remaining
	 * milliseconds to whole seconds. For example, 4999 ms left gives a 4-second timer, while 999
	 * ms gives 0, for which startRecoverTimer cancels any running timer and starts none. A stop
	 * time already passed starts nothing, and the loop-check time is only logged. Exceptions are
	 * caught and logged, so they do not reach the caller.
	 */
	public static void continueActivateIfNeed() {

		AZusLog.d(TAG, "continueActivateIfNeed");		

		try {
			long now = System.currentTimeMillis();
			ActivateInfo info = ActivateInfoStore.getActivateInfo();
			if (info != null) {
				long leaveTryAgainTime = info.getRetryStopTimeStamp() - now;
				long leaveLoopCheckTime = info.getLoopCheckAuthStatusStopTimestamp() - now;
				AZusLog.d(TAG, "leaveTryAgainTime: " + leaveTryAgainTime + "\n' leaveLoopCheckTime: " + leaveLoopCheckTime);
				if (leaveTryAgainTime > 0) {
					int seconds = (int) (leaveTryAgainTime / 1000);
					RecoverTimerManager.getInstance().startRecoverTimer(seconds);
				}
			} else {
				AZusLog.d(TAG, " VerifyPhoneInfo is null");			
			}			

		}catch(Exception e) {
			AZusLog.e(TAG, e);
		}

	}
	
	/**
	 * Resumes the SMS listener for the time left before the stored stop timestamp, truncated to
	 * whole seconds. Nothing happens if the config is missing, the time has passed or
	 * BackgroundService has no instance.
	 */
	public static void continueSmsListenerIfNeed() {
		AZusLog.d(TAG, "continueSMSListenerIfNeed");
		long now = System.currentTimeMillis();
		SMSAuthcodeObserverConfig config = ActivateInfoStore.getSmsObserverConfig();
		if (config != null) {
			long leaveTime = config.getStopTimestamp() - now;
			if (leaveTime > 0 && BackgroundService.getInstance()!= null) {
				BackgroundService.getInstance().startSmsListener((int)(leaveTime / 1000));
			}
		}
	}
	
	public static void stopActivateTimers() {
		RecoverTimerManager.getInstance().cancel();
		
		if (BackgroundService.getInstance() != null) {
			BackgroundService.getInstance().stopSmsListener();
		}
		// Removing the stored config keeps a later continueSmsListenerIfNeed from restarting the
		// listener from the old stop timestamp.
		ActivateInfoStore.removeSmsObserverConfig();
		
	}
	
	
	/**
	 * Called when the retry countdown finishes. Auto activation resends the auth code and manual
	 * activation shows the try-again reminder; missing info or any other state does nothing.
	 */
	public static void resumeActivate() {
		
		ActivateInfo info = ActivateInfoStore.getActivateInfo();
		if (info == null) {
			return ;
		}
		
		if (info.isAutoActivate()) {
			new SendAuthCodeAction().sendAuthCode();
		} else if (info.isManualActivate()) {
			showReminderTryAgain();
		}
		
	}
	
	
	
	/**
	 * The reminder opens when the app is in the background, or when it is in the foreground but
	 * the code-entry screen is not on top; otherwise nothing opens.
	 */
	public static void showReminderTryAgain() {
		AZusLog.d(TAG, "ReminderTryagain");
		if (!AppUtils.isAppInForeground()) {			
			Intent intent = new Intent("action_verifyphone_reminder_back_try");
			startCompleteHint(intent);
		} else if (!ActivateNavigator.isManualCodeShowing()) {
			Intent intent = new Intent("action_verifyphone_reminder_back_try");
			startCompleteHint(intent);			
		}
	}
	
	public static void startCompleteHint(Intent intent) {
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context, which has no task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(BabaApplication.getAppContext(), LoginCompleteHintInHomeActivity.class);		
		BabaApplication.getAppContext().startActivity(intent);
	}

	
	/**
	 * Returns true when it sends the user to name setup (a current user with an empty nickname) or
	 * to the welcome screen (welcome not yet shown), and false once it routes to the main or
	 * favourite tab. A null current user skips the nickname check and goes straight to the welcome
	 * check. With getFavoriteFriends the favourite tab opens and no launch ad is tried.
	 */
	public static boolean routeAfterLogin(final Activity activity, boolean getFavoriteFriends) {

		boolean loginComplete=true;


		CurrentUser currentUser = LoginedUserManager.getCurrentUser();
		if (currentUser != null && TextUtils.isEmpty(currentUser.getNickName())) {
			PhoneLoginUtils.startActivatedSetupName(activity);
		} else if (!UserPrefs.isWelcomeShowed()) {
			PhoneLoginUtils.startActivatedWelcome(activity);
		} else {
			if (getFavoriteFriends) {
				PhoneLoginUtils.startMainTabFavourite(activity);
			} else {
				UserPrefs.setAdsCheckTime("ads.app.start");

				// For ad type 1 the launch ad is tried first, and the main tab opens only if the
				// ad was not started. For other types the main tab opens at once and the ad
				// attempt is posted to the main handler, so it runs after the current message.
				if(LaunchAdsManager.getInstance().getAdType() == 1) {
					if(!LaunchAdsManager.getInstance().startLaunchAdIfReady(activity, true, true, false)) {
						PhoneLoginUtils.startMainTab(activity, UserPrefs.getLastTabIndex());
					}
				} else {
					PhoneLoginUtils.startMainTab(activity, UserPrefs.getLastTabIndex());
					BabaApplication.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							LaunchAdsManager.getInstance().startLaunchAdIfReady(activity, true, true, false);
						}
					});
				}

			}
			
			loginComplete=false;				
		}

		
		return loginComplete;
	}
	
	/**
	 * True only when a current user exists with a non-empty nickname and the welcome screen was
	 * shown. A null user counts as incomplete here, although routeAfterLogin would then skip name
	 * setup.
	 */
	public static boolean isLoginComplete(){
		boolean loginComplete = true;
		
		CurrentUser currentUser = LoginedUserManager.getCurrentUser();
		if (currentUser != null 
				&& !TextUtils.isEmpty(currentUser.getNickName())
			    && UserPrefs.isWelcomeShowed()) {
			loginComplete=true;
		
		}else{
			loginComplete=false;	
		}
		return loginComplete;
	}
	
}

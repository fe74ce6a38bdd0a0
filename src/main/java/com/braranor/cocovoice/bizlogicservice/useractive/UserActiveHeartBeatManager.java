/*
 * Keeps one app-wide heartbeat timer whose onTick uploads the logged-in user's status as
 * STATUS_ONLINE. startUpdateStatus creates and starts the timer only when none exists and a user
 * is logged in, so repeated calls do not stack timers. cancelTimer and recycle stop the timer and
 * clear the static field so that a later start can build a fresh one. The timer field is static
 * and is shared by every caller through the singleton.
 */
package com.braranor.cocovoice.bizlogicservice.useractive;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.utils.sms.CountDownTimer;

public class UserActiveHeartBeatManager {
	private static final String TAG = UserActiveHeartBeatManager.class.getSimpleName();
	public static final Long MILLISINFUTURE = Long.MAX_VALUE;
	/**
	 * Tick interval handed to every timer this class creates: 60*1000 = 60000 ms, one minute.
	 */
	public static final Long COUNTDOWNINTERVAL = 60*1000L;
	private static UserActiveHeartBeatManager instance = null;
	private static HeartBeatTimer timer;
	
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized UserActiveHeartBeatManager getInstance() {
		if (null == instance) {
			instance = new UserActiveHeartBeatManager();
		}
		return instance;
	}
	
	private UserActiveHeartBeatManager(){
	}
	
	public void startUpdateStatus(long millisinfuture) {
		if (timer == null && LoginedUserMgr.getCurrentLoginedUser() != null) {
			timer = new HeartBeatTimer(millisinfuture, COUNTDOWNINTERVAL);
			timer.start();
			AZusLog.d(TAG, "statrt update status timer");
		}
	}
	
	public void recycle(){
		cancelTimer();
		timer = null;
	}
	
	public void  cancelTimer(){
		if (timer != null) {
			timer.cancel();
			timer = null;
			AZusLog.d(TAG, "cancel timer");
		}
	}
	
	class HeartBeatTimer extends CountDownTimer {
		private HeartBeatTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			AZusLog.i(TAG, "HeartBeatTimer on tick-- " + millisUntilFinished);			
			UserActiveHelper.uploadActiveStatus(UserActiveModel.STATUS_ONLINE);
		}
		
		@Override
		public void onFinish() {
		}
		
		@Override
		public void onCancel() {
		}
	}
	
}

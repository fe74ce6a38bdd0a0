/*
 * Shows one blocking alert over the lock screen during phone verification, chosen by the intent
 * action when the activity is created or gets a new intent. Each of the three handled actions
 * builds a non-cancelable dialog that closes only through OK, which hands off to ActivateHelper
 * and finishes the activity. The dialog field holds at most one dialog, because each show method
 * dismisses the previous one first. A screen wake lock is held while the activity is in the
 * foreground and released two seconds after it pauses, through the shared handler.
 */
package com.braranor.cocovoice.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.ui.login.helper.ActivateHelper;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;

public class LoginCompleteHintBaseActivity extends Activity{

    public static final String TAG = LoginCompleteHintBaseActivity.class.getSimpleName();
    
    public static final String ACTION_LOGIN_NO_RECEIVE_SMS_CODE = "action_login_no_receive_sms_code";
    
    public static final String ACTION_REST_PASSWORD = "action_rest_password";
    public static final String ACTION_REGISTER_NOT_COMPLETE = "action_register_not_complete";
    public static final String ACTION_GO_TO_USERINFO = "action_go_to_userinfo";
    
    //验证手机后验证完成
    public static final String ACTION_BINDPHONE_VERIF_COMPLETE = "action_verifyphone_compelte";
    public static final String ACTION_BINDPHONE_REMINDER_CALLME = "action_verifyphone_reminder_callme";
    public static final String ACTION_REMINDER_TRY_VERIFYPHONE = "action_verifyphone_reminder_back_try";
    
    /**
     * Created once and then reused; acquireWakeLock acquires it only when it is not already held,
     * so repeated onResume calls do not stack holds.
     */
    private PowerManager.WakeLock wakeLock;
    private Context context;

    /**
     * The dialog on screen now, or null; a new action replaces it and never stacks a second one on
     * top.
     */
    Dialog dialog;
    
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        getWindow().setBackgroundDrawableResource(R.color.color_50000000);
        // These two flags let the window appear above the keyguard and switch the display on when
        // the activity starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        context = this;
        // The wake lock is acquired here and in onResume and released from onPause, so the screen
        // stays on while the hint is visible.
        acquireWakeLock();
        AZusLog.d(TAG, "onCreate");
        handleIntent(getIntent());
    }
    
    /**
     * Dispatches on the action alone; a null or unknown action shows nothing and leaves any
     * current dialog in place.
     */
    private void handleIntent(Intent intent){
        if(ACTION_BINDPHONE_VERIF_COMPLETE.equals(intent.getAction())){
            AZusLog.d(TAG, "showVerifyphoneComplete");
            showVerifyCompleteDialog(intent);
        } else if(ACTION_BINDPHONE_REMINDER_CALLME.equals(intent.getAction())){
            AZusLog.d(TAG, "showValidatePhoneReminderCallme");
            showCallMeReminderDialog();
        } else if (ACTION_REMINDER_TRY_VERIFYPHONE.equals(intent.getAction())){
            showRetryDialog();
        }
    }
    

    @SuppressLint("InlinedApi")
    private void showRetryDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The dialog is not cancelable and its key listener swallows Back, so OK is the only way
        // to close it.
        dialog = CocoAlertDialog.newBuilder(this).setTitle(R.string.NotificationAlert).setMessage(R.string.baba_activate_verifyagainpush)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // finish() is called at once, and the manual-activation screen
                                // starts 100 ms later from the handler with source code 5 in
                                // extra_from.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivateHelper.enterManualActivate(context, 5);
                                    }
                                }, 100);
                                finish();
                            }
                        }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        }).create();
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AZusLog.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        handleIntent(intent);
    }    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Cancels a release still pending from a recent onPause; for example, a pause followed by
        // a resume within 2000 ms keeps the same hold instead of releasing and acquiring again.
        handler.removeCallbacks(releaseWakeLockRunnable);
        acquireWakeLock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AZusLog.d(TAG, "onPause");
        releaseWakeLock();
    }

    @Override
    protected void onStop() {
        AZusLog.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onRestart() {
    	AZusLog.d(TAG, "onRestart");
        super.onRestart();
    }

    public void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed if need be, and
            // ACQUIRE_CAUSES_WAKEUP turns it on at the moment of acquire.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // The release is deferred by 2 * 1000 ms; onResume removes this runnable, so it fires only
        // if the activity stays paused for the full two seconds.
        handler.postDelayed(releaseWakeLockRunnable, 2 * 1000l);
    }

    private final Runnable releaseWakeLockRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against a lock that was never created or is already released, because
            // releasing an unheld reference-counted wake lock throws.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    @SuppressLint("NewApi")
    private void showVerifyCompleteDialog(Intent intent){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		
		// A null or empty "message" extra falls back to the verified-number string.
		String message = intent.getStringExtra("message");
		if(TextUtils.isEmpty(message)){
			message = context.getString(R.string.inappver_num_verified);
		}
		dialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.NotificationAlert).setMessage(message)
		.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int which) {
		        // With activate set to true, checkStart goes to name setup, the welcome page or
		        // the contacts tab, and never to the ads branch.
		        ActivateHelper.checkStart(LoginCompleteHintBaseActivity.this, true);
		        finish();
		    }

		}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {

		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            return true;
		        }
		        return false;
		    }

		}).create();
		dialog.show();
	}

	private void showCallMeReminderDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = CocoAlertDialog.newBuilder(this).setTitle(R.string.popup_tip).setMessage(R.string.baba_activate_verifyagainpush)
		        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int id) {
		                    	// Starts manual activation at once with source code 4, unlike the
		                    	// retry dialog, which launches with code 5 after a delay.
		                    	ActivateHelper.enterManualActivate(context, 4);
		                        finish();
		                    }
		                }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
		                    @Override
		                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		                        if(keyCode == KeyEvent.KEYCODE_BACK){
		                        	return true;
		                        }
		                        return false;
		                    }
		                }).create();
		dialog.show();
	}
	
    /**
     * Field initializers run at construction, before onCreate, so this handler exists for every
     * lifecycle callback; it binds to the looper of the constructing thread, which is the main
     * thread for an activity.
     */
    private Handler handler = new Handler();
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

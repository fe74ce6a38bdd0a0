/*
 * Shows one alert dialog over the lock screen, with the screen turned on, chosen by the intent
 * action: verification complete, a call-me reminder or a back-and-try reminder. An intent
 * delivered to a running instance through onNewIntent goes through the same dispatch and replaces
 * the open dialog. Each dialog is non-cancelable and swallows the back key, so the only way out is
 * OK, which either routes onward after login or opens the activation screen and then finishes. A
 * screen-dim wake lock is held while the activity is resumed and released through a delayed
 * runnable after pause.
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
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;

public class VerifyPhoneNotifyActivity extends Activity {
	public final static String logTag = "c";

	/**
	 * At most one dialog is kept; each show method dismisses and clears the previous one first.
	 */
	Dialog alertDialog;
	private Context context;
	/**
	 * Runs the delayed activation launch and the delayed wake lock release.
	 */
	private Handler handler = new Handler();

	private PowerManager.WakeLock wakeLock;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		getWindow().setBackgroundDrawableResource(R.color.color_50000000);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		context = this;
		// Held from creation and from each onResume, and released 2 seconds after onPause.
		acquireWakeLock();
		AZusLog.d(logTag, "onCreate");
		Intent intent = getIntent();
		dispatchIntent(intent);

	}

	private void dispatchIntent(Intent intent) {
		// An action matching none of the three leaves the activity with no dialog.
		if ("action_verifyphone_compelte".equals(intent.getAction())) {
			AZusLog.d(logTag, "showVerifyphoneComplete");
			showVerifyCompleteDialog(intent);
		} else if ("action_verifyphone_reminder_callme".equals(intent.getAction())) {
			AZusLog.d(logTag, "showValidatePhoneReminderCallme");
			showCallMeDialog();
		} else if ("action_verifyphone_reminder_back_try".equals(intent.getAction())) {
			showRetryDialog();
		}

	}

	@SuppressLint("InlinedApi")
	private void showRetryDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = AlertDialogBuilder.newBuilder(this).setTitle(R.string.NotificationAlert).setMessage(R.string.baba_activate_verifyagainpush).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// finish runs first and the activation screen opens 100 ms later, passing 5.
				handler.postDelayed(new Runnable() {
					public void run() {
						ActivateNavigator.openActivate(context, 5);
					}
				}, 100);
				finish();
			}
		}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the back key, so together with setCancelable(false) the
				// dialog can only be closed with OK.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		}).create();

		alertDialog.show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		AZusLog.d(logTag, "onNewIntent");
		super.onNewIntent(intent);
		dispatchIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancels a release still pending from onPause, so pausing and resuming within 2 seconds
		// keeps the lock instead of freeing it just after it was re-acquired.
		handler.removeCallbacks(releaseWakeLockRunnable);
		acquireWakeLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AZusLog.d(logTag, "onPause");
		releaseWakeLockDelayed();
	}

	@Override
	protected void onStop() {
		AZusLog.d(logTag, "onStop");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		AZusLog.d(logTag, "onRestart");
		super.onRestart();
	}

	@SuppressWarnings("deprecation")
	public void acquireWakeLock() {
		// Created once and reused; ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
		// acquired.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		}
		// The isHeld check keeps the wake lock's reference count at one, so the single release in
		// the runnable frees it.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public void releaseWakeLockDelayed() {
		handler.postDelayed(releaseWakeLockRunnable, 2000);
	}

	private final Runnable releaseWakeLockRunnable = new Runnable() {
		public void run() {
			// Checking isHeld makes a repeat run, or a run after the lock was already released, do
			// nothing.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	};

	@SuppressLint("NewApi")
	private void showVerifyCompleteDialog(Intent intent) {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		String msg = intent.getStringExtra("message");
		// Falls back to the built-in verified text when the "message" extra is null or empty.
		if (TextUtils.isEmpty(msg)) {
			msg = context.getString(R.string.inappver_num_verified);
		}
		alertDialog = AlertDialogBuilder.newBuilder(context).setTitle(R.string.NotificationAlert).setMessage(msg).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Passes this activity explicitly because inside the listener a bare this refers
				// to the listener.
				ActivateNavigator.routeAfterLogin(VerifyPhoneNotifyActivity.this, true);
				finish();
			}
		}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		}).create();

		alertDialog.show();
	}

	private void showCallMeDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = AlertDialogBuilder.newBuilder(this).setTitle(R.string.popup_tip).setMessage(R.string.baba_activate_verifyagainpush).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the retry dialog, the activation screen opens at once, passing 4, before
				// finishing.
				ActivateNavigator.openActivate(context, 4);
				finish();
			}
		}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		}).create();

		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}

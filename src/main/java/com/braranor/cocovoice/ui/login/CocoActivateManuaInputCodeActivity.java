/*
 * Screen where the user types a four-digit verification code, uploads it, and reacts to local
 * broadcasts that report how the send and upload steps went. Entering exactly four digits calls
 * verifyCode through codeWatcher. Results come back through onLocalBroadcast and go either to
 * handleUploadAuthCodeBroadcast or to refreshUi, which open dialogs or reset the input. A shared
 * RecoverTimerManager drives the retry button through a listener that onCreate registers and
 * onCleanup removes. A separate java.util.Timer counts down the wait dialog. activateInfo is read
 * again from ActivateInfoStore in onCreate, in onStart and on every send result.
 */
package com.braranor.cocovoice.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.httpservice.action.SendAuthCodeAction;
import com.braranor.cocovoice.httpservice.action.UploadAuthCodeAction;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;
import com.braranor.cocovoice.ui.login.activate.RecoverTimerManager;
import com.braranor.cocovoice.ui.login.activate.VerifyStepListener;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfo;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoManager;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoStore;
import com.braranor.cocovoice.uiwidget.ResizeRelativeLayout;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.Gate;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CocoActivateManuaInputCodeActivity extends BaseLoginActivity {
	private static final String TAG = "CocoActivateManuaInputCodeActivity";
	/**
	 * Holds this activity so the anonymous listeners below can use it as a Context.
	 */
	private Activity activity2;
	protected EditText codeInput;
	protected Button tryAgainButton;

	private ActivateInfo activateInfo;
	private VerifyStepListener waitCallback;

	/**
	 * Calls verifyCode only when the whole text is exactly four digits. "1234" triggers it, while
	 * "12a4", "123" and "12345" do not, so an upload starts each time the field changes into a
	 * valid code.
	 */
	private TextWatcher codeWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String code = s.toString();
			if (TextUtils.isDigitsOnly(code) && code.length() == 4) {
				verifyCode(code);
			}
		}
	};

	/**
	 * Leaves the activation flow by starting CocoVoice and finishing this screen.
	 */
	private DialogInterface.OnClickListener goHomeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity2.startActivity(new Intent(activity2, CocoVoice.class));
			finish();
		}
	};

	private Timer countdownTimer = null;
	/**
	 * Countdown value shown in the wait dialog. It stays -1 until a 2002 result in refreshUi sets
	 * it, and countdownTick lowers it by one each second.
	 */
	private long waitTime = -1;
	private Runnable countdownTick = new Runnable() {
		@Override
		public void run() {
			// Runs on the UI thread. Starting from 3, the ticks give 2 (message updated), then 1
			// (updated), then 0, which dismisses the dialog and stops the timer. While the dialog
			// is hidden the value keeps falling, but nothing is updated.
			waitTime--;
			AZusLog.e("jordan", "waittime " + waitTime);
			if (waitTime >= 1) {
				if (dialogHelper.isTimeoutDialogShowing()) {
					dialogHelper.updateTimeoutMessage(buildWaitMessage(waitTime));
				}
			} else {
				dialogHelper.dismissTimeoutDialog();

				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
			}
		}
	};

	/**
	 * Empties the code field and focuses it so the user can enter another code after an error
	 * dialog.
	 */
	private DialogInterface.OnClickListener clearCodeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (codeInput != null) {
				codeInput.setText("");
				codeInput.requestFocus();
			}
		}
	};

	private void verifyCode(String code) {
		AZusLog.d(TAG, "code = " + code);
		// Guards callers other than codeWatcher, which already ensures four digits.
		if (code == null || code.length() < 4) {
			showLongToast(R.string.input_verify_code);
			return;
		}
		if (!AppUtils.isNetworkAvailable()) {
			dismissLoading();
			// Error -1002 with clearCodeListener, so dismissing it empties the field for retyping.
			dialogHelper.showConnectivityError(-1002, clearCodeListener);
			return;
		}

		try {
			UploadAuthCodeAction action = new UploadAuthCodeAction();
			action.uploadManualAuthCode(code);
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}
		clearFocusAndHideIME(codeInput);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity2 = this;
		// Must be read before initViews, which fills the phone-number view from it.
		activateInfo = ActivateInfoStore.getActivateInfo();
		initViews();
		TrackingUtil.trackPage("kWaitPhoneVerfyCode");
		setupWaitCallback();
	}

	/**
	 * onCountdown disables the retry button and shows the remaining time, and onStart puts back
	 * its clickable label. Both touch the button only inside postSafely runnables and skip the
	 * work once the button is gone.
	 */
	private void setupWaitCallback() {
		waitCallback = new VerifyStepListener() {
			@Override
			public void onStop() {
			}

			@Override
			public void onCountdown(final int time) {
				postSafely(new Runnable() {
					@Override
					public void run() {
						if (tryAgainButton == null) {
							return;
						}
						tryAgainButton.setEnabled(false);
						tryAgainButton.setVisibility(View.VISIBLE);
						String timeInfo = PhoneLoginUtils.formatRecoverTime(time);
						String retryAgainInfo = getString(R.string.try_again_in, timeInfo);
						tryAgainButton.setText(retryAgainInfo);
					}
				});
			}

			@Override
			public void onStart() {
				postSafely(new Runnable() {
					@Override
					public void run() {
						if (tryAgainButton == null) {
							return;
						}
						tryAgainButton.setText(R.string.startview_inputcorrectuid);
						tryAgainButton.setEnabled(true);
					}
				});
			}
		};
		// Registered here and removed in onCleanup, so the manager stops calling into this
		// activity after cleanup.
		RecoverTimerManager.getInstance().addListener(waitCallback);
		// When a recover timer is already running, its remaining time is shown at once. A
		// result of -1 shows no countdown.
		if (RecoverTimerManager.getInstance().isRecoverTimerRunning()) {
			int recoverTime = RecoverTimerManager.getInstance().getSecondsLeft();
			AZusLog.d(TAG, "recoverTime: " + recoverTime);
			if (recoverTime != -1) {
				waitCallback.onCountdown(recoverTime);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AZusLog.e(TAG, "onStart");
		// No pending activation info while a user is logged in means verification has already
		// finished, so the user is offered a route onward instead of this screen.
		activateInfo = ActivateInfoStore.getActivateInfo();
		if (activateInfo == null && LoginedUserManager.getCurrentUser() != null) {
			dialogHelper.showVerifiedDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivateNavigator.routeAfterLogin(activity2, true);
				}
			});
			return;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		AZusLog.d(TAG, "onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		clearFocusAndHideIME(codeInput);
	}

	@Override
	protected void onCleanup() {
		// Detaching the listener and stopping the wait timer here keeps both from touching views
		// after cleanup.
		RecoverTimerManager.getInstance().removeListener(waitCallback);
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onCleanup();
	}

	private void initViews() {
		setTitle(R.string.verify_title);
		setBackNavigation(true);
		inflateAndAddView(R.layout.activity_bindphone_inputcode);

		codeInput = (EditText) findViewById(R.id.dashline_edittext);
		codeInput.addTextChangedListener(codeWatcher);

		tryAgainButton = (Button) findViewById(R.id.try_again);
		// Resending also records a tracking page for the retry tap.
		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendCode();
				TrackingUtil.trackPage("verification_wait_try_again");
			}
		});

		TextView phoneNumBtn = (TextView) findViewById(R.id.phone_number);
		if (activateInfo != null) {
			phoneNumBtn.setText(activateInfo.getFormatmobile());
		}

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		ResizeRelativeLayout resizeLayout = (ResizeRelativeLayout) findViewById(R.id.resize_layout);
		resizeLayout.setCallback(new BaseLoginActivity.KeyboardShiftListener(mainLayout, tryAgainButton));

		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CocoBaseActivity.clearFocusAndHideIME(codeInput);
			}
		});
	}

	/**
	 * With no activation info there is nothing to edit, so the screen just finishes. Otherwise it
	 * reopens the number-entry screen prefilled with the formatted number and country code. It
	 * prepares the info for reactivation and cancels the recover timer on a background thread,
	 * then exits with cleanup.
	 */
	@Override
	protected void handleBack() {
		if (activateInfo == null) {
			finish();
			return;
		}

		Intent intent = new Intent(this, CocoActivateManuaInputNumActivity.class);
		intent.putExtra("extra_from", 3);
		intent.putExtra("extra_phone_number", activateInfo.getFormatmobile());
		intent.putExtra("extra_country_code", activateInfo.getCoutrycode());
		startActivity(intent);

		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				ActivateInfoManager.getInstance().cloneForReactivate(activateInfo);
				RecoverTimerManager.getInstance().cancel();
			}
		}, "resetVerifyInfoWhenBackToEditNumber");
		exitWithCleanup();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed on this screen
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			// Only keys other than back reach the base class.
			return super.onKeyDown(keyCode, event);
		}
	}

	private void resendCode() {
		if (!AppUtils.isNetworkAvailable()) {
			dismissLoading();
			// Unlike verifyCode, passes no listener, so the entered code is kept.
			dialogHelper.showConnectivityError(-1002, null);
			return;
		}

		showShortToast(R.string.baba_ptop_actfailtoast);
		// Uses activateInfo as set by the last read from ActivateInfoStore.
		showProgressMessage(activateInfo.getFormatmobile());
		SendAuthCodeAction action = new SendAuthCodeAction();
		action.sendAuthCode();
	}

	/**
	 * Handles the send-auth-code result. The status is read from an extra named after the action
	 * itself, and a missing one (-1) falls to the default error. If err_code is missing, the error
	 * shown is -1002.
	 */
	private void handleUploadAuthCodeBroadcast(Intent intent) {
		dismissLoading();

		activateInfo = ActivateInfoStore.getActivateInfo();
		if (activateInfo == null) {
			dialogHelper.showConnectivityError(-1001, null);
			return;
		}

		int code = intent.getIntExtra("action.device.sendauthcode.broadcast", -1);
		int errCode = intent.getIntExtra("err_code", -1002);

		switch (code) {
		case 10001:
			// For the P2P send type, the carrier dialog is shown only once. Confirming it passes
			// the target number and SMS content to Gate.check, marks the info as sent even if that
			// call throws, and starts the retry countdown.
			if (activateInfo.isSendTypeP2P() && !activateInfo.isP2PSent()) {
				final String tomobile = activateInfo.getTomobile();
				final String authSmsContent = activateInfo.getAuthsmscontent();
				dialogHelper.showCarrierDialog(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Gate.check(activity2, tomobile, authSmsContent, CocoActivateManuaInputCodeActivity.this);
						} catch (Exception e) {
							AZusLog.e(TAG, e);
						}
						activateInfo.setP2PSent(true);
						startRetryCountdown(activateInfo);
					}
				});

			} else {
				startRetryCountdown(activateInfo);
			}
			break;

		case 10002:
			dialogHelper.showSubmitRequest(activateInfo.getRetryWaitingTime());
			break;

		case 10003:
			// Cleared before the dialog so the flow no longer sees a pending activation.
			ActivateInfoStore.clearActivateInfo();
			dialogHelper.showVerifiedDialog(goHomeListener);
			break;

		default:
			dialogHelper.showConnectivityError(errCode, null);
			break;
		}

	}

	@Override
	protected void registerExtraActions(IntentFilter myFilter) {
		super.registerExtraActions(myFilter);
		myFilter.addAction("action.device.sendauthcode.broadcast");
		myFilter.addAction("refreshui");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		super.onLocalBroadcast(context, intent);
		String action = intent.getAction();
		if ("action.device.sendauthcode.broadcast".equals(action)) {
			this.handleUploadAuthCodeBroadcast(intent);
		} else if ("refreshui".equals(action)) {
			refreshUi(intent);
		}
	}

	/**
	 * Flag 1 reports verification in progress, flag 2 reports the outcome, and any other flag is
	 * ignored.
	 */
	private void refreshUi(Intent intent) {
		int flag = intent.getIntExtra("refreshui", -1);
		AZusLog.d(TAG, "uploadAuthCodeRefreshUi : " + flag);
		if (flag == 1) {
			showVerifyingSmsProgress();
			dialogHelper.dismissDialogs();
			boolean autoFill = intent.getBooleanExtra("extra_autofill", true);
			String authCode = intent.getStringExtra("extra_authcode");
			AZusLog.i(TAG, "autofill: " + autoFill + " authcode: " + authCode);
			if (autoFill && authCode != null && authCode.length() == 4) {
				// The watcher is detached while the autofilled code is set, so setText does not
				// start a second verifyCode for the same code.
				codeInput.removeTextChangedListener(codeWatcher);
				codeInput.setText(authCode);
				codeInput.addTextChangedListener(codeWatcher);
			}

		} else if (flag == 2) {
			// Loading stays visible for another 1000 ms before it is dismissed.
			dismissLoadingDelayed(1000L);
			boolean autoFill = intent.getBooleanExtra("extra_autofill", true);
			long waitTime = intent.getLongExtra("extra_waittime", -1L);
			String authCode = intent.getStringExtra("extra_authcode");
			int returnCode = intent.getIntExtra("return_code", 0);
			int errCode = intent.getIntExtra("err_code", -1);

			AZusLog.e(TAG, "autofill: " + autoFill + " authcode: " + authCode);

			switch (returnCode) {
			case 0:
				break;
			case 2001:
				dialogHelper.showConnectivityError(errCode, clearCodeListener);
				break;
			case 2002:
				if (waitTime > 0L) {
					// The local variable shadows the field, so the field is set explicitly for
					// countdownTick to decrement. A value of 0 or less opens no dialog.
					this.waitTime = waitTime;
					CharSequence waitMsg = buildWaitMessage(waitTime);
					dialogHelper.showTimeoutDialog(waitMsg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog button leaves through the same path as the back
							// navigation.
							handleBack();
						}
					});
					startCountdown();
				}
				break;
			case 2003:
				// The invalid-code dialog appears only for a code the user typed on a visible
				// manual screen. Otherwise the field is just cleared.
				if (ActivateNavigator.isManualCodeShowing() && !autoFill) {
					dialogHelper.showInvalidAuthcode(clearCodeListener);
				} else {
					codeInput.setText("");
					codeInput.requestFocus();
					clearFocusAndHideIME(codeInput);
				}
				break;
			default:
				break;
			}
		}
	}

	private void startCountdown() {
		// Cancels any earlier timer so that only one countdown lowers waitTime.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}

		countdownTimer = new Timer();
		// The first tick comes after 1000 ms and then one every 1000 ms on the Timer thread. Each
		// tick is handed to the UI thread.
		countdownTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					runOnUiThread(countdownTick);
				} catch (Exception e) {
					AZusLog.e("jordan", e);
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Appends the formatted time after the limit text and a blank line, enlarged 1.2 times and
	 * colored. If the tip is 20 characters long, 22 with the newlines, a five-character time is
	 * styled over 22 to 27. An empty time gives the plain tip.
	 */
	private CharSequence buildWaitMessage(long waitTime) {
		String tip = getResources().getString(R.string.baba_activateverify_exceedlim) + "\n\n";

		String waitMsg = AppUtils.formatWaitTime(waitTime);
		if (TextUtils.isEmpty(waitMsg)) {
			return tip;
		}

		int start = tip.length();
		int end = waitMsg.length() + start;
		SpannableString spannableString = new SpannableString(tip + waitMsg);
		spannableString.setSpan(new RelativeSizeSpan(1.2f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int color = getResources().getColor(R.color.color_009bdf);
		spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	protected boolean shouldSkipKeyHandling() {
		return false;
	}
}

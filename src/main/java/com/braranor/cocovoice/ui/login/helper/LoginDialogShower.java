/*
 * Manages the alert dialogs of the login flow, keeping one Dialog field per kind and building each
 * with CocoAlertDialog on the stored context as non-cancelable. Most show methods dismiss any
 * earlier dialog of the same kind and build a new one, so each call's listener and text take
 * effect. The verify-complete, try-times-over-limit and cache-dir dialogs are instead built once
 * and reused. For those, listeners from the first call stay, and show is skipped while the dialog
 * is already visible. Several dialogs swallow the back key. showVerifyphoneCompleteDialog first
 * cancels the auth-code, network-error and try-limit dialogs so only the success message stays on
 * screen.
 */
package com.braranor.cocovoice.ui.login.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;

public class LoginDialogShower {

	/**
	 * Used to build every dialog and to resolve strings, so it has to be a context that can
	 * display dialogs.
	 */
	private Context context;

	private Dialog sessionExpiredDialog;

	private Dialog authCodeDialog;

	private Dialog networkErrorDialog = null;

	private AlertDialog tryTimesOverLimitDialog;

	private AlertDialog cacheDirErrorDialog;

	private Dialog approveDialog;

	private Dialog formatPhoneDialog;

	private Dialog verifyCompleteDialog;

	private Dialog activationDialog;

	private Dialog activationCancelDialog;
	private Dialog requestTooFrequentDialog;

	public LoginDialogShower(Context context) {
		this.context = context;
	}

	public void showVerifySessionExpiredDialog(android.content.DialogInterface.OnClickListener onClickListener) {
		if (sessionExpiredDialog != null) {
			sessionExpiredDialog.dismiss();
			sessionExpiredDialog = null;
		}
		sessionExpiredDialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.NotificationAlert)
				.setMessage(context.getString(R.string.signin_session_expired))
				.setPositiveButton(R.string.OK, onClickListener).setCancelable(false).create();
		sessionExpiredDialog.show();
	}

	/**
	 * Returns the new dialog so the caller can hold or dismiss it directly, in addition to
	 * dissAuthCodeErrorDialogIfNeed.
	 */
	public Dialog showAuthentiCodeDialog(DialogInterface.OnClickListener clearAuthenticodeListener) {
		if (authCodeDialog != null) {
			authCodeDialog.dismiss();
			authCodeDialog = null;
		}
		authCodeDialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.NotificationAlert)
				.setMessage(context.getString(R.string.invalid_authenticode))
				.setPositiveButton(R.string.OK, clearAuthenticodeListener).setCancelable(false).create();
		authCodeDialog.show();
		return authCodeDialog;
	}

	/**
	 * cooldown is in seconds and is shown as mm:ss, for example 125 becomes "02:05". The OK button
	 * has no listener and only closes the dialog.
	 */
	public void showRequestTooFrequentDialog(int cooldown) {
		if (requestTooFrequentDialog != null) {
			requestTooFrequentDialog.dismiss();
			requestTooFrequentDialog = null;
		}
		requestTooFrequentDialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.NotificationAlert)
				.setMessage(context.getString(R.string.register_recentreq_submit, LoginUtils.formatRecoverTime(cooldown)))
				.setPositiveButton(R.string.OK, null).setCancelable(false).create();
		requestTooFrequentDialog.show();
	}

	public void showApproveDialog(String targetPhone, OnClickListener cancelListener,
			OnClickListener approveListener) {
		if (approveDialog != null) {
			approveDialog.dismiss();
			approveDialog = null;
		}
		View v = LayoutInflater.from(context).inflate(R.layout.login_tip_textview, null);
		TextView textView = (TextView) v.findViewById(R.id.messageview);

		// The target phone goes on its own line under the title text, in a custom view instead of
		// the plain message area.
		textView.setText(context.getString(R.string.highlight_set_phone_title) + "\n" + targetPhone);
		approveDialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.confirm_tag).setView(v)
				.setNegativeButton(R.string.Cancel, cancelListener)
				.setPositiveButton(R.string.common_approve, approveListener).setCancelable(false).create();
		approveDialog.show();
	}

	public void showFormatPhoneDialog(String formatPhone, OnClickListener onClickListener) {
		// Both null and the literal text "null" are shown as an empty number.
		if (formatPhone == null || "null".equals(formatPhone)) {
			formatPhone = "";
		}
		if (formatPhoneDialog != null) {
			formatPhoneDialog.dismiss();
			formatPhoneDialog = null;
		}

		View v = LayoutInflater.from(context).inflate(R.layout.login_tip_textview, null);

		TextView textView = (TextView) v.findViewById(R.id.messageview);

		textView.setText(context.getString(R.string.register_reenternum) + " " + '\u200E' + formatPhone);

		formatPhoneDialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.NotificationAlert).setView(v)
				.setPositiveButton(R.string.OK, onClickListener).setCancelable(false).create();
		formatPhoneDialog.show();
	}

	public void showVerifyphoneCompleteDialog(OnClickListener okListener) {
		dissAuthCodeErrorDialogIfNeed();
		dissNetworkErrorDialogIfNeed();
		dissTryTimesOverLimitDialogIfNeed();

		// Built only once, so the okListener from the first call is used for every later display.
		if (verifyCompleteDialog == null) {
			verifyCompleteDialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.NotificationAlert)
					.setMessage(R.string.inappver_num_verified).setPositiveButton(R.string.OK, okListener)
					.setCancelable(false).setOnKeyListener(new OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Returning true consumes the back key, so the user can leave the
							// dialog only with OK.
							if (keyCode == KeyEvent.KEYCODE_BACK)
								return true;
							return false;
						}
					}).create();
		}
		if (!verifyCompleteDialog.isShowing()) {
			verifyCompleteDialog.show();
		}
	}

	public void showActivationDialog(OnClickListener okListener) {
		if (this.activationDialog != null) {
			this.activationDialog.dismiss();// 现将原有dialog消失,重新创建
			this.activationDialog = null;
		}
		this.activationDialog = CocoAlertDialog.newBuilder(this.context).setTitle(R.string.verify_activation)
				.setMessage(R.string.baba_carriercharge).setPositiveButton(R.string.OK, okListener)
				.setCancelable(false).setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK){ return true;}
						
						return false;
					}
				}).create();
		this.activationDialog.show();
	}

	/**
	 * Uses its own field, separate from the single-button variant, so showing one variant does not
	 * dismiss the other.
	 */
	public void showActivationDialog(OnClickListener okListener, OnClickListener noListener) {
		if (this.activationCancelDialog != null) {
			this.activationCancelDialog.dismiss();// 现将原有dialog消失,重新创建
			this.activationCancelDialog = null;
		}
		this.activationCancelDialog = CocoAlertDialog.newBuilder(this.context).setTitle(R.string.verify_activation)
				.setMessage(R.string.baba_carriercharge).setPositiveButton(R.string.OK, okListener)
				.setNegativeButton(R.string.Cancel, noListener).setCancelable(false)
				.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK)
							return true;
						return false;
					}
				}).create();
		this.activationCancelDialog.show();
	}

	public void showNetworkErrorDialog(int errorcode, OnClickListener clickListener) {
		String errorMessage = "" + context.getString(R.string.no_connectivity_body);
		// Code -1002 shows only the generic text. Any other code is appended, for example 503
		// gives "...(Error Code:503)".
		if (errorcode != -1002) {
			errorMessage += "(Error Code:" + errorcode + ")";
		}
		// The earlier dialog is cancelled only if it is visible. It is always replaced by a new
		// one carrying the new listener.
		if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
			networkErrorDialog.cancel();
		}

		networkErrorDialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.no_connectivity_title)
				.setMessage(errorMessage).setPositiveButton(R.string.OK, clickListener).setCancelable(false).create();
		networkErrorDialog.show();
	}

	public void dissAuthCodeErrorDialogIfNeed() {
		if (authCodeDialog != null && authCodeDialog.isShowing()) {
			authCodeDialog.cancel();
		}
	}

	public void dissNetworkErrorDialogIfNeed() {
		if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
			networkErrorDialog.cancel();
		}
	}

	public void dissTryTimesOverLimitDialogIfNeed() {
		if (tryTimesOverLimitDialog != null && tryTimesOverLimitDialog.isShowing()) {
			tryTimesOverLimitDialog.cancel();
		}
	}

	public boolean isTryTimesOverLimitDialogShowing() {

		// False when the dialog was never created or has been closed.
		return tryTimesOverLimitDialog != null && tryTimesOverLimitDialog.isShowing() ? true : false;
	}

	public void showTryTimesOverLimitDialog(CharSequence message, OnClickListener okListener) {

		// On later calls only the message changes. The title and the okListener from the first
		// creation stay.
		if (tryTimesOverLimitDialog != null) {
			tryTimesOverLimitDialog.setMessage(message);
		} else {
			tryTimesOverLimitDialog = CocoAlertDialog.newBuilder(context)
					.setTitle(R.string.baba_activateverify_timeout).setMessage(message)
					.setPositiveButton(R.string.OK, okListener).setCancelable(false)
					.setOnKeyListener(new OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)
								return true;
							return false;
						}
					}).create();
		}

		if (!tryTimesOverLimitDialog.isShowing()) {

			tryTimesOverLimitDialog.show();
		}
	}

	/**
	 * Has no effect unless the dialog is currently visible, so it cannot make a closed dialog
	 * reappear.
	 */
	public void refreshTryTimesOverLimitDialog(CharSequence message) {
		if (tryTimesOverLimitDialog != null && tryTimesOverLimitDialog.isShowing()) {
			tryTimesOverLimitDialog.setMessage(message);
		}
	}

	/**
	 * Built once and shown only if hidden. The OK button has no listener and just closes it.
	 */
	public void showCacheDirInaccessibleDialog() {
		if (cacheDirErrorDialog == null) {
			cacheDirErrorDialog = CocoAlertDialog.newBuilder(context).setTitle(R.string.NotificationAlert)
					.setMessage(R.string.baba_android_syserror).setPositiveButton(R.string.OK, null)
					.setCancelable(false).setOnKeyListener(new OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK)
								return true;
							return false;
						}
					}).create();
		}
		if (!cacheDirErrorDialog.isShowing()) {
			cacheDirErrorDialog.show();
		}
	}
}

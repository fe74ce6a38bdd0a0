/*
 * Builds and shows the alert dialogs used during phone activation, with one Dialog field per kind,
 * all created through DialogBuilder from the constructor's Context. Most show methods dismiss and
 * drop any earlier dialog of their kind, then build a fresh one, so each call's listener and text
 * take effect. The verified, system-error and timeout dialogs are instead built once and reused,
 * and are shown only when not already visible. The dismiss methods cancel a dialog only while it
 * shows and keep the field, which isTimeoutDialogShowing and updateTimeoutMessage rely on. Every
 * dialog is non-cancelable, and several also consume the back key.
 */
package com.braranor.cocovoice.ui.login.activate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.dialog.DialogBuilder;

public class ActivateDialogs {

	/**
	 * Passed to DialogBuilder and LayoutInflater and used to resolve every message string; it is
	 * held for this object's whole lifetime.
	 */
	private Context context;

	/**
	 * Built by the first showSysError call and reused on every later call.
	 */
	private android.support.v7.app.AlertDialog sysErrorDialog;
	private Dialog carrierDialog;
	private Dialog carrierConfirmDialog;
	/**
	 * Replaced on each showConnectivityError and read by dismissConnectivityDialog.
	 */
	private Dialog connectivityDialog = null;
	/**
	 * Built by the first showTimeoutDialog call; later calls only replace its message, so the
	 * listener from that first call stays attached.
	 */
	private android.support.v7.app.AlertDialog timeoutDialog;
	/**
	 * Built once and reused, so showVerifiedDialog attaches only the first caller's onClick.
	 */
	private Dialog verifiedDialog;
	private Dialog invalidAuthcodeDialog;
	private Dialog submitDialog;
	private Dialog confirmPhoneDialog;
	private Dialog reenterNumberDialog;
	private Dialog sessionExpiredDialog;
	
	public ActivateDialogs(Context context) {
		this.context = context;
	}

	
	/**
	 * Replaces any earlier session-expired dialog so only one is on screen, then shows an alert
	 * whose OK button runs onClick.
	 */
	public void showSessionExpired(DialogInterface.OnClickListener onClick) {
		if (sessionExpiredDialog != null) {
			sessionExpiredDialog.dismiss();
			sessionExpiredDialog = null;
		}
		
		sessionExpiredDialog = DialogBuilder.from(context)
				.setTitle(R.string.NotificationAlert)
				.setMessage(context.getString(R.string.signin_session_expired))
				.setPositiveButton(R.string.OK, onClick).setCancelable(false).create();
		sessionExpiredDialog.show();
	}
	
	/**
	 * Follows the same replace-then-show pattern; the returned dialog is the one held in the
	 * field, so a caller holding it and dismissInvalidAuthcode act on the same instance.
	 */
	public Dialog showInvalidAuthcode(DialogInterface.OnClickListener onClick) {
		if (invalidAuthcodeDialog != null) {
			invalidAuthcodeDialog.dismiss();
			invalidAuthcodeDialog = null;
		}
		
		invalidAuthcodeDialog = DialogBuilder.from(context)
				.setTitle(R.string.NotificationAlert)
				.setMessage(context.getString(R.string.invalid_authenticode))
				.setPositiveButton(R.string.OK, onClick).setCancelable(false).create();
		invalidAuthcodeDialog.show();
		return invalidAuthcodeDialog;
	}

	/**
	 * seconds is turned into display text by PhoneLoginUtils.formatRecoverTime and inserted into
	 * register_recentreq_submit; the OK button has no listener, so it only closes the dialog.
	 */
	public void showSubmitRequest(int seconds) {
		if (submitDialog != null) {
			submitDialog.dismiss();
			submitDialog = null;
		}
		
		submitDialog = DialogBuilder
				.from(context)
				.setTitle(R.string.NotificationAlert)
				.setMessage(context.getString(R.string.register_recentreq_submit, PhoneLoginUtils.formatRecoverTime(seconds)))
				.setPositiveButton(R.string.OK, null).setCancelable(false).create();
		submitDialog.show();
	}
	
	/**
	 * cancel is wired to the negative button and dialect to the positive (approve) button.
	 */
	public void showConfirmPhone(String msisdn, DialogInterface.OnClickListener cancel,
			DialogInterface.OnClickListener dialect) {
		if (confirmPhoneDialog != null) {
			confirmPhoneDialog.dismiss();
			confirmPhoneDialog = null;
		}
		
		// The message goes into an inflated login_tip_textview layout rather than setMessage, with
		// the number on its own line below the title text.
		View v = LayoutInflater.from(context).inflate(R.layout.login_tip_textview, null);
		TextView msgTextView = (TextView) v.findViewById(R.id.messageview);
		msgTextView.setText(context.getString(R.string.highlight_set_phone_title) + "\n" + msisdn);
		confirmPhoneDialog = DialogBuilder
				.from(context)
				.setTitle(R.string.confirm_tag)
				.setView(v)
				.setNegativeButton(R.string.Cancel, cancel)
				.setPositiveButton(R.string.common_approve, dialect).setCancelable(false).create();
		confirmPhoneDialog.show();
	}

	public void showReenterNumber(String formatMobile, DialogInterface.OnClickListener listener) {
		
		// A null number and the literal text "null" both become empty, so the message never ends
		// with the word null.
		if (formatMobile == null || "null".equals(formatMobile)) {
			formatMobile = "";
		}
		
		if (reenterNumberDialog != null) {
			reenterNumberDialog.dismiss();
			reenterNumberDialog = null;
		}
		
		View v = LayoutInflater.from(context).inflate(R.layout.login_tip_textview, null);
		TextView msgTextView = (TextView) v.findViewById(R.id.messageview);
		 // U+200E is the left-to-right mark; placing it before the number keeps the number's
		 // digits and symbols in left-to-right order inside right-to-left text.
		 msgTextView.setText(context.getString(R.string.register_reenternum) + " \u200E" + formatMobile);
		reenterNumberDialog = DialogBuilder
				.from(context)
				.setTitle(R.string.NotificationAlert)
				.setView(v)
				.setPositiveButton(R.string.OK, listener).setCancelable(false).create();
		reenterNumberDialog.show();
	}


	public void showVerifiedDialog(DialogInterface.OnClickListener onClick) {
		// Cancels the invalid-code, connectivity and timeout dialogs first, so none of them stays
		// open behind the verified notice.
		this.dismissInvalidAuthcode();
		this.dismissConnectivityDialog();
		this.dismissTimeoutDialog();

		if (verifiedDialog == null) {
			verifiedDialog = DialogBuilder
					.from(context)
					.setTitle(R.string.NotificationAlert)
					.setMessage(R.string.inappver_num_verified)
					.setPositiveButton(R.string.OK, onClick).setCancelable(false)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Returning true for the back key consumes it so it cannot close the
							// dialog; every other key falls through to normal handling.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}

					}).create();
		}

		// Avoids calling show on a dialog that is already visible when this method runs twice.
		if (!verifiedDialog.isShowing()) {
			verifiedDialog.show();
		}

	}


	/**
	 * Shows the carrier-charge notice with a single OK button, replacing any earlier one.
	 */
	public void showCarrierDialog(
			DialogInterface.OnClickListener clickListener) {
		// cancel previous first
		if (carrierDialog != null) {
			carrierDialog.dismiss();
			carrierDialog = null;
		}
		// show dialog
		carrierDialog = DialogBuilder
				.from(context)
				.setTitle(R.string.verify_activation)
				.setMessage(R.string.baba_carriercharge)
				.setPositiveButton(R.string.OK, clickListener).setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Consumes the back key, as in showVerifiedDialog.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				}).create();
		carrierDialog.show();
	}

	/**
	 * Shows the same carrier-charge message as showCarrierDialog, plus a Cancel button so the user
	 * can decline.
	 */
	public void showCarrierConfirm(
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// cancel previous first
		if (carrierConfirmDialog != null) {
			carrierConfirmDialog.dismiss();
			carrierConfirmDialog = null;
		}
		// show dialog
		carrierConfirmDialog = DialogBuilder
				.from(context)
				.setTitle(R.string.verify_activation)
				.setMessage(R.string.baba_carriercharge)
				.setPositiveButton(R.string.OK, okListener)
				.setNegativeButton(R.string.Cancel, cancelListener).setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				}).create();
		carrierConfirmDialog.show();
	}

	public void showConnectivityError(int errorCode,
			final DialogInterface.OnClickListener listener) {
		String message = context.getString(R.string.no_connectivity_body);
		// For example, errorCode -1002 shows the plain body, while errorCode 500 shows the body
		// followed by "(Error Code:500)".
		if (errorCode != -1002) {
			message = context.getString(R.string.no_connectivity_body)
					+ "(Error Code:" + errorCode + ")";
		}
		// cancel previous first
		if (connectivityDialog != null && connectivityDialog.isShowing()) {
			connectivityDialog.cancel();
		}
		// show dialog
		connectivityDialog = DialogBuilder
				.from(context)
				.setTitle(R.string.no_connectivity_title)
				.setMessage(message)
				.setPositiveButton(R.string.OK, listener).setCancelable(false).create();
		connectivityDialog.show();
	}

	/**
	 * Does nothing when the dialog was never built or is already hidden; the field is not cleared.
	 */
	public void dismissInvalidAuthcode() {
		if (invalidAuthcodeDialog != null && invalidAuthcodeDialog.isShowing()) {
			invalidAuthcodeDialog.cancel();
		}
	}

	public void dismissConnectivityDialog() {
		if (connectivityDialog != null && connectivityDialog.isShowing()) {
			connectivityDialog.cancel();
		}
	}

	/**
	 * Closes the same three dialogs that showVerifiedDialog clears before it shows.
	 */
	public void dismissDialogs() {
		dismissInvalidAuthcode();
		dismissConnectivityDialog();
		dismissTimeoutDialog();
	}

	public void dismissTimeoutDialog() {
		if (timeoutDialog != null && timeoutDialog.isShowing()) {
			timeoutDialog.cancel();
		}
	}
	
	public boolean isTimeoutDialogShowing() {
		if (timeoutDialog != null && timeoutDialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * The first call builds the dialog with listener, and later calls only swap the message. In
	 * both cases the dialog is shown only if it is not already visible.
	 */
	public void showTimeoutDialog(CharSequence message,
			DialogInterface.OnClickListener listener) {
		if (timeoutDialog != null) {
			timeoutDialog.setMessage(message);

		} else {
			timeoutDialog = DialogBuilder.from(context)
					.setTitle(R.string.baba_activateverify_timeout).setMessage(message)
					.setPositiveButton(R.string.OK, listener).setCancelable(false)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					}).create();
		}

		if (!timeoutDialog.isShowing()) {
			timeoutDialog.show();
		}
	}

	/**
	 * Unlike showTimeoutDialog, this changes the text only while the dialog is visible and never
	 * shows it, so a dismissed dialog is not reopened by a refresh.
	 */
	public void updateTimeoutMessage(CharSequence message) {
		if (timeoutDialog != null && timeoutDialog.isShowing()) {
			timeoutDialog.setMessage(message);
		}
	}

	/**
	 * The OK button has no listener, so it just closes the dialog, and the same instance is reused
	 * on every later call.
	 */
	public void showSysError() {
		if (sysErrorDialog == null) {
			sysErrorDialog = DialogBuilder
					.from(context).setTitle(R.string.NotificationAlert)
					.setMessage(R.string.baba_android_syserror)
					.setPositiveButton(R.string.OK, null)
					.setCancelable(false)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					}).create();
		}

		if (!sysErrorDialog.isShowing()) {
			sysErrorDialog.show();
		}
	}
	
	
	/**
	 * Each call creates a new dialog that no field holds, so none of the dismiss methods can close
	 * it, and repeated calls stack dialogs.
	 */
	public void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
		DialogBuilder.from(context)
		   .setTitle(R.string.NotificationAlert).setMessage(message)
		   .setPositiveButton(R.string.OK, listener).setCancelable(false)
		   .setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			})
		   .create().show();
	}
	
}

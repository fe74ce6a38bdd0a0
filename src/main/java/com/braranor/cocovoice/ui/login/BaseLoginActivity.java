/*
 * Base for the login and verification screens. It builds an ActivateDialogs helper in onCreate and
 * tracks whether the activity is between onStart and onStop. It reacts to the upload-auth-code
 * local broadcast with a verified dialog that routes onward after login. It also gives subclasses
 * shared loading messages, a retry countdown that starts the recover timer and persists the
 * activation info, and an inner listener that slides a LinearLayout up and back when a watched
 * rectangle's top moves.
 */
package com.braranor.cocovoice.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.ui.login.activate.ActivateDialogs;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.ui.login.activate.RecoverTimerManager;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfo;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoStore;
import com.braranor.cocovoice.uiwidget.OnRectChangedListener;
import com.braranor.cocovoice.utils.CallbackUtil;

public abstract class BaseLoginActivity extends BaseActivity implements CallbackUtil.Callback {
	/**
	 * Static, so every instance shares it; each onCreate overwrites it with that subclass's simple
	 * name, and the most recently created screen wins.
	 */
	protected static String tag = "b";
	protected ActivateDialogs dialogHelper;
	/**
	 * Kept so anonymous listeners, such as the verified-dialog button, can pass this activity
	 * without a qualified this.
	 */
	protected Activity activity;
	private Dialog progressDialog = null;
	/**
	 * True only between onStart and onStop; broadcasts that arrive while stopped are dropped, not
	 * queued.
	 */
	boolean started = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = this.getClass().getSimpleName();
		activity = this;
		// Created here, so a dialog shown from a broadcast relies on onCreate having run first.
		dialogHelper = new ActivateDialogs(this);
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		started = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}

	@Override
	protected void registerExtraActions(IntentFilter mIntentFilter) {
		// Adds the action that onLocalBroadcast checks below.
		mIntentFilter.addAction("action.device.uploadauthcode.broadcast");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		super.onLocalBroadcast(context, intent);
		if ("action.device.uploadauthcode.broadcast".equals(intent.getAction())) {
			handleUploadAuthCodeBroadcast(intent);
		}
	}

	private void handleUploadAuthCodeBroadcast(Intent intent) {
		if (!started) {
			return;
		}
		// The result is read under the same key as the action name; a missing extra yields 2001,
		// which, like every non-zero value, shows nothing.
		int result = intent.getIntExtra("action.device.uploadauthcode.broadcast", 2001);
		// A signed-in user is also required; with no current user a zero result is ignored.
		if (result == 0 && LoginedUserManager.getCurrentUser() != null) {
			dialogHelper.showVerifiedDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivateNavigator.routeAfterLogin(activity, true);
				}
			});

		}
	}

	@Override
	protected void finishActivity2() {
		// Routes this finish hook through the back handling instead of finishing directly.
		handleBack();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
	}

	protected void showVerifyingSmsProgress() {
		showLoading(getString(R.string.signupview_verifyingsms), -1, false, false);
	}

	protected void showValidatingProgress(String number) {

		// The number goes on its own line after a newline and a space.
		showLoading(getString(R.string.register_validating) + "\n " + number, -1, false, false);
	}

	protected void showProgressMessage(String msg) {
		// Concatenation turns a null msg into the text "null" instead of failing.
		msg = "" + msg;
		showLoading(msg, -1, false, false);
	}

	protected void startRetryCountdown(ActivateInfo activateInfo) {
		// Order matters: the timer starts with the waiting time, then the start time is stamped,
		// and only then is the info saved, so the stored copy carries that timestamp.
		RecoverTimerManager.getInstance().startRecoverTimer(activateInfo.getRetryWaitingTime());
		activateInfo.setRetryStartTimeStamp(System.currentTimeMillis());
		ActivateInfoStore.saveActivateInfo(activateInfo);
	}

	@Override
	public boolean exitOnSignOut2() {
		return false;
	}

	protected void exitWithCleanup() {
		// The loading dialog is dismissed before finish so it does not outlive the activity's
		// window.
		dismissLoading();
		finish();
	}

	protected void showConfirmDialog(int id, DialogInterface.OnClickListener clickHandler) {

	}

	/**
	 * Moves the layout up when the visible area shrinks so the anchor view stays visible,
	 * and moves it back when the area grows again.
	 */
	class KeyboardShiftListener implements OnRectChangedListener {
		LinearLayout layout;
		View anchorView;
		/**
		 * Distance the layout was last moved up; 0 means not shifted, and shiftBack reads it to
		 * decide whether to move back.
		 */
		int shiftAmount = 0;

		public KeyboardShiftListener(LinearLayout layout, View anchorView) {
			this.layout = layout;
			this.anchorView = anchorView;
		}

		private void shiftUp(int left, int top, int oldLeft, int oldTop) {
			// Distance from the new top to the anchor's bottom plus a 20 pixel margin; e.g. anchor
			// bottom 600 and top 500 give 120, while anchor bottom 480 and top 500 give 0 and fall
			// to the else branch.
			shiftAmount = anchorView.getBottom() - top + 20;
			if (shiftAmount > 0 && Math.abs(shiftAmount) > 2) {
				TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, (float) layout.getTop(), (float) (layout.getTop() - shiftAmount));
				// Fill-after holds the moved position until the end listener replaces it with a
				// real negative top margin and clears the animation.
				animation.setFillAfter(true);
				animation.setDuration(100L);
				layout.setAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation anim) {
						// Params are rebuilt as RelativeLayout params from the current ones, so
						// the layout is expected to sit in a RelativeLayout.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layout.getLayoutParams());
						lp.setMargins(0, -shiftAmount, 0, 0);
						layout.setLayoutParams(lp);
						layout.clearAnimation();
					}

					public void onAnimationRepeat(Animation anim) {
					}

					public void onAnimationStart(Animation anim) {
					}
				});
			} else {
				this.shiftAmount = 0;
			}

		}

		/**
		 * Runs only after a shift larger than 2. When it ends, the top margin is restored to 0.
		 */
		private void shiftBack(int left, int top, int oldLeft, int oldTop) {
			if (Math.abs(shiftAmount) > 2 && shiftAmount != 0) {
				TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, (float) (layout.getTop() + shiftAmount), (float) (layout.getTop() + 2 * shiftAmount));
				// Zeroed before the animation runs, so the end listener resets the margin to 0,
				// and a second shiftBack does nothing until shiftUp moves the layout again.
				shiftAmount = 0;
				animation.setDuration(100L);
				layout.setAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation anim) {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layout.getLayoutParams());
						lp.setMargins(0, 0, 0, 0);
						layout.setLayoutParams(lp);
						layout.clearAnimation();
					}

					public void onAnimationRepeat(Animation anim) {
					}

					public void onAnimationStart(Animation anim) {
					}
				});
			}
		}

		@Override
		public void onRectChanged(int l, int t, int oldl, int oldt) {
			// A smaller new top shifts up; an equal or larger top goes to shiftBack.
			if (oldt > t) {
				shiftUp(l, t, oldl, oldt);
			} else {
				shiftBack(l, t, oldl, oldt);
			}
		}
	}

	@Override
	protected boolean shouldCountActive() {
		return false;
	}

}

/*
 * Base for the login and activation screens. onCreate stores the concrete class name in TAG, keeps
 * the activity as context and creates a LoginDialogShower. Between onStart and onStop it handles
 * the upload-auth-code local broadcast: a result of 0 with a logged-in user shows a completion
 * dialog whose button calls ActivateHelper.checkStart. It also provides loading dialogs, saving of
 * the retry timer, SMS-result recording, and ResizeAnimationCallback, which moves a content layout
 * up when the view's height shrinks and back when it grows.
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
import com.braranor.cocovoice.activity.base.ActionBarBaseActivity;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.ui.login.helper.ActivateHelper;
import com.braranor.cocovoice.ui.login.helper.ActivateTimerManager;
import com.braranor.cocovoice.ui.login.helper.LoginDialogShower;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateDataHelper;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfo;
import com.braranor.cocovoice.uiwidget.ResizeLayoutCallback;
import com.braranor.cocovoice.utils.SMSUtils;

public abstract class LoginBaseActivity extends ActionBarBaseActivity implements SMSUtils.SendSMSResult {

    /**
     * Static and overwritten by every instance's onCreate, so it holds the class name of the most
     * recently created subclass.
     */
    protected static String TAG = LoginBaseActivity.class.getSimpleName();
    protected Activity context;
    protected LoginDialogShower mLoginDialogShower;
    private Dialog dialog = null;
    /**
     * true only between onStart and onStop. handleAuthCodeBroadcast checks it so that hidden
     * screens ignore the broadcast.
     */
    boolean started = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        context = this;
        mLoginDialogShower = new LoginDialogShower(this);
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
    protected void registerExtraActions(IntentFilter filter) {
        // The same string is used below both as the action and as the name of the int extra
        // holding the result.
        filter.addAction("action.device.uploadauthcode.broadcast");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        super.onLocalBroadcast(context, intent);
        String action = intent.getAction();
        if ("action.device.uploadauthcode.broadcast".equals(action)) {
            handleAuthCodeBroadcast(intent);
        }
    }

    private void handleAuthCodeBroadcast(Intent intent) {
        if (!started) {
            return;
        }
        // A missing extra defaults to 2001, which falls to the default branch and is ignored. Only
        // 0 acts.
        switch (intent.getIntExtra("action.device.uploadauthcode.broadcast", 2001)) {
        case 0:
            // Without a logged-in user, a result of 0 shows nothing.
            if (LoginedUserMgr.getCurrentLoginedUser() != null) {
                mLoginDialogShower.showVerifyphoneCompleteDialog(new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivateHelper.checkStart(LoginBaseActivity.this.context, true);
                    }
                });
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean exitOnSignOut2() {
        return false;
    }

    @Override
    protected boolean canShowAds() {
        return false;
    }

    @Override
    protected void onNetworkOff() {
        if (isActiveState()) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void showLoadingVerifyingDialog() {
        showLoading(getString(R.string.signupview_verifyingsms), -1, false, false);
    }

    protected void showLoadingValidatePhoneDialog(String phone) {
        showLoading(getString(R.string.register_validating) + "\n " + phone, -1, false, false);
    }

    protected void showLoadingSendAuthCodeDialog(String formatphone) {
        String dialogmsg = "";
        // The dialog message is just the formatted phone number.
        dialogmsg += formatphone;
        showLoading(dialogmsg, -1, false, false);
    }

    protected void startTryagainTimer(ActivateInfo activatenInfo) {
        // The timer starts first. The timestamp is then set before saving, so the saved
        // ActivateInfo includes it.
        ActivateTimerManager.getInstance().startRecoverTimer(activatenInfo.getRetryWaitingTime());
        activatenInfo.setRetryStartTimeStamp(System.currentTimeMillis());
        ActivateDataHelper.saveActivateInfo(activatenInfo);
    }

    protected void processNetworkError(int error, DialogInterface.OnClickListener retryListener) {
    }

    protected void finishActivityAndUnbindReceiver() {
        // Unregisters the receiver before finishing.
        unregisterReceiver();
        finish();
    }

    /**
     * offsetY is shared between the up and back shifts: shiftLayoutUp records it and
     * shiftLayoutBack uses it once.
     */
    class ResizeAnimationCallback implements ResizeLayoutCallback {

        LinearLayout contentLayout;
        View anchorView;
        int offsetY = 0;

        public ResizeAnimationCallback(LinearLayout contentLayout, View anchorView) {
            super();
            this.contentLayout = contentLayout;
            this.anchorView = anchorView;
        }

        private void shiftLayoutUp(int w, int h, int oldw, int oldh) {
            // Distance needed to keep anchorView 20 pixels above the new height. An anchor bottom
            // of 900 with h 700 gives 220. A non-positive value, or one of 1 or 2, means no shift
            // and resets offsetY to 0.
            offsetY = 20 + anchorView.getBottom() - h;
            if (offsetY <= 0 || Math.abs(offsetY) <= 2) {
                offsetY = 0;
                return;
            }
            // fillAfter holds the shifted position until onAnimationEnd replaces it with a real
            // top margin and clears the animation.
            TranslateAnimation anim = new TranslateAnimation(0, 0, (float) contentLayout.getTop(), contentLayout.getTop() - offsetY);

            anim.setFillAfter(true);
            anim.setDuration(100);
            contentLayout.setAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(contentLayout.getLayoutParams());
                    // A negative top margin of offsetY keeps the layout up, e.g. -220 in the
                    // example above.
                    rp.setMargins(0, -offsetY, 0, 0);
                    contentLayout.setLayoutParams(rp);
                    contentLayout.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        private void shiftLayoutBack(int w, int h, int oldw, int oldh) {
            // Runs only if shiftLayoutUp recorded a shift larger than 2.
            if (Math.abs(offsetY) <= 2 || offsetY == 0) {
                return;
            }
            TranslateAnimation anim = new TranslateAnimation(0, 0, (float) contentLayout.getTop() + offsetY, (float) contentLayout.getTop() + offsetY * 2);
            // Cleared after the animation values are computed, so the next shrink starts from
            // zero.
            offsetY = 0;

            anim.setDuration(100);
            contentLayout.setAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(contentLayout.getLayoutParams());
                    // The top margin is reset; offsetY was already cleared.
                    rp.setMargins(0, 0, 0, 0);
                    contentLayout.setLayoutParams(rp);
                    contentLayout.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Only a shrinking height shifts the layout up. An unchanged or growing height goes to
            // shiftLayoutBack, which returns at once if no shift was recorded.
            if (oldh > h) {
                shiftLayoutUp(w, h, oldw, oldh);
            }
            else {
                shiftLayoutBack(w, h, oldw, oldh);
            }
        }

    }

    @Override
    public void simInvalid() {
    }

    @Override
    public void doSMSResult(boolean isSuccess, String address, String body) {
        // Only successful sends record the address through
        // ActivateDataHelper.updateSentMobilelist.
        if (isSuccess) {
            ActivateDataHelper.updateSentMobilelist(address);
        }

    }

}

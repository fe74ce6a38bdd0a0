/*
 * Runs the first login screen. If a user is already logged in, it routes on and closes; otherwise
 * the activate button starts the activation steps. startActivation runs a background
 * send-auth-code-type check and a version check, then after a delay builds activation info and
 * opens either Account Kit phone login or the activation screen. Server replies come back as local
 * broadcasts, and onLocalBroadcast branches on their result codes to send an auth code, open
 * screens or show error dialogs. The activatingInProgress flag decides whether device auth-code
 * replies are handled, and a recover-timer listener drives the countdown in the waiting dialog.
 */
package com.braranor.cocovoice.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.accountkit.ui.SkinManager;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.contacts.model.ContactsFactory;
import com.braranor.cocovoice.activity.setting.TeamsOfServiceActivity;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.httpservice.action.AppUpdateManager;
import com.braranor.cocovoice.httpservice.action.CheckAccountKitTokenAction;
import com.braranor.cocovoice.httpservice.action.CheckSendAuthcodeTypeAction;
import com.braranor.cocovoice.httpservice.action.CheckVersionAction;
import com.braranor.cocovoice.httpservice.action.SendAuthCodeAction;
import com.braranor.cocovoice.httpservice.bean.CheckSendAuthcodeTypeBean;
import com.braranor.cocovoice.httpservice.bean.CheckVersionBean;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;
import com.braranor.cocovoice.ui.login.activate.RecoverTimerManager;
import com.braranor.cocovoice.ui.login.activate.VerifyStepListener;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfo;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoManager;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoStore;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.Gate;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.braranor.cocovoice.utils.TrackingUtil;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

public class CocoActivateStartActivity extends BaseLoginActivity {

    private static final String TAG = CocoActivateStartActivity.class.getSimpleName();
    /**
     * Set only when the waiting dialog is first inflated, so each timer callback checks it for
     * null in case a tick arrives earlier.
     */
    private TextView waitingTimerView;

    /**
     * onActivityResult compares against this value to pick out the Account Kit result from any
     * other activity result.
     */
    public static int accountKitRequestCode = 99;

    /**
     * One listener shared by the clickable views, which tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.change_language:
                    break;
                case R.id.login_activate:
                    // A false return starts activation at once; otherwise retryActivation is
                    // reached from onRequestPermissionsResult.
                    if (!PermissionUtils.requestStartupPermissions(CocoActivateStartActivity.this)) {
                        retryActivation();
                    }
                    break;
                case R.id.device_setting: {
                    startActivity(new Intent(CocoActivateStartActivity.this, DeviceSettingActivity.class));
                }
                break;
                case R.id.login_terms_info: {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), TeamsOfServiceActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    };

    /**
     * Built lazily on first use and then reused, so the countdown can show it again without
     * inflating a new view.
     */
    AlertDialog waitingDialog;
    /**
     * Reloaded from ActivateInfoStore in handleDeviceAuthCodeResult, then read by the
     * carrier-confirm callbacks and by resetActivation.
     */
    ActivateInfo activateInfo;

    /**
     * Kept so showMessageDialog can tell whether one is already up, and so onCleanup can dismiss
     * it.
     */
    AlertDialog kickOutDialog = null;
    /**
     * Set when an auth code is sent or the waiting dialog shows, and cleared by
     * dismissWaitingDialog; device auth-code broadcasts are handled only while it is true.
     */
    private boolean activatingInProgress = false;

    @Override
    protected boolean shouldSkipKeyHandling() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultStatusBar();
        //如果在APP开启的时候有登录过的用户,直接跳转到主界面.
        if (LoginedUserManager.getCurrentUser() != null) {
            ActivateNavigator.routeAfterLogin(this,
                                              false);
            finish();
            return;
        }
        setContentView(R.layout.activity_cocoactivate_start);
        ActivateInfo info = ActivateInfoStore.getActivateInfo();
        // Saved info marked as manual reopens the activation screen with mode 8, while this screen
        // still finishes setting up underneath it.
        if ((info != null) && info.isManualActivate()) {
            ActivateNavigator.openActivate(
                    CocoActivateStartActivity.this.activity,
                    8);
        }
        initViews();
        // Removed again in onCleanup; the early-return path above never registers it.
        registerStateListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so a kick-out recorded while the screen was in the
        // background still shows when the user comes back.
        checkKickOutInfo();
        // The kick-out notification is cancelled 1.5 seconds after resume rather than at once.
        postDelayedSafely(new Runnable() {
            @Override
            public void run() {
                NotificationHelper.getInstance().cancelKickOutNotification();
            }
        }, 1500L);
    }

    private void initViews() {
        AZusLog.d(TAG,
                  "CocoVoice onCreate");
        TrackingUtil.trackPage("kFirstLoginPage");
        TextView tv = (TextView) findViewById(R.id.change_language);
        // The language view is hidden, but it still gets the shared listener, whose case for it
        // does nothing.
        tv.setVisibility(View.GONE);
        AppUtils.initAppState();
        tv.setOnClickListener(clickListener);
        findViewById(R.id.login_activate).setOnClickListener(clickListener);
        findViewById(R.id.main_signin).setOnClickListener(clickListener);
        findViewById(R.id.device_setting).setOnClickListener(clickListener);
        TextView terms = (TextView) findViewById(R.id.login_terms_info);
        // ORing with the current paint flags adds the underline without clearing flags already
        // set.
        terms.getPaint()
             .setFlags(Paint.UNDERLINE_TEXT_FLAG
                     | terms.getPaint()
                            .getFlags());
        terms.setOnClickListener(clickListener);
    }

    /**
     * Nothing happens unless the kick_out_info flag is true. Situations 1, 2 and 3 all show the
     * session-expired message; any other value, including the default -1, shows nothing and leaves
     * both preferences set.
     */
    private void checkKickOutInfo() {
        if (!BabaApplication.getPreferences()
                            .getBooleanPref("kick_out_info",
                                    false)) {
            return;
        }

        int kickOutSituation = BabaApplication.getPreferences()
                                              .getIntPref("kick_out_situation",
                                                      -1);
        switch (kickOutSituation) {
            case 1:
                showMessageDialog(R.string.signin_session_expired);
                break;
            case 2:
                showMessageDialog(R.string.signin_session_expired);
                break;
            case 3:
                showMessageDialog(R.string.signin_session_expired);
                break;
        }
    }

    /**
     * The preferences are cleared in two cases: a kick-out dialog is already showing, or the new
     * dialog is actually shown. If the activity is not active, the dialog is built but not shown
     * and the flags stay, so the next onResume tries again.
     */
    public void showMessageDialog(int messageId) {
        if ((kickOutDialog != null) && kickOutDialog.isShowing()) {
            BabaApplication.getPreferences()
                           .remove("kick_out_info");
            BabaApplication.getPreferences()
                           .remove("kick_out_situation");
            return;
        }
        kickOutDialog = AlertDialogBuilder.with(this)
                                          .setMessage(messageId)
                                          .setTitle(R.string.NotificationAlert)
                                          .setPositiveButton(R.string.OK,
                                                  new DialogInterface.OnClickListener() {
                                                      @Override
                                                      public void onClick(
                                                              DialogInterface dialog,
                                                              int which) {
                                                      }
                                                  })
                                          .setCancelable(false)
                                          .create();
        if (isActiveState()) {
            BabaApplication.getPreferences()
                           .remove("kick_out_info");
            BabaApplication.getPreferences()
                           .remove("kick_out_situation");
            kickOutDialog.show();
        }
    }

    /**
     * Four timed steps follow. The loading view shows at once and the auth-code-type check starts
     * on a worker thread. The version check runs at 100 ms, the Account Kit or activation branch
     * at 1600 ms, and the loading view is dismissed at 2000 ms whatever the outcome.
     */
    protected void startActivation() {
        showPleaseWait();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CheckSendAuthcodeTypeAction checkSendAuthcodeTypeAction = new CheckSendAuthcodeTypeAction(
                            true);
                    checkSendAuthcodeTypeAction.checkSendAuthcodeType();
                } catch (Exception e) {
                    AZusLog.e(TAG, e);
                    dismissLoading();
                }
            }
        }, "CheckSendAuthcodeTypeThread");

        dismissLoadingDelayed(2000L);
        postDelayedSafely(
                new Runnable() {
                    @Override
                    public void run() {
                        String deviceId = DeviceIdProvider.getDeviceId();
                        // The activation info is created from a bean built with type 1 and the
                        // current device id, not from the reply of the background check.
                        CheckSendAuthcodeTypeBean bean = new CheckSendAuthcodeTypeBean(1);
                        ActivateInfoManager.getInstance().createActivateInfo(bean,
                                deviceId);
                        // Account Kit phone login is used when the config enables it; otherwise
                        // the activation screen opens with mode 6.
                        if (SomaConfigManager.getInstance().isAccountKitEnabled()) {
                            launchAccountKit();
                        } else {
                            ActivateNavigator.openActivate(
                                    CocoActivateStartActivity.this.activity,
                                    6);
                        }
                    }
                },
                1600L);

        postDelayedSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    new CheckVersionAction().checkVersion();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        },
                100L);
    }

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        super.registerExtraActions(filter);
        filter.addAction("action.check.sendauthcodetype.broadcast");
        filter.addAction("action.device.sendauthcode.broadcast");
        filter.addAction("action.check.accountkit.token.broadcast");
    }

    @Override
    protected void onLocalBroadcast(Context context,
                                       Intent intent) {
        super.onLocalBroadcast(context,
                                  intent);
        String action = intent.getAction();
        AZusLog.i(TAG,
                  action);
        // The first two branches exclude each other. The device auth-code branch is checked apart
        // from them and runs only while activatingInProgress is set, so replies that arrive after
        // dismissWaitingDialog are ignored.
        if ("action.check.accountkit.token.broadcast".equals(action)) {
            handleUploadAuthCodeBroadcast(intent);
        } else if ("action.check.sendauthcodetype.broadcast".equals(action)) {
            handleCheckVersionResult(intent);
        }
        if (activatingInProgress && "action.device.sendauthcode.broadcast".equals(action)) {
            handleDeviceAuthCodeResult(intent);
        }
    }

    /**
     * The result code is stored under the action name itself. If it is missing it defaults to
     * 20003, and any value other than 0 shows the fallback error, whose OK button opens the
     * activation screen.
     */
    private void handleUploadAuthCodeBroadcast(Intent intent) {
        dismissLoading();

        int resultCode = intent.getIntExtra("action.check.accountkit.token.broadcast",
                20003);
        if (resultCode != 0) {
            showAccountKitError(null);
        }
    }

    /**
     * Handles the send-auth-code-type broadcast. A cached version bean that demands a forced
     * pop-up ends activation first: the timers stop and the saved info is cleared. Otherwise 20001
     * continues, 20002 clears the info, and anything else, including a missing extra (20003),
     * shows a connectivity error with err_code, which defaults to -1002.
     */
    private void handleCheckVersionResult(Intent intent) {
        CheckVersionBean bean = AppUpdateManager.getInstance()
                                                .getCheckVersionBean();
        if ((bean != null) && bean.needForcePopWindow()) {
            dismissLoading();
            ActivateNavigator.stopActivateTimers();
            ActivateInfoStore.clearActivateInfo();
            return;
        }
        int resultCode = intent.getIntExtra("action.check.sendauthcodetype.broadcast",
                20003);
        int errorCode = intent.getIntExtra("err_code",
                -1002);
        switch (resultCode) {
            case 20001:
                ActivateInfo info = ActivateInfoStore.getActivateInfo();
                // Code -1001 is shown when no activation info was saved.
                if (info == null) {
                    dismissLoading();
                    showConfirmDialog(-1001,
                            null);
                    return;
                }
                if (info.isAutoActivate()) {
                    // The flag is set before sending so that onLocalBroadcast accepts the device
                    // auth-code reply.
                    activatingInProgress = true;
                    SendAuthCodeAction action = new SendAuthCodeAction();
                    action.sendAuthCode();
                } else {
                    // For manual activation the loading view closes after 300 ms and the
                    // activation screen opens with mode 6.
                    dismissLoadingDelayed(300L);
                    ActivateNavigator.openActivate(
                            CocoActivateStartActivity.this.activity,
                            6);
                    dismissWaitingDialog();
                }
                break;
            case 20002:
                dismissLoading();
                ActivateInfoStore.clearActivateInfo();
                dismissWaitingDialog();
                break;
            default:
                dismissLoading();
                showConfirmDialog(errorCode,
                        null);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called on every countdown tick, so it creates the dialog only once and shows it only when it
     * is hidden. It also sets activatingInProgress and closes the loading view.
     */
    private void showWaitingDialog() {
        activatingInProgress = true;
        dismissLoading();
        if (waitingDialog == null) {
            View v = getLayoutInflater().inflate(
                    R.layout.activity_dialog_activate_waiting,
                    null);
            waitingTimerView = (TextView) v.findViewById(R.id.activating_waiting_timer);
            waitingDialog = AlertDialogBuilder.with(this)
                                              .setView(v)
                                              .create();
            waitingDialog.setCanceledOnTouchOutside(false);
            // Returning true for the back key consumes it, so with outside touches off the dialog
            // cannot be closed by the user.
            waitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode,
                                     KeyEvent event) {
                    //禁止按键取消dialog
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    public void dismissWaitingDialog() {
        // The flag is cleared even when the dialog was never shown.
        activatingInProgress = false;
        if ((waitingDialog != null) && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Reloads the info from the store. A missing entry gives error -1001, and any result other
     * than 10001 (missing defaults to 10004) shows err_code. On success, manual activation opens
     * the login screen, and a P2P send type not yet sent asks for carrier confirmation; any other
     * success does nothing here.
     */
    private void handleDeviceAuthCodeResult(Intent intent) {
        dismissLoading();
        activateInfo = ActivateInfoStore.getActivateInfo();
        if (activateInfo == null) {
            showConfirmDialog(-1001,
                    noOpClickListener);
            return;
        }
        int resultCode = intent.getIntExtra("action.device.sendauthcode.broadcast",
                10004);
        int errorCode = intent.getIntExtra("err_code",
                -1002);
        if (resultCode != 10001) {
            showConfirmDialog(errorCode,
                    noOpClickListener);
        } else if (activateInfo.isManualActivate()) {
            ActivateNavigator.openLoginActivity(this.activity);
            dismissWaitingDialog();
        } else if (activateInfo.isSendTypeP2P() && !activateInfo.isP2PSent()) {
            // Read into finals now so the confirm callback uses the values from the time the
            // dialog opened.
            final String toMobile = activateInfo.getTomobile();
            final String smsContent = activateInfo.getAuthsmscontent();
            dialogHelper.showCarrierConfirm(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            showWaitingDialog();
                            // A second or later attempt also shows the failure toast before
                            // counting down again.
                            if (activateInfo.getAttemptcount() > 1) {
                                showShortToast(R.string.baba_ptop_actfailtoast);
                            }
                            startRetryCountdown(activateInfo);
                            // A failure in Gate.check is only logged; the P2P-sent flag below is
                            // still set.
                            try {
                                Gate.check(CocoActivateStartActivity.this.activity,
                                           toMobile,
                                           smsContent,
                                           CocoActivateStartActivity.this);
                            } catch (Exception e) {
                                AZusLog.e(TAG,
                                          e);
                            }
                            // Saving the flag means a repeated success broadcast skips the carrier
                            // prompt.
                            activateInfo.setP2PSent(true);
                            ActivateInfoStore.saveActivateInfo(activateInfo);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            resetActivation();
                        }
                    });
        }
    }

    /**
     * The timers are stopped first so a countdown tick cannot reopen the waiting dialog. Then the
     * info is marked manual and the activation screen opens with mode 6.
     */
    private void resetActivation() {
        ActivateNavigator.stopActivateTimers();
        ActivateInfoManager.getInstance()
                           .markManualActivate(activateInfo);
        ActivateNavigator.openActivate(
                CocoActivateStartActivity.this.activity,
                6);
        dismissLoading();
        dismissWaitingDialog();
    }

    /**
     * Passed to error dialogs so their button does nothing beyond closing.
     */
    private DialogInterface.OnClickListener noOpClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,
                            int which) {
        }
    };

    /**
     * onStop runs on whatever thread calls it, while onStart and onCountdown post to the UI
     * thread. onCountdown also raises the waiting dialog while the activity is active, so a
     * running timer brings it back after a resume.
     */
    private VerifyStepListener stateListener = new VerifyStepListener() {

        @Override
        public void onStop() {
            if (waitingTimerView == null) {
                return;
            }
            waitingTimerView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitingTimerView == null) {
                        return;
                    }
                    waitingTimerView.setVisibility(View.INVISIBLE);
                }
            });
        }

        @Override
        public void onCountdown(final int seconds) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActiveState()) {
                        showWaitingDialog();
                    }
                    if (waitingTimerView == null) {
                        return;
                    }
                    waitingTimerView.setVisibility(View.VISIBLE);
                    waitingTimerView.setText(PhoneLoginUtils.formatRecoverTime(seconds));
                }
            });
        }
    };

    private void registerStateListener() {
        RecoverTimerManager.getInstance()
                           .addListener(stateListener);
    }

    /**
     * Removes the listener added in registerStateListener, so timer callbacks stop reaching this
     * activity.
     */
    @Override
    protected void onCleanup() {
        super.onCleanup();
        RecoverTimerManager.getInstance()
                           .removeListener(stateListener);
        if ((kickOutDialog != null) && kickOutDialog.isShowing()) {
            kickOutDialog.dismiss();
        }
    }

    /**
     * Closing the waiting dialog and stopping the timers first keeps a countdown tick from putting
     * the waiting dialog back over the error.
     */
    @Override
    protected void showConfirmDialog(int errCode,
                                     DialogInterface.OnClickListener listener) {
        dismissWaitingDialog();
        ActivateNavigator.stopActivateTimers();
        dialogHelper.showConnectivityError(errCode,
                listener);
    }

    /**
     * Starts Account Kit phone login that returns an access token, styled with the app's primary
     * colour; the result arrives in onActivityResult under accountKitRequestCode.
     */
    private void launchAccountKit() {
        final Intent intent = new Intent(
                getActivityContext(),
                AccountKitActivity.class);
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE,
                AccountKitActivity.ResponseType.TOKEN);

        configurationBuilder.setUIManager(new SkinManager(SkinManager.Skin.CLASSIC,
                getResources().getColor(R.color.color_primary)));
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());

        startActivityForResult(
                intent,
                accountKitRequestCode);
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final android.content.Intent intent) {
        super.onActivityResult(requestCode,
                               resultCode,
                               intent);
        // A null intent or a missing token shows the fallback error, an Account Kit error shows
        // its error-type message, and a user cancel is ignored.
        if (requestCode == accountKitRequestCode) {
            if (intent == null) {
                showAccountKitError(null);
                return;
            }
            final AccountKitLoginResult loginResult = intent.getParcelableExtra("account_kit_log_in_result");
            if (loginResult.getError() != null) {
                final String toastMessage = loginResult.getError()
                                                       .getErrorType()
                                                       .getMessage();
                showAccountKitError(toastMessage);
            } else if (loginResult.wasCancelled()) {
                //Don't needs to handle for user close accountkit page.
            } else {
                final AccessToken accessToken = loginResult.getAccessToken();
                if (accessToken != null) {
                    submitAccessToken(accessToken.getToken());
                } else {
                    showAccountKitError(null);
                }
            }
        }
    }

    private void showAccountKitError(String toastMessage) {
        // A null or empty message falls back to the network_error text; OK then sends the user to
        // the activation screen with mode 6.
        if (TextUtils.isEmpty(toastMessage)) {
            toastMessage = AppUtils.getString(R.string.network_error);
        }
        dialogHelper.showMessageDialog(toastMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                ActivateNavigator.openActivate(
                        CocoActivateStartActivity.this.activity,
                        6);
            }
        });
    }

    /**
     * With no network it shows error -1002 and stops. An empty token is dropped silently;
     * otherwise a progress view shows while the token is checked, and on an exception only that
     * view is closed.
     */
    private void submitAccessToken(String token) {
        if (!AppUtils.isNetworkAvailable()) {
            showConfirmDialog(-1002,
                    null);
            return;
        }
        if (!TextUtils.isEmpty(token)) {
            showValidatingProgress("");
            try {
                CheckAccountKitTokenAction action = new CheckAccountKitTokenAction();
                action.checkAccountKitToken(token);
            } catch (Exception e) {
                AZusLog.e(TAG,
                        e);
                dismissLoading();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull
                                                   String[] permissions,
                                           @NonNull
                                                   int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                                         permissions,
                                         grantResults);
        // Only request code 1 is handled. Any denied permission stops here without starting
        // activation, and an empty result array passes the loop and continues.
        if (1 == requestCode) {
            for (int grantResult : grantResults) {
                if (PackageManager.PERMISSION_DENIED == grantResult) {
                    return;
                }
            }
            if (PermissionUtils.checkContactsPermission(this)) {
                ContactsFactory.asyncLoadAllContacts();
            }
            retryActivation();

        }
    }

    @Override
    public int getBackBehavior() {
        return 2;
    }

    private void retryActivation() {
        // The analytics event is logged after activation has been started.
        startActivation();
        AnalyticsTracker.logLoginActivate();
    }
}

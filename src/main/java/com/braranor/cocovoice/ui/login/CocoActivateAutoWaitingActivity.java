/*
 * Waiting screen shown during phone activation, with fixed activating text and its timer hidden.
 * It reacts to two local broadcasts whose action strings also serve as the extra keys carrying the
 * result code. A send-auth-code result of 10001 uses the stored VerifyPhoneInfo either to finish a
 * manual activation or to send the P2P verification SMS once before onAuthCodeSent; any other
 * result shows an error dialog. A signup-status result of 10001 starts a signup check when auth is
 * ready, online and not finished. The auth listener is added in onCreate and removed in
 * unregisterAuthListener.
 */
package com.braranor.cocovoice.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.httpservice.action.AuthStatusPollAction;
import com.braranor.cocovoice.ui.login.auth.AuthHelper;
import com.braranor.cocovoice.ui.login.auth.AuthListenerCategory;
import com.braranor.cocovoice.ui.login.auth.AuthManager;
import com.braranor.cocovoice.ui.login.verifyphone.VerifyPhoneInfo;
import com.braranor.cocovoice.ui.login.verifyphone.VerifyPhoneStore;
import com.braranor.cocovoice.utils.NetworkUtils;
import com.braranor.cocovoice.utils.SmsUtils;

@Deprecated
public class CocoActivateAutoWaitingActivity extends BaseLoginActivity {
    private static final String TAG = CocoActivateAutoWaitingActivity.class.getSimpleName();

    TextView timerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultStatusBar();
        inflateAndAddView(R.layout.activity_activate_waiting);

        // Runs only when the launching intent carries extra_from equal to 12.
        if (isFromActivation()) {
            AuthStatusPollAction amc = new AuthStatusPollAction();
            amc.cancel();
        }

        initWaitingViews();
        registerAuthListener();
    }

    private void initWaitingViews() {
        TextView titleView = (TextView) this.findViewById(R.id.activating_title);
        TextView descView = (TextView) this.findViewById(R.id.activating_description);

        titleView.setText(R.string.baba_activating);
        descView.setText(R.string.baba_activate_wait);

        timerView = (TextView) findViewById(R.id.activating_waiting_timer);
        timerView.setVisibility(View.GONE);
    }

    private int startFrom = -1;
    /**
     * readStartFrom reads the intent again on every call and stores the value in startFrom; it
     * stays -1 when there is no intent or no extra.
     */
    private boolean isFromActivation() {
        return readStartFrom() == 12;
    }

    private int readStartFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            startFrom = intent.getIntExtra("extra_from", -1);
            AZusLog.d(TAG, "mStartFrom intent:" + startFrom);
        }

        return startFrom;
    }


    @Override
    protected void registerExtraActions(IntentFilter intentfilter) {
        // Only actions added here reach onLocalBroadcast; the base class is expected to add its
        // own through this hook.
        intentfilter.addAction("action.device.sendauthcode.broadcast");
        intentfilter.addAction("action.CheckSignupStatusAction.broadcast");
    }


    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        super.onLocalBroadcast(context, intent);

        String action = intent.getAction();
        AZusLog.e(TAG, action);

        if ("action.device.sendauthcode.broadcast".equals(action)) {
            handleSendAuthCode(intent);
        } else if ("action.CheckSignupStatusAction.broadcast".equals(action)) {
            handleCheckSignupStatus(intent);
        }
    }

    private DialogInterface.OnClickListener dialogClickListener = new AutoWaitingDialogListener(this);


    private AuthListenerCategory authListener = new AutoWaitingAuthListener(this);

    private void handleSendAuthCode(Intent intent) {
        VerifyPhoneInfo info = VerifyPhoneStore.load();
        // With no saved verification state nothing can proceed, so error -1001 is shown and the
        // broadcast is otherwise ignored.
        if (info == null) {
            showErrorDialog(-1001, dialogClickListener);
            return;
        }

        // When the extras are missing, the defaults 10004 and -1002 apply, so the switch falls to
        // the error branch with code -1002.
        int result = intent.getIntExtra("action.device.sendauthcode.broadcast", 10004);
        int err_code = intent.getIntExtra("err_code", -1002);
        switch (result) {
            case 10001:
                // Manual activation finishes here and returns early, so it never sends an SMS or
                // calls onAuthCodeSent.
                if (info.isManualActivate()) {
                    // 手动激活流程
                    AuthHelper.completeActivation(hostActivity);

                    onActivated();
                    return;
                }

                // The isP2PSent check plus the saved flag make the SMS go out at most once per
                // stored state. A send failure is only logged, yet the flag is still set, so later
                // broadcasts do not retry.
                if (info.isSendTypeP2P() && !info.isP2PSent()) {
                    String toMobile = info.getTomobile();
                    String smsContent = info.getAuthsmscontent();
                    try {
                        SmsUtils.sendSms(hostActivity, toMobile, smsContent, this);
                    } catch (Exception e) {
                        AZusLog.e(TAG, e);
                    }
                    info.setP2PSent(true);
                    VerifyPhoneStore.save(info);
                }
                onAuthCodeSent(info);
                break;

            default:
                showErrorDialog(err_code, dialogClickListener);
                break;
        }
    }

    private void handleCheckSignupStatus(Intent intent) {
        // A missing extra defaults to 10003, which the check below ignores.
        int result = intent.getIntExtra("action.CheckSignupStatusAction.broadcast", 10003);

        if (result == 10001) {
            // All three conditions must hold, so a broadcast arriving after auth finished, or
            // while offline, starts no new check.
            if (AuthHelper.isReady() && NetworkUtils.isConnected()
                    && !AuthHelper.isFinished()) {
                loginHelper.checkSignupStatus(new AutoWaitingSignupCallback(this));
            }
        }

    }

    private void registerAuthListener() {
        AuthManager.getInstance().addListener(authListener);
    }

    @Override
    protected void unregisterAuthListener() {
        super.unregisterAuthListener();

        AuthManager.getInstance().removeListener(authListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user on this screen while activation is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void showErrorDialog(int errCode, DialogInterface.OnClickListener listener) {
        // Auth state is reset before any dialog shows; loginHelper and the superclass then both
        // get the same listener for the error code.
        AuthHelper.reset();
        loginHelper.handleError(errCode, listener);

        super.showErrorDialog(errCode, listener);


    }

    @Override
    protected void onNetOff() {
        AZusLog.d(TAG, "netOffEvent");
        // do nothing
    }


}

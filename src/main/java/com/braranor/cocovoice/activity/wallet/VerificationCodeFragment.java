/*
 * Collects a four-digit code for the logged-in user's phone and passes it on to the password page.
 * The page shows the user's phone number and a code field that stays locked at first. The resend
 * button starts a countdown listener and calls WalletUtils.refreshWalletData. When event 23
 * succeeds, the field is unlocked and a 60-second timer starts. A completed four-digit entry is
 * sent with requestCoinInfo. When event 24 succeeds, the page keyed 76 opens with the code and
 * this page removes itself.
 */
package com.braranor.cocovoice.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;
import com.braranor.cocovoice.ui.login.activate.RecoverTimerManager;
import com.braranor.cocovoice.ui.login.activate.VerifyStepListener;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imwallet.proto.GetAuthCodeResponse;
import com.selvevik.javaserver.imwallet.proto.VerifyAuthCodeResponse;

/**
 *   设置钱包前验证绑定的手机号
 */
public class VerificationCodeFragment extends ActionBarBaseFragment implements
    EventDispatcher.Listener {

    private TextView phoneText;
    private CurrentUser currentUser;
    private EditText codeInput;
    private Button resendButton;
    private VerifyStepListener countdownListener;
    /**
     * Holds the last four-digit entry, so that a successful event 24 can forward it.
     */
    private String verifiedCode;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        // Subscribes to events 23 and 24. onDestroy removes both ids.
        EventDispatcher.getInstance().addListener(this, 23);
        EventDispatcher.getInstance().addListener(this, 24);
        setupPage();
        return view;
    }

    private void setupPage() {
        View detailView = addCustomView(R.layout.setting_verification_code_main);
        setTitleRes2(R.string.verify_title);
        setNavigationBackVisible(true);
        phoneText = (TextView) detailView.findViewById(R.id.phone_number);
        codeInput = ((EditText) detailView.findViewById(R.id.dashline_edittext));
        resendButton = (Button) detailView.findViewById(R.id.try_again);
        currentUser = LoginedUserManager.getCurrentUser();
        // With no logged-in user, the page removes itself and never wires up the input or the
        // button.
        if (currentUser == null) {
            removeSelfFromContainer();
            return;
        }
        phoneText.setText(currentUser.getCountryPhone());
        // The code field cannot take focus until event 23 reports success, so nothing can be typed
        // before then.
        codeInput.setFocusable(false);
        codeInput.setFocusableInTouchMode(false);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String trimText = editable.toString();
                // Only an all-digit text of exactly four characters is sent. For example, "12a4"
                // fails the digit check and "123" fails the length check. An empty string passes
                // isDigitsOnly but fails the length check.
                if (TextUtils.isDigitsOnly(trimText)) {
                    if (trimText.length() == 4) {
                        verifiedCode = trimText;
                        commitHost();
                        WalletUtils.requestCoinInfo(verifiedCode);
                    }
                }
            }
        });

        resendButton.setEnabled(true);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
    }

    /**
     * The countdown listener is attached before the refresh request. That way, ticks from the
     * timer started on a successful event 23 reach the button.
     */
    private void resendCode() {
        commitHost();
        startCountdown();
        setSoftInputModeAdjust();
        WalletUtils.refreshWalletData();
    }

    private void startCountdown() {
        // The previous listener is removed first, so repeated resends do not stack listeners on
        // the shared timer.
        RecoverTimerManager.getInstance().removeListener(countdownListener);
        countdownListener = new VerifyStepListener() {
            @Override
            public void onCountdown(final int time) {
                // Updates are queued with post, and each checks resendButton for null before
                // changing it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (resendButton == null) {
                            return;
                        }
                        resendButton.setEnabled(false);
                        resendButton.setVisibility(View.VISIBLE);
                        // While the timer runs, the button is disabled and shows the formatted
                        // time left.
                        resendButton.setText(getFormatString(R.string.try_again_in, PhoneLoginUtils.formatRecoverTime(time)));
                    }
                });
            }

            @Override
            public void onStart() {
                // When the timer signals onStart, the button is re-enabled and its label reset, so
                // the user can request again.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (resendButton == null) {
                            return;
                        }
                        resendButton.setText(R.string.startview_inputcorrectuid);
                        resendButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onStop() {
            }
        };
        RecoverTimerManager.getInstance().addListener(countdownListener);
        // If the timer is already running, the seconds left are pushed to the button at once. For
        // example, 42 seconds left shows at once instead of on the next tick. A value of -1 is
        // skipped.
        if (RecoverTimerManager.getInstance().isRecoverTimerRunning()) {
            int recoverTime = RecoverTimerManager.getInstance().getSecondsLeft();
            AZusLog.d("SettingVerificationCodeFragment", "recoverTime: " + recoverTime);
            if (recoverTime != -1) {
                countdownListener.onCountdown(recoverTime);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Cancels the shared timer and detaches this listener before the base teardown, so no
        // callback targets this page afterwards.
        RecoverTimerManager.getInstance().cancel();
        RecoverTimerManager.getInstance().removeListener(countdownListener);
        super.onDestroy();
        EventDispatcher.getInstance().removeListener(this, 23);
        EventDispatcher.getInstance().removeListener(this, 24);
    }

    @Override
    public void onEvent(int i, Object... objects) {
        if (objects != null && objects.length > 0) {
            dismissLoading();
            // The second element is parsed as the error code. The first element is passed along as
            // the typed response.
            handleResponse(i, Integer.parseInt(objects[1] + ""), objects);
        }
    }

    private void handleResponse(int i, int errorCode, Object... objects) {
        if (errorCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
            if (23 == i) {
                GetAuthCodeResponse authCodeResponse = (GetAuthCodeResponse) objects[0];
                codeInput.setFocusableInTouchMode(true);
                codeInput.setFocusable(true);
                codeInput.requestFocus();
                // A successful event 23 unlocks and focuses the field, then starts the 60-second
                // timer that drives the resend countdown.
                RecoverTimerManager.getInstance().startRecoverTimer(60);
            } else if (24 == i) {
                VerifyAuthCodeResponse authCodeResponse = (VerifyAuthCodeResponse) objects[0];
                Intent intent = new Intent();
                // 76 is the key that PasswordSettingFragment returns, and that page reads
                // extra_sns_code. A non-empty code sends it down the set-new-password path.
                intent.putExtra("extra_sns_code", verifiedCode);
                MainTabNavigator.open(activity, 76, intent);
                removeSelfFromContainer();
            }
        } else if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_GET_AUTH_CODE_REACH_MAX_SEND_COUNT.getValue()) {
            // This message uses a fixed 6, not the error code.
            showShortToast(getFormatString(R.string.phone_verification_timeout_hours, 6));
        } else if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_AUTH_CODE_EXPIRED.getValue()) {
            showShortToast(getFormatString(R.string.register_code_exp, errorCode));
        } else if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_AUTH_CODE_NOT_MATCH.getValue()) {
            showShortToast(getFormatString(R.string.invalid_authenticode, errorCode));
        } else {
            showErrorToast(R.string.network_error, errorCode);
        }
    }

    @Override
    public int getFragmentKey() {
        return 77;
    }
}

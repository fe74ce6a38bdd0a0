/*
 * Runs the wallet payment-password flow as a small state machine over one entry field. It acts
 * each time the field reaches six or more characters. When WalletUtils.isWalletOpen() is true and
 * the intent carries no snsCode, the user first enters the current password, then the new one
 * twice. Otherwise the new password is entered twice and bound together with snsCode. Server
 * results arrive as dispatcher events 25, 27 and 28, which handleErrorCode turns into toasts, a
 * retry dialog, the end of the flow or the next step.
 */
package com.braranor.cocovoice.activity.wallet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.uiwidget.PasswordInputText;
import com.selvevik.errorcode.proto.ECocoErrorcode;

/**
 *   设置钱包支付密码
 */
public class PasswordSettingFragment extends ActionBarBaseFragment implements EventDispatcher.Listener{

    private PasswordInputText passwordInput;
    /**
     * Stays null until event 27 succeeds. handleInput then copies the entry still in the field
     * into it, which is why that entry is not cleared before the request.
     */
    private String originalPassword = null;
    /**
     * The first and repeat entries of the new password. Both are reset to null when they differ or
     * when back is pressed during the confirm step.
     */
    private String firstInput = null;
    private String confirmInput = null;
    /**
     * Set once in setupPage. False selects the change path, which verifies the old password first.
     */
    private boolean isSettingNew = true;
    /**
     * True between the first new entry and its confirmation. It decides whether back returns to
     * the first entry.
     */
    private boolean inConfirmStep = false;
    private String snsCode;
    private TextView tipsText;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        // Subscribes to events 25, 28 and 27. onDestroy removes the same three ids, so any new id
        // must be added in both places.
        EventDispatcher.getInstance().addListener(this, 25);
        EventDispatcher.getInstance().addListener(this, 28);
        EventDispatcher.getInstance().addListener(this, 27);
        setupPage();
        init();
        return view;
    }

    private void setupPage() {
        View detailView = addCustomView(R.layout.setting_password_main);
        setTitleRes2(R.string.baba_wallet_password_set2);
        setNavigationBackVisible(true);
        snsCode = getIntent2().getStringExtra("extra_sns_code");
        tipsText = (TextView) detailView.findViewById(R.id.pwd_tips);
        // The mode depends on both conditions. Arriving with a non-empty snsCode forces the
        // set-new path even when the wallet is already open.
        if (WalletUtils.isWalletOpen() && TextUtils.isEmpty(snsCode)) {
            isSettingNew = false;
            tipsText.setText(R.string.baba_wallet_password_rriginal_tip);
        } else {
            isSettingNew = true;
            tipsText.setText(R.string.baba_wallet_password_set_password);
        }

        passwordInput = (PasswordInputText) detailView.findViewById(R.id.pwd_input);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each step clears the field with setText(""), which fires this watcher again with
                // length 0. Because of the length check, that second call does nothing and no step
                // runs twice.
                if (editable.length() >= 6) {
                    // While the old password is still unverified on the change path, the entry is
                    // sent with requestDepositAddress instead of advancing the flow. The field is
                    // left as is, so that handleInput can read it after event 27.
                    if (WalletUtils.isWalletOpen() && TextUtils.isEmpty(snsCode) && TextUtils.isEmpty(originalPassword)) {
                        commitHost();
                        WalletUtils.requestDepositAddress(passwordInput.getText().toString());
                    } else {
                        handleInput();
                    }
                }
            }
        });

    }

    private void init() {

    }
    @Override
    public boolean handlesBackPress() {
        // During the confirm step, back returns to the first new-password entry instead of leaving
        // the page. originalPassword is kept, so the old password is not asked again. Otherwise
        // this returns false, and back is handled as usual.
        if (inConfirmStep) {
            passwordInput.setText("");
            tipsText.setText(R.string.baba_wallet_password_set_password);
            firstInput = null;
            confirmInput = null;
            inConfirmStep = false;
            return true;
        }
        return inConfirmStep;
    }

    @Override
    protected void onNavigationClick() {
        if(container != null) {
            container.handleBack(inConfirmStep);
        }
    }

    /**
     * Moves one step per completed entry. For example, on the new path, typing 123456 stores
     * firstInput and clears the field. Typing 123456 again matches and calls
     * bindCoinAccount(snsCode, "123456"). Typing 654321 instead shows the mismatch toast and
     * starts over.
     */
    private void handleInput() {
        if (isSettingNew) {
            if (TextUtils.isEmpty(firstInput)) {
                inConfirmStep = true;
                firstInput = passwordInput.getText().toString();
                passwordInput.setText("");
                tipsText.setText(R.string.baba_wallet_password_enter_again);
            } else {
                confirmInput = passwordInput.getText().toString();
                if (firstInput.equals(confirmInput)) {
                    commitHost();
                    WalletUtils.bindCoinAccount(snsCode, firstInput);
                } else {
                    showShortToast(R.string.baba_wallet_password_notmatch);
                    inConfirmStep = false;
                    passwordInput.setText("");
                    tipsText.setText(R.string.baba_wallet_password_set_password);
                    firstInput = null;
                    confirmInput = null;
                }
            }
        } else {
            // On the change path, the first call comes from a successful event 27 and captures the
            // verified old password. Later calls collect and confirm the new password, and
            // updateCoinAddress then receives both the old and the new one.
            if (TextUtils.isEmpty(originalPassword)) {
                originalPassword = passwordInput.getText().toString();
                passwordInput.setText("");
                tipsText.setText(R.string.baba_wallet_password_set_password);
            } else {
                if (TextUtils.isEmpty(firstInput)) {
                    inConfirmStep = true;
                    firstInput = passwordInput.getText().toString();
                    passwordInput.setText("");
                    tipsText.setText(R.string.baba_wallet_password_enter_again);
                } else {
                    confirmInput = passwordInput.getText().toString();
                    if (firstInput.equals(confirmInput)) {
                        commitHost();
                        WalletUtils.updateCoinAddress(originalPassword, firstInput);
                    } else {
                        showShortToast(R.string.baba_wallet_password_notmatch);
                        inConfirmStep = false;
                        passwordInput.setText("");
                        tipsText.setText(R.string.baba_wallet_password_set_password);
                        firstInput = null;
                        confirmInput = null;
                    }
                }

            }
        }
    }



    @Override
    public void onEvent(int i, Object... objects) {
        // The error code is taken from the string form of objects[1]. The payload in objects[0] is
        // not used here.
        if (objects != null && objects.length > 0) {
            dismissLoading();
            handleErrorCode(i, Integer.parseInt(objects[1] + ""));
        }
    }

    private void handleErrorCode(int i, int errorCode) {
        // A wrong pay password is checked before any other result. Retry clears the field, while
        // forget opens the wallet detail and removes this page.
        if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_PAY_PWD_NOT_MATCH.getValue()) {
            new AlertDialog.Builder(activity)
                .setTitle(R.string.Failed)  // 标题
                .setMessage(R.string.baba_chat_transfer_pay_errortip)
                .setPositiveButton(R.string.baba_wallet_password_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        passwordInput.setText("");
                    }
                })
                .setNegativeButton(R.string.baba_wallet_password_forget, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        WalletUtils.openWalletDetail(getContext());
                        removeSelfFromContainer();
                    }
                }).show();
            return;
        }

        if (errorCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
            // Success on event 25 or 28 enables the wallet, shows the done toast and collapses the
            // page. Success on event 27 only advances handleInput to capture the old password.
            if (25 == i) {
                WalletUtils.enableWallet();
                showShortToast(R.string.baba_wallet_password_done);
                collapseContainer();
            } else if (28 == i) {
                WalletUtils.enableWallet();
                showShortToast(R.string.baba_wallet_password_done);
                collapseContainer();
            } else if (27 == i) {
                handleInput();
            }
        } else if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_RECEIVER_NOT_SUPPORT.getValue()) {
            showShortToast(getFormatString(R.string.baba_social_group_oldver, errorCode));
        } else if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_LESS_THAN_MIN_AMOUNT.getValue()) {
            showShortToast(getFormatString(R.string.baba_wallet_transfer_lowamount, errorCode));
        } else if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_GET_AUTH_CODE_REACH_MAX_SEND_COUNT.getValue()) {
            // This message is formatted with a fixed 6 rather than the error code.
            showShortToast(getFormatString(R.string.phone_verification_timeout_hours, 6));
        } else if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_AUTH_CODE_EXPIRED.getValue()) {
            showShortToast(getFormatString(R.string.register_code_exp, errorCode));
        } else if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_AUTH_CODE_NOT_MATCH.getValue()) {
            showShortToast(getFormatString(R.string.invalid_authenticode, errorCode));
        } else if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_PAY_PWD_REACH_MAX_COUNT.getValue()) {
            showShortToast(getFormatString(R.string.baba_wallet_password_wrong, errorCode));
        } else if (errorCode == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_MORE_THAN_MAX_AMOUNT.getValue()) {
            showShortToast(getFormatString(R.string.baba_wallet_transfer_overlimit, errorCode));
        } else {
            // Any code not listed above falls back to the generic network error toast, which is
            // given the code.
            showErrorToast(R.string.network_error, errorCode);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().removeListener(this, 25);
        EventDispatcher.getInstance().removeListener(this, 28);
        EventDispatcher.getInstance().removeListener(this, 27);
    }
    @Override
    public int getFragmentKey() {
        return 76;
    }
}

/*
 * Collects a phone number and country for account verification, submits it, and reacts to the
 * server's replies, which arrive as local broadcasts. onCreate needs a pending ActivateInfo in
 * ActivateInfoStore; without one it shows a verified dialog for a logged-in user or closes. The
 * number is prefilled from intent extras, the current user or a device guess. The country can be
 * changed through SelectCountryActivity, and Next sends a CheckDevkeyAndPhoneAction. A
 * validate-phone broadcast leads to a confirmation dialog that sends SendAuthCodeAction, and a
 * send-auth-code broadcast opens CocoActivateManuaInputCodeActivity or shows an error.
 */
package com.braranor.cocovoice.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.httpservice.action.CheckDevkeyAndPhoneAction;
import com.braranor.cocovoice.httpservice.action.SendAuthCodeAction;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;
import com.braranor.cocovoice.ui.login.activate.CountryCodes;
import com.braranor.cocovoice.ui.login.activate.PhoneLoginUtils;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfo;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoStore;
import com.braranor.cocovoice.uiwidget.ResizeRelativeLayout;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.Gate;
import com.braranor.cocovoice.utils.TrackingUtil;

public class CocoActivateManuaInputNumActivity extends BaseLoginActivity {
    public static final String activateInputLogTag = CocoActivateManuaInputNumActivity.class.getSimpleName();
    private Button countryButton;
    private TextView countryCodeText;
    private EditText phoneNumberInput;
    private Button nextButton;
    private TextWatcher phoneTextWatcher = null;


    /**
     * Snapshot of the store taken once in onCreate; the broadcast handlers read ActivateInfoStore
     * again instead of using this field.
     */
    private ActivateInfo activateInfo = null;
    /**
     * Current selection, set by restoreCountryAndPhone and by the country picker result;
     * countryName also chooses the formatting used by the phone text watcher.
     */
    private String countryCode;
    private String countryName;
    /**
     * Holds this activity so the anonymous dialog listeners can start activities and route without
     * qualifying the outer class.
     */
    private Activity activity3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity3 = this;
        activateInfo = ActivateInfoStore.getActivateInfo();
        // The early return skips initViews, so every view field stays null on this path.
        if (activateInfo == null) {
            CurrentUser user = LoginedUserManager.getCurrentUser();
            if (user != null) {
                dialogHelper.showVerifiedDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivateNavigator.routeAfterLogin(activity3, true);
                    }
                });
            } else {
                finish();
            }
            return;
        }

        initViews();
        initPhoneInput();

        TrackingUtil.trackPage("kEnterPhoneVerfy");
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware Back key is swallowed here and never reaches the superclass; every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current country and watcher untouched.
        if (resultCode != RESULT_OK) {
            AZusLog.d(activateInputLogTag, "onActivityResult resultCode=" + resultCode);
            return;
        }
        // 1024 is the request code used when SelectCountryActivity is launched from the country
        // button.
        if (requestCode == 1024) {
            if (data != null) {
                countryName = data.getExtras().getString("country_name");
                countryCode = data.getExtras().getString("country_code");
            }
            // If the picker returned no data, the previous name and code are shown again
            // unchanged.
            countryButton.setText(countryName);
            countryCodeText.setText(countryCode);
            // The old watcher is passed in and the returned one stored, so the next rebuild has
            // the current reference; the watcher follows the newly chosen country.
            phoneTextWatcher = PhoneLoginUtils.initPhoneInputWatcher(phoneNumberInput, countryName, phoneTextWatcher);
            // Rebinding ties Next to the phone input again after the watcher changes.
            bindButtonToInputs(nextButton, new EditText[]{phoneNumberInput});
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearFocusAndHideIME(phoneNumberInput);
    }

    private void initViews() {
        inflateAndAddView(R.layout.activity_bindphone_inputnumber);

        setTitle(R.string.verify_title);
        setBackNavigation(true);

        countryButton = (Button) findViewById(R.id.select_country_text);
        countryCodeText = (TextView) findViewById(R.id.edittext_countrycode);
        phoneNumberInput = (EditText) findViewById(R.id.edittext_phone);
        phoneNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Every branch returns true, so the editor action is always consumed and the IME
                // action key never triggers any default behaviour.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                boolean enter = event != null && event.isShiftPressed();
                if (enter == true) {
                    return true;
                }
                return true;
            }
        });

        findViewById(R.id.select_country_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(v.getContext(), SelectCountryActivity.class);
                startActivityForResult(i, 1024);
            }
        });
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.main_layout);
        ResizeRelativeLayout relativeLayout = (ResizeRelativeLayout) this.findViewById(R.id.resize_layout);
        // The resize layout reports size changes to a KeyboardShiftListener that receives the main
        // layout and the Next button.
        relativeLayout.setCallback(new KeyboardShiftListener(layout, nextButton));
        // A tap on the background area hides the soft keyboard.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIME(phoneNumberInput);
            }
        });
    }


    @Override
    protected void handleBack() {
        AZusLog.e(activateInputLogTag, "pressBackKeyEvent");

        // Clearing the store means a later onCreate finds no ActivateInfo and does not reopen this
        // flow.
        exitWithCleanup();
        ActivateInfoStore.clearActivateInfo();
    }

    private void initPhoneInput() {
        // This must run first because the watcher set up below reads countryName, which
        // restoreCountryAndPhone fills in.
        restoreCountryAndPhone();

        long start = System.currentTimeMillis();
        requestFocusDelayed(phoneNumberInput);
        AZusLog.d(activateInputLogTag, " focusEditText(m_phoneNumberInput) use time: " + (System.currentTimeMillis() - start));
        // The watcher is installed in a posted runnable, so it attaches after the text that
        // restoreCountryAndPhone set.
        postSafely(new Runnable() {
            @Override
            public void run() {
                phoneTextWatcher = PhoneLoginUtils.initPhoneInputWatcher(phoneNumberInput, countryName, phoneTextWatcher);
            }
        });
        bindButtonToInputs(nextButton, new EditText[]{phoneNumberInput});
        AZusLog.d(activateInputLogTag, " initPhoneNumberInputTextWatcher use time: " + (System.currentTimeMillis() - start));
    }

    /**
     * Picks a number and country from three sources in order: intent extras, then the current
     * user, then a device guess. Each source is tried only while the code or the number is still
     * empty.
     */
    private void restoreCountryAndPhone() {
        String phoneNumber = null;
        String countryCode = null;
        // case 1: number and country passed in by the caller
        Intent intent = getIntent();
        // Only a caller that sets extra_from to 3 supplies the number and country code through
        // extras.
        if (intent != null
                && 3 == intent.getIntExtra("extra_from", -1)) {
            phoneNumber = intent.getStringExtra("extra_phone_number");
            countryCode = intent.getStringExtra("extra_country_code");
        }
        AZusLog.d(activateInputLogTag, "bindCountry case 1 from ValidatePhoneVerificationActivity :phoneNumber = " + phoneNumber + ", countryCode = " + countryCode);

        // case 2: fall back to the current user
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phoneNumber)) {
            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            if (currentUser != null) {
                countryCode = currentUser.getCountry();
                phoneNumber = PhoneLoginUtils.stripCountryPhone(this.countryCode);
                AZusLog.d(activateInputLogTag, "bindCountry case 2 current phoneNumber = " + phoneNumber + ", countryCode = " + countryCode);
            }
        }

        // case 3: guess the country and number from the device
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phoneNumber)) {
            // The guessed country name is mapped through CountryCodes, and the result is used as
            // the country code for reading the device's own number.
            String guessCountryName = CountryCodes.guessCountry(this, true);
            String guessCountryCode = CountryCodes.getInstance().getCountryName(guessCountryName);
            phoneNumber = PhoneLoginUtils.getLocalPhoneNumber(this, guessCountryCode);
            AZusLog.d(activateInputLogTag, "bindCountry case 3 guess phoneNumber = " + phoneNumber + ", countryCode = " + guessCountryCode
                    + " fullCountryName = " + guessCountryName);
            this.countryCode = guessCountryCode;
            countryName = guessCountryName;
        } else {
            this.countryCode = countryCode;
            // When both values are known, the country name is looked up from the code together
            // with the number.
            this.countryName = CountryCodes.getInstance().getCountryByPhone(countryCode,phoneNumber);
        }


        // If either the code or the name is still empty, both fall back to the default pair
        // together, so the two always match.
        if (TextUtils.isEmpty(this.countryCode) || TextUtils.isEmpty(this.countryName)) {
            this.countryCode = CountryCodes.getInstance().getDefaultCountryCode();
            this.countryName = CountryCodes.getInstance().getDefaultCountryName();
        }
        countryButton.setText(countryName);
        countryCodeText.setText(this.countryCode);

        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumberInput.setText(phoneNumber);
            Editable editable = phoneNumberInput.getText();
            if (editable != null) {
                // The cursor goes to the end of the trimmed text; for "5551234" the selection is
                // 7.
                phoneNumberInput.setSelection(editable.toString().trim().length());
            }
        } else {
            phoneNumberInput.setText("");
        }

    }


    @Override
    protected void registerExtraActions(IntentFilter filter) {
        super.registerExtraActions(filter);
        // Both actions must be registered here, or onLocalBroadcast never receives the validate
        // and send-auth-code results.
        filter.addAction("action.validate.phone.broadcast");
        filter.addAction("action.device.sendauthcode.broadcast");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        super.onLocalBroadcast(context, intent);
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("action.validate.phone.broadcast".equals(action)) {
            handleUploadAuthCodeBroadcast(intent);
        } else if ("action.device.sendauthcode.broadcast".equals(action)) {
            handleSendAuthCodeResult(intent);
        }

    }

    private void handleSendAuthCodeResult(Intent intent) {
        dismissLoading();
        // The result code is read from an extra keyed by the action name itself. A missing extra
        // gives -1, which falls to the default branch, and that branch shows err_code (default
        // -1002).
        int errorCode = intent.getIntExtra("action.device.sendauthcode.broadcast", -1);
        int err_code = intent.getIntExtra("err_code", -1002);
        ActivateInfo activateInfo = ActivateInfoStore.getActivateInfo();
        // -1001 is shown when the store has been cleared before the reply arrived.
        if (activateInfo == null) {
            dialogHelper.showConnectivityError(-1001, null);
            return;
        }
        switch (errorCode) {
            case 10001: {
                // With a non-P2P send type, or with a P2P message already sent, the flow goes
                // straight to the code screen; only an unsent P2P case shows the carrier dialog
                // first.
                if (!activateInfo.isSendTypeP2P() || activateInfo.isP2PSent()) {
                    openActivationCodeScreen();
                    startRetryCountdown(activateInfo);
                    return;
                }

                final String toMobile = activateInfo.getTomobile();
                final String authSmsContent = activateInfo.getAuthsmscontent();

                dialogHelper.showCarrierDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A failure in Gate.check is only logged; the flow still marks the
                            // message sent and moves on.
                            Gate.check(activity3, toMobile, authSmsContent, CocoActivateManuaInputNumActivity.this);
                        } catch (Exception e) {
                            AZusLog.e(activateInputLogTag, e);
                        }

                        // Marking it sent makes a repeated 10001 result skip the carrier dialog.
                        activateInfo.setP2PSent(true);
                        openActivationCodeScreen();
                        startRetryCountdown(activateInfo);
                    }
                });
                break;
            }
            case 10002: {
                // 10002 shows the retry waiting time stored in ActivateInfo.
                dialogHelper.showSubmitRequest(activateInfo.getRetryWaitingTime());
                break;
            }
            default: {
                dialogHelper.showConnectivityError(err_code, null);
                break;
            }
        }

    }


    private void openActivationCodeScreen() {
        Intent intent = new Intent();
        // extra_from 2 tells the code screen which screen opened it.
        intent.putExtra("extra_from", 2);
        intent.setClass(activity3, CocoActivateManuaInputCodeActivity.class);
        activity3.startActivity(intent);
        // This screen closes right after starting the code screen, so Back from there does not
        // return here.
        exitWithCleanup();
    }

    protected void handleUploadAuthCodeBroadcast(Intent intent) {
        dismissLoading();
        // The result code sits under an extra named after the action; -1 when absent, which ends
        // in the default error dialog.
        int errorCode = intent.getIntExtra("action.validate.phone.broadcast", -1);
        int err_code = intent.getIntExtra("err_code", -1002);
        switch (errorCode) {
            case 20001: {
                ActivateInfo activateInfo = ActivateInfoStore.getActivateInfo();
                if (activateInfo == null) {
                    dialogHelper.showConnectivityError(-1001, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitWithCleanup();

                        }
                    });
                    return;
                }
                final String formatMobile = activateInfo.getFormatmobile();
                // The first listener handles cancel by clearing the input; the second confirms,
                // shows progress for the formatted number and sends the auth code.
                dialogHelper.showConfirmPhone(formatMobile, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != phoneNumberInput) {
                            phoneNumberInput.setText("");
                        }
                        TrackingUtil.trackPage("verification_popup_cancel");

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressMessage(formatMobile);
                        SendAuthCodeAction action = new SendAuthCodeAction();
                        action.sendAuthCode();
                        TrackingUtil.trackPage("verification_popup_approve");
                    }
                });
                break;
            }
            case 20002: {
                // 20002 closes the screen without any dialog.
                exitWithCleanup();
                break;
            }
            case 20004: {
                // 20004 shows the example number sent by the server and clears the input if the
                // user chooses to re-enter it.
                String realPhoneNumber = intent.getStringExtra("extra.validate.phone.example.phone");
                dialogHelper.showReenterNumber(realPhoneNumber, clearInputListener);
                break;
            }
            default: {
                dialogHelper.showConnectivityError(err_code, null);
                break;
            }
        }
    }


    /**
     * Stops early with a dialog when there is no network or the app cache directory is
     * unavailable. An empty trimmed number does nothing at all.
     */
    private void submitPhoneNumber() {
        if (!AppUtils.isNetworkAvailable()) {
            showConfirmDialog(-1002, (DialogInterface.OnClickListener) null);
            return;
        }

        if (null == ApplicationHelper.getContext().getCacheDir()) {
            TrackingUtil.trackPage("kApplicationCacheDirInaccessible");
            dialogHelper.showSysError();
            return;
        }

        String phone = phoneNumberInput.getText().toString().trim();
        // The country code is read from the displayed text, so it reflects either the restored
        // value or the picker's choice.
        String countryCode = countryCodeText.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            showValidatingProgress(phone);
            clearFocusAndHideIME(phoneNumberInput);
            try {
                CheckDevkeyAndPhoneAction action = new CheckDevkeyAndPhoneAction();
                action.checkDevkeyAndPhone(countryCode, phone);
                AnalyticsTracker.logLoginNextClick();
            } catch (Exception e) {
                AZusLog.e(activateInputLogTag, e);
                dismissLoading();
            }
        }
    }


    /**
     * Used by the 20004 dialog to empty the field and reopen the keyboard for a new entry.
     */
    private DialogInterface.OnClickListener clearInputListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (null != phoneNumberInput) {
                phoneNumberInput.setText("");
                showIME(phoneNumberInput);
            }
        }
    };


    @Override
    protected void showConfirmDialog(int errCode, DialogInterface.OnClickListener listener) {
        // Routes every confirm dialog through the connectivity error dialog, including the
        // no-network case in submitPhoneNumber.
        dialogHelper.showConnectivityError(errCode, listener);

    }


    @Override
    protected void onNetworkOff() {
        AZusLog.d(activateInputLogTag, "netOffEvent");
    }

    @Override
    protected boolean shouldSkipKeyHandling() {
        return false;
    }

    private void onNextClicked() {
        submitPhoneNumber();
        TrackingUtil.trackPage("verification_next");
    }
}

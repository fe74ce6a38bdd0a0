/*
 * Shows a payment password prompt with an amount and optional payee, address and fee lines, built
 * through the nested Builder. onCreate inflates the layout, centers the dialog at full width and
 * keeps the soft keyboard visible. It also watches the input: each time the text reaches six
 * characters, the registered PasswordCompleteListener receives it. The close icon dismisses the
 * dialog. Because the watcher reads the listener field on each change, setCompleteListener works
 * before or after show.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class PasswordInputDialog extends android.support.v7.app.AlertDialog implements View.OnClickListener {

    private PasswordInputText passwordInput;
    private TextView payToUserView;
    private ImageView closeButton;
    private TextView amountView;
    private TextView feeInfoView;
    private TextView addressView;

    private PasswordCompleteListener completeListener;

    /**
     * Any string left unset stays null, which hides the payee, address or fee view; a null amount
     * simply shows empty text.
     */
    public static final class Builder {

        private Context context;
        private String payTo;
        private String amount;
        private String fee;
        private String address;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder payTo(String payTo) {
            this.payTo = payTo;
            return this;
        }

        public Builder amount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder fee(String fee) {
            this.fee = fee;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public PasswordInputDialog build() {
            return new PasswordInputDialog(this, context);
        }
    }

    private String payToText;
    private String amountText;
    private String feeText;
    private String addressText;

    /**
     * Private, so dialogs come only from Builder.build(). The strings are copied here and shown
     * later in onCreate.
     */
    private PasswordInputDialog(Builder builder, Context context) {
        super(context);
        payToText = builder.payTo;
        amountText = builder.amount;
        feeText = builder.fee;
        addressText = builder.address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_password_input);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing this flag lets the password field bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        passwordInput = (PasswordInputText) findViewById(R.id.pwd_input);
        closeButton = (ImageView) findViewById(R.id.pay_close);
        payToUserView = (TextView) findViewById(R.id.pay_to_user);
        amountView = (TextView) findViewById(R.id.pay_transfer_amount);
        feeInfoView = (TextView) findViewById(R.id.pay_handling_fee_info);
        addressView = (TextView) findViewById(R.id.pay_withdraw_address);
        passwordInput.requestFocus();

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on exactly six characters, so it fires again whenever the text returns to
                // six, for example after deleting one digit and typing another.
                if (null != s && s.length() == 6 && null != completeListener) {
                    completeListener.onPasswordComplete(s.toString());
                }
            }
        });
        closeButton.setOnClickListener(this);

        // Asks for the keyboard once the dialog is on screen, in addition to the window's
        // always-visible input mode.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        if (TextUtils.isEmpty(payToText)) {
            payToUserView.setVisibility(View.GONE);
        } else {
            payToUserView.setVisibility(View.VISIBLE);
            EmojiManager.setEmojiText(payToUserView, payToText);
        }

        if (TextUtils.isEmpty(addressText)) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(addressText);
        }

        amountView.setText(amountText);

        // Unlike the payee and address branches, a non-empty fee does not set VISIBLE, so the fee
        // view keeps the visibility it has in the layout.
        if (TextUtils.isEmpty(feeText)) {
            feeInfoView.setVisibility(View.GONE);
        } else {
            feeInfoView.setText(feeText);
        }
    }

    /**
     * Holds a single listener: a later call replaces it, and null stops notifications.
     */
    public void setCompleteListener(PasswordCompleteListener listener) {
        this.completeListener = listener;
    }

    public interface PasswordCompleteListener {
        void onPasswordComplete(String password);
    }

    @Override
    public void onClick(View v) {
        // The close icon is the only view registered with this click listener.
        if (v.getId() == R.id.pay_close) {
            dismiss();
        }
    }
}

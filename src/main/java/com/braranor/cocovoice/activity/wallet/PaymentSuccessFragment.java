/*
 * Shows the outcome of a wallet payment. createView inflates the layout, wires the done button to
 * collapse the container, reads the payment type, payee name and amount from the intent, and then
 * fills the views. The wait-for-receipt line appears only when the payment type is 1 and a payee
 * name is present.
 */
package com.braranor.cocovoice.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;

/**
 *    发送成功提示页
 */
public class PaymentSuccessFragment extends ActionBarBaseFragment {

    private TextView waitReceiptText;
    private TextView amountText;
    private Button doneButton;
    private int paymentType;
    private String payeeName;
    private String amount;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        addCustomView(R.layout.fragment_successful_payment);
        setTitleRes2(R.string.groups_nearby_details);
        setNavigationBackVisible(true);
        // The view lookups must come before readIntentExtras and showResult, because showResult
        // writes into these fields.
        waitReceiptText = (TextView) view.findViewById(R.id.tv_wait_receipt);
        amountText = (TextView) view.findViewById(R.id.tv_amount);
        doneButton = (Button) view.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseContainer();
            }
        });

        readIntentExtras();
        showResult();
        return view;
    }

    private void readIntentExtras() {
        Intent intent = getIntent2();
        // -1 marks a missing type. Like any value other than 1, it hides the wait-for-receipt
        // line.
        paymentType = intent.getIntExtra("extra_payment_type", -1);
        payeeName = intent.getStringExtra("extra_pay_success_to_name");
        amount = intent.getStringExtra("extra_pay_success_amount");
    }

    private void showResult() {
        if (payeeName != null) {
            if (paymentType == 1) {
                waitReceiptText.setText(getContext().getString(R.string.baba_wallet_password_tips, payeeName));
            } else {
                waitReceiptText.setVisibility(View.GONE);
            }
        } else {
            waitReceiptText.setVisibility(View.GONE);
        }

        // A missing amount leaves the layout's default text in place.
        if (amount != null) {
            amountText.setText(amount);
        }
    }

    @Override
    public int getFragmentKey() {
        return 74;
    }
}

/*
 * Runs the withdraw screen for one coin account passed in as the "extra_account" intent extra. The
 * user pastes a target address from the clipboard and types an amount through AmountInputFilter.
 * The withdraw button validates both and checks that the wallet is open, then shows a password
 * dialog. Once the password is entered, the request is sent through WalletUtils.createCoinAccount.
 * The result comes back as event 32, which handleResultCode turns into a success navigation, a
 * retry dialog or a toast. The listener for event 32 is added in createView and removed in
 * onDestroy.
 */
package com.braranor.cocovoice.activity.wallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.uiwidget.PasswordInputDialog;
import com.selvevik.errorcode.proto.ECocoErrorcode;

import java.math.BigDecimal;

public class WithdrawFragment extends ActionBarBaseFragment implements View.OnClickListener, EventDispatcher.Listener, PasswordInputDialog.PasswordCompleteListener {
    /**
     * Set once in onCreate2 from the intent extra; the view-binding methods read it without a null
     * check.
     */
    private CoinAccount account;
    private SimpleDraweeView assetIcon;
    private TextView tipsText;
    private TextView addressText;
    private TextView copyAddressText;
    private EditText amountInput;
    private TextView coinTypeText;
    private TextView availablePriceText;
    private TextView balanceText;
    private TextView balanceCoinTypeText;
    private Button withdrawButton;
    /**
     * Kept so onPasswordComplete can dismiss the dialog that called it.
     */
    private PasswordInputDialog confirmDialog;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        readAccount();
    }

    /**
     * A missing extra closes the fragment, since every later step reads the account.
     */
    private void readAccount() {

        account = (CoinAccount)getIntent2().getSerializableExtra("extra_account");
        if (account == null) {
            destroyFragment();
            return;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.createView(inflater, container, savedInstanceState);
        addCustomView(R.layout.fragment_wallet_withdraw);

        setNavigationBackVisible(true);
        // Registers for event 32, which carries the withdraw result; it must be removed in
        // onDestroy.
        EventDispatcher.getInstance().addListener(this, 32);
        setTitleRes2(R.string.Hicoin_withdraw);
        bindViews(contentView);
        return contentView;
    }

    private void bindViews(View contentView) {
        assetIcon = (SimpleDraweeView)contentView.findViewById(R.id.withdraw_assets_icon);
        tipsText = (TextView)contentView.findViewById(R.id.withdraw_assets_tips);
        addressText = (TextView)contentView.findViewById(R.id.withdraw_address_tv);
        copyAddressText = (TextView) contentView.findViewById(R.id.withdraw_assets_click_to_cpoy);
        amountInput = (EditText) contentView.findViewById(R.id.withdraw_input);
        // Replaces any filters set in the layout, so only AmountInputFilter limits this field.
        amountInput.setFilters(new InputFilter[] { new AmountInputFilter() });
        coinTypeText = (TextView) contentView.findViewById(R.id.withdraw_select_contacts_coin_type);
        availablePriceText = (TextView) contentView.findViewById(R.id.withdraw_balance_available_price_text);
        balanceText =  (TextView) contentView.findViewById(R.id.withdraw_balance_cnt);
        balanceCoinTypeText = (TextView) contentView.findViewById(R.id.withdraw_balance_coin_type);
        withdrawButton = (Button)contentView.findViewById(R.id.withdraw_button);

        withdrawButton.setOnClickListener(this);
        copyAddressText.setOnClickListener(this);

        bindAssetIcon();
    }

    /**
     * Accounts from UserCoinAccountPB carry iconUrl and the others carry icon, so the first
     * non-null one is used, with ic_transfer as the placeholder.
     */
    private void bindAssetIcon() {
        String iconUrl = account.getIconUrl();
        if (iconUrl == null) {
            iconUrl = account.getIcon();
        }
        Drawable defaultDrawable = getResources2().getDrawable(R.drawable.ic_transfer);
        assetIcon.setImageURI(iconUrl, defaultDrawable);
        bindAccountText();
    }

    /**
     * The coin label prefers symbol and falls back to coinCode, and the balance prefers
     * normalBalance and falls back to coinBalance, matching which proto filled the account.
     */
    private void bindAccountText() {
        if (account != null) {
            tipsText.setText(getFormatString(R.string.Hicoin_withdarwtips,
                    account.symbol == null ? account.coinCode : account.symbol,
                    account.symbol == null ? account.coinCode: account.symbol));
            availablePriceText.setText(getString2(R.string.Hicoin_balance)
                    + ": ");
            coinTypeText.setText(account.symbol == null ? account.coinCode : account.symbol);
            balanceText.setText(account.normalBalance == null ? account.coinBalance : account.normalBalance);
            // In left-to-right layouts a leading space separates the coin label from the balance
            // number before it.
            if (LanguageManager.isRtl()) {
                balanceCoinTypeText.setText(account.symbol == null ? account.coinCode : account.symbol);
            } else {
                balanceCoinTypeText.setText(" " +
                        (account.symbol == null ? account.coinCode : account.symbol));
            }
        }
    }

    /**
     * The result code is the second argument read through its string form, so an Integer 0 becomes
     * "0" and then 0.
     */
    @Override
    public void onEvent(int eventType, Object... objs) {
        if (objs != null && objs.length > 0) {
            String objs2 = "" + objs[1];
            int intResult = Integer.parseInt(objs2);
            dismissLoading();
            if(32 == eventType) {
                    handleResultCode(intResult);



            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in createView, so later events of type 32 no longer
        // reach this fragment.
        EventDispatcher.getInstance().removeListener(this, 32);

    }

    /**
     * Called by the password dialog once the password has been entered; the typed amount is parsed
     * again here.
     */
    @Override
    public void onPasswordComplete(String password) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        if (LoginedUserManager.getCurrentUser() == null || amountInput.getText() == null) {
            return;
        }
        BigDecimal decimal = null;
        try {
            decimal = new BigDecimal(amountInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(getString2(R.string.Hicoin_amountless));
            return;
        }
        // The request sends the pasted address, the coin label, the amount in BigDecimal form and
        // the password; for example "5." is sent as "5".
        commitHost();
        WalletUtils.createCoinAccount(addressText.getText().toString(),
                account.symbol != null ? account.symbol : account.coinCode, decimal.toString(), password);

    }

    /**
     * Runs for the withdraw button and again for the retry choice after a wrong password. Checks
     * run in order: account, non-blank address, non-empty amount, open wallet, amount above zero.
     */
    private void submitWithdraw() {
        if (account == null) {
            return;
        }
        if (TextUtils.isEmpty(addressText.getText().toString().trim())) {
            showShortToast(R.string.Hicoin_address_notfilled);
            return;
        }

        String forLoog = amountInput.getText() == null ? "" : amountInput.getText().toString();
        if (TextUtils.isEmpty(forLoog)) {
            showShortToast(getString2(R.string.Hicoin_amountless));
            return;
        }

        if (WalletUtils.isWalletOpen()) {
            BigDecimal decimal = null;
            try {
                decimal = new BigDecimal(amountInput.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
                showShortToast(getString2(R.string.Hicoin_amountless));
                return;
            }
            // compareTo ignores scale, so "0", "0." and "0.00" are all refused as not positive.
            if (decimal.compareTo(new BigDecimal(0)) <= 0) {
                showShortToast(getString2(R.string.Hicoin_amountless));
                return;
            }
            startWithdraw(forLoog, addressText.getText().toString().trim());

        } else {
            // If the wallet is closed, no withdraw is started; OK opens the wallet through
            // WalletUtils, and Cancel only closes the dialog.
            new android.support.v7.app.AlertDialog.Builder(activity).setTitle(getString2(R.string.NotificationAlert))
                    .setMessage(getString2(R.string.baba_wallet_password_note)).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WalletUtils.openWallet(getContext());
                }
            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }

    /**
     * The trimmed address goes in as the second argument, which showConfirmDialog passes to the
     * dialog's fee().
     */
    private void startWithdraw(String amount, String feeStr) {
        showConfirmDialog(account, amount, feeStr);
    }

    private void showConfirmDialog(CoinAccount account, String amount, String feeStr) {

        String symbol;
        if (account.symbol != null && !TextUtils.isEmpty(account.symbol)) {
            symbol = account.symbol;
        } else {
            symbol = account.coinCode;
        }

        // For symbol "btc" and amount "1.5" the dialog shows "BTC 1.5".
        String amountStr = (account.symbol != null ? account.symbol : account.coinCode).toUpperCase() + " " + amount;
        confirmDialog = new PasswordInputDialog.Builder(activity).payTo(
                getString2(R.string.Hicoin_withdrawlamount)).amount(amountStr).fee(feeStr).address(null).build();
        confirmDialog.show();
        // The listener is attached after show(); onPasswordComplete then carries the flow on.
        confirmDialog.setCompleteListener(this);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdraw_button:
                submitWithdraw();
                break;
            case R.id.withdraw_assets_click_to_cpoy:
                ClipboardManager cb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                final android.content.ClipData clip = cb.getPrimaryClip();
                // An empty clipboard or a non-text item counts as nothing copied
                ClipData.Item item = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0) : null;
                CharSequence string = item != null ? item.getText() : null;
                // Clipboard text is trimmed, so a whitespace-only clip also counts as nothing
                // copied and leaves the address unchanged.
                CharSequence ss = string != null ? string.toString().trim() : "";
                if (!TextUtils.isEmpty(ss)) {
                    addressText.setText(ss) ;
                } else {
                    showShortToast(R.string.Hicoin_address_notcopied);
                }
                break;
        }
    }

    /**
     * Maps the server result code to an outcome. A wrong password offers retry or a
     * forgotten-password path, success leaves the screen, known limits show their own toast with
     * the code, and any other code shows a network error with the code.
     */
    private void handleResultCode(int intResult) {
        if(intResult == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_PAY_PWD_NOT_MATCH.getValue()){
            new android.support.v7.app.AlertDialog.Builder(activity).setTitle(R.string.Failed).setMessage(R.string.baba_chat_transfer_pay_errortip)
                    .setPositiveButton(R.string.baba_wallet_password_retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry runs every check again and opens a fresh password dialog.
                            submitWithdraw();
                        }
                    }).setNegativeButton(R.string.baba_wallet_password_forget, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    WalletUtils.openWalletDetail(getContext());
                }
            }).show();
        } else if (intResult == ECocoErrorcode.ECocoErrorcode_OK
                .getValue()){
            onWithdrawSucceeded();
        }else if (intResult == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_LESS_THAN_MIN_AMOUNT
                .getValue()) {
            showShortToast(getFormatString(R.string.Hicoin_amountless, new Object[]{intResult}));
        }else if (intResult == ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_PAY_PWD_REACH_MAX_COUNT
                .getValue()){
            showShortToast(getFormatString(R.string.baba_wallet_password_wrong, new Object[]{intResult}));
        }else if (intResult == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_MORE_THAN_MAX_AMOUNT
                .getValue()) {
            showShortToast(getFormatString(R.string.Hicoin_amountexceeded, new Object[]{intResult}));
        }else if (intResult == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_ACCOUNT_BALANCE_NOT_ENOUGH
                .getValue()) {
            showShortToast(getFormatString(R.string.baba_wallet_transfer_balancelow, new Object[]{intResult}));
        }else if (intResult == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_WITHDRAW_FROZEN
                .getValue()) {
            showShortToast(getFormatString(R.string.Hicoin_withdrawalfrozen, new Object[]{intResult}));
        } else
        {
            // Any code not matched above, including ones not handled in this method, falls through
            // to the network error toast.
            showErrorToast(R.string.network_error, intResult);
        }
    }

    /**
     * The amount shown on success is read from the input field again, in the same "BTC 1.5" form
     * as the confirm dialog.
     */
    private void onWithdrawSucceeded() {
        String amountStr = (account.symbol != null ? account.symbol : account.coinCode).toUpperCase()
                + " " + amountInput.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("extra_pay_success_amount",
                amountStr);
        MainTabNavigator.open(activity, 74, intent);
        // Event 31 is sent with argument 0 before this fragment removes itself from its container.
        EventDispatcher.getInstance().dispatchEvent(31, null, Integer.valueOf(0));
        removeSelfFromContainer();
    }

    @Override
    public int getFragmentKey() {
        return 80;
    }
}

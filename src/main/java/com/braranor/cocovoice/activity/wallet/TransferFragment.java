/*
 * Shows a wallet transfer screen where the user picks a coin account, enters an amount and an
 * optional note, confirms through a password dialog and submits the transfer. Intent extras read
 * in onCreate2 set the payment mode, an optional preset coin name and the recipient. createView
 * then binds the widgets, registers event listeners and requests two coin account lists. Each list
 * arrives through onEvent, is appended to the shared coinList and triggers refreshUser, which
 * redraws the recipient, the selected coin and its balance. A broadcast from the coin picker
 * changes coinTypeName, and a completed password leads to the submit call, while events 29 and 30
 * are routed through handleError, where code OK opens the success screen.
 */
package com.braranor.cocovoice.activity.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.PasswordInputDialog;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imwallet.proto.HiCoinListUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.ListUserCoinAccountResponse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Acts as its own click, event and password listener, so every callback reads and writes the same
 * fields of one instance.
 */
public class TransferFragment extends ActionBarBaseFragment
        implements View.OnClickListener, EventDispatcher.Listener,
        PasswordInputDialog.PasswordCompleteListener {
    /**
     * 转账类型
     */
    private int paymentType = 1;// 1 - 转账给联系人, 2/3 - 提现到地址
    /**
     * Name of the requested coin, matched against either a coin's symbol or its coinCode; null
     * means no request, so refreshCoinInfo falls back to the first coin in the list.
     */
    private String coinTypeName;
    /**
     * True only when the launching intent supplied a non-empty coin name; with paymentType 1 it
     * swaps the tappable coin selector for the fixed contacts coin label. A later pick from the
     * selector changes coinTypeName but not this flag.
     */
    private boolean hasCoinType = false;

    /**
     * Recipient contact for paymentType 1, looked up by the cocoIdIndex extra; stays null if the
     * extra is missing or the lookup finds nothing.
     */
    private UserModel user;
    /**
     * Label shown for paymentType 2 and passed to the success screen as the payee name.
     */
    private String recipientName;
    /**
     * Withdrawal address read from the intent for paymentType 2 or 3.
     */
    private String toAddress;

    private CoinAccount selectedCoin;  // 选择的币种

    /**
     * Null until the first successful list response creates it; a later response appends to the
     * same list, and the whole list is handed to the coin picker.
     */
    private List<CoinAccount> coinList;
    /**
     * Kept so onPasswordComplete can dismiss the dialog if it is still showing.
     */
    private PasswordInputDialog passwordDialog;

    private TextView marqueeHint;
    private ContactAvatarWidget avatar;
    private TextView userName;
    private EditText input;
    private View coinTypeWrapper;
    private TextView coinType;

    private View contactsCoinTypeWrapper;
    private TextView contactsCoinType;

    private TextView balancePrice;
    private TextView balanceCount;
    private TextView balanceCoinType;

    private TextView noteContent;
    private TextView addNote;

    private TextView baseCoinHint;
    private TextView bottomHint;

    private Button transferButton;

    /**
     * Each list flag is set when its response event arrives, whether or not it succeeded; done
     * turns true only once both have arrived, and from then on every onEvent call dismisses the
     * loading indicator. onDestroy resets all three.
     */
    private boolean done = false;
    private boolean coinsLoaded = false;
    private boolean hiCoinsLoaded = false;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        readIntentExtras();
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);
        filter.addAction("action_select_coin");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Only this action is handled here; the chosen name comes back under the same
        // select_name_extra key that openCoinSelector sends.
        if ("action_select_coin".equals(action)) {
            String selectName = intent.getStringExtra("select_name_extra");
            if (selectName == null) {
                return;
            }
            // A symbol match is checked before a coinCode match, and the first coin matching
            // either one ends the search. An unknown name leaves the selection unchanged.
            for (CoinAccount coin : coinList) {
                if (selectName.equals(coin.symbol)) {
                    coinTypeName = selectName;
                    refreshUser();
                    break;
                } else if (selectName.equals(coin.coinCode)) {
                    coinTypeName = selectName;
                    refreshUser();
                    break;
                }
            }
        }
    }

    /**
     * paymentType defaults to 1 when the extra is absent. For 1 the recipient comes from the
     * cached user with the given id; for 2 and 3 only the address is read. The early returns just
     * end this method, leaving user null.
     */
    private void readIntentExtras() {
        Intent dataIntent = getIntent2();
        paymentType = dataIntent.getIntExtra("extra_payment_type", 1);
        coinTypeName = dataIntent.getStringExtra("extra_coin_type");
        if (!TextUtils.isEmpty(coinTypeName)) {
            hasCoinType = true;
        } else {
            hasCoinType = false;
        }

        if (paymentType == 1) {
            long cocoId = dataIntent.getLongExtra("cocoIdIndex", -1L);
            if (cocoId == -1L) {
                return;
            }

            user = UserDataManager.getUser(cocoId);
            if (user == null) {
                return;
            }
        } else if (paymentType == 2) {
            toAddress = dataIntent.getStringExtra("extra_withdraw_to_address");
        } else if (paymentType == 3) {
            toAddress = dataIntent.getStringExtra("extra_withdraw_to_address");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View result = super.createView(inflater, container, savedInstanceState);

        addCustomView(R.layout.fragment_wallet_transfer);

        setNavigationBackVisible(true);
        setTitleRes2(R.string.baba_wallet_give_next_label);

        // Binding also runs refreshUser; on first creation coinList is still null, so only the
        // recipient is drawn and refreshCoinInfo returns early.
        bindViews(result);

        // Listens for the two list responses (20 and 2001) and for events 29 and 30; onDestroy
        // removes the same four ids.
        EventDispatcher.getInstance().addListener(this, 20);
        EventDispatcher.getInstance().addListener(this, 2001);
        EventDispatcher.getInstance().addListener(this, 29);
        EventDispatcher.getInstance().addListener(this, 30);

        commitHost();
        // Both requests go out together and their responses can arrive in either order; each one
        // appends its accounts to coinList.
        ServiceLocator.getSyncService().requestCoinAccounts();
        ServiceLocator.getSyncService().requestHiCoinAccounts();
        return result;
    }

    private void bindViews(View result) {
        marqueeHint = (TextView) result.findViewById(R.id.transfer_marquee_hint);

        avatar = (ContactAvatarWidget) result.findViewById(R.id.transfer_avatar);
        userName = (TextView) result.findViewById(R.id.transfer_user_name);

        input = (EditText) result.findViewById(R.id.transfer_input);
        // Every edit passes through AmountInputFilter, so the text doTransfer later parses has
        // already been shaped by that filter.
        input.setFilters(new InputFilter[]{new AmountInputFilter()});

        coinTypeWrapper = result.findViewById(R.id.transfer_coin_type_wrapper);
        coinType = (TextView) result.findViewById(R.id.transfer_coin_type);

        contactsCoinTypeWrapper = result.findViewById(R.id.transfer_select_contacts_coin_type_wrapper);
        contactsCoinType = (TextView) result.findViewById(R.id.transfer_select_contacts_coin_type);

        balancePrice = (TextView) result.findViewById(R.id.transfer_balance_available_price_text);

        balanceCount = (TextView) result.findViewById(R.id.transfer_balance_cnt);
        balanceCoinType = (TextView) result.findViewById(R.id.transfer_balance_coin_type);

        noteContent = (TextView) result.findViewById(R.id.transfer_note_content);
        addNote = (TextView) result.findViewById(R.id.transfer_add_note);

        baseCoinHint = (TextView) result.findViewById(R.id.transfer_base_coin_hint);
        bottomHint = (TextView) result.findViewById(R.id.transfer_bottom_hint);

        transferButton = (Button) result.findViewById(R.id.transfer_transfer_button);

        // A TextView with marquee ellipsizing only scrolls while selected, so it is selected once
        // here.
        marqueeHint.setSelected(true);

        // Only these three views get click handlers, matching the ids in onClick; the contacts
        // coin label has none and cannot be tapped.
        addNote.setOnClickListener(this);
        coinTypeWrapper.setOnClickListener(this);

        transferButton.setOnClickListener(this);

        refreshUser();
    }

    /**
     * paymentType 3 leaves the avatar and name untouched, but every type still refreshes the coin
     * info and the note button.
     */
    private void refreshUser() {
        if (paymentType == 1) {
            avatar.setUser(user);
            // A null user clears the name text instead of failing.
            userName.setText(user != null ? user.getDisplayName() : null);
        } else if (paymentType == 2) {
            avatar.setUser((UserModel) null);
            userName.setText(recipientName);
        }

        refreshCoinInfo();
        refreshNoteHint();
    }

    /**
     * With no requested name, the first coin is chosen once and then kept across refreshes. With a
     * requested name, the loop does not stop at a match, so the last coin whose symbol or
     * coinCode equals it wins. Every label prefers symbol and falls back to coinCode.
     */
    private void refreshCoinInfo() {
        // Nothing about coins is drawn until at least one list has arrived with entries.
        if (coinList == null || coinList.size() == 0) {
            return;
        } else {
            if (coinTypeName == null) {
                if (selectedCoin == null) {
                    selectedCoin = coinList.get(0);
                }
            } else {
                for (CoinAccount coin : coinList) {
                    if (coinTypeName.equals(coin.symbol)) {
                        selectedCoin = coin;
                    } else if (coinTypeName.equals(coin.coinCode)) {
                        selectedCoin = coin;
                    }
                }
            }
        }

        // Null here only when a requested name matched no coin and no coin had been chosen
        // earlier.
        if (selectedCoin == null) {
            return;
        }

        balancePrice.setText(getString2(R.string.baba_wallet_give_next_balance) + ": ");
        coinType.setText(selectedCoin.symbol != null ? selectedCoin.symbol : selectedCoin.coinCode);
        contactsCoinType.setText(selectedCoin.symbol != null ? selectedCoin.symbol : selectedCoin.coinCode);
        // Shows normalBalance when present, otherwise coinBalance.
        balanceCount.setText(selectedCoin.normalBalance != null ? selectedCoin.normalBalance : selectedCoin.coinBalance);
        // Left-to-right layouts get a leading space between the count and the unit; right-to-left
        // ones get the bare unit.
        if (LanguageManager.isRtl()) {
            balanceCoinType.setText(selectedCoin.symbol != null ? selectedCoin.symbol : selectedCoin.coinCode);
        } else {
            balanceCoinType.setText(" " + (selectedCoin.symbol != null ? selectedCoin.symbol : selectedCoin.coinCode));
        }

        // A transfer to a contact with a preset coin shows the fixed label; every other case shows
        // the tappable selector so the user can change coin.
        if (paymentType == 1 && hasCoinType) {
            contactsCoinTypeWrapper.setVisibility(View.VISIBLE);
            coinTypeWrapper.setVisibility(View.GONE);
        } else {
            contactsCoinTypeWrapper.setVisibility(View.GONE);
            coinTypeWrapper.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id falls to the empty default and is ignored.
        switch (v.getId()) {
            case R.id.transfer_coin_type_wrapper:
                openCoinSelector();
                break;
            case R.id.transfer_add_note:
                showNoteDialog();
                break;
            case R.id.transfer_transfer_button:
                doTransfer();
                break;
            default:
        }
    }

    /**
     * Prefills the dialog with the current note and puts the cursor at its end; OK copies the text
     * back and relabels the note button, Cancel discards the edit.
     */
    private void showNoteDialog() {
        // 创建一个自定义dialog
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_transfer_note_input, null, false);
        final EditText et = (EditText) dialogView.findViewById(R.id.dialog_transfer_input);
        et.setText(noteContent.getText());
        et.setSelection(noteContent.getText().length());

        new AlertDialog.Builder(activity).setTitle("Note").setView(dialogView)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String note = et.getText().toString();
                        noteContent.setText(note);
                        refreshNoteHint();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Does nothing until a coin is selected, which also means coinList is non-empty. The whole
     * list travels as one Serializable extra together with the current coin name, and screen 73 is
     * opened with it.
     */
    private void openCoinSelector() {
        if (selectedCoin == null) {
            return;
        }

        Intent data = new Intent();
        data.putExtra("select_coin_object_extra", (Serializable) coinList);

        if (selectedCoin.symbol != null) {
            data.putExtra("select_name_extra", selectedCoin.symbol);
        } else if (selectedCoin.coinCode != null) {
            data.putExtra("select_name_extra", selectedCoin.coinCode);
        }

        MainTabNavigator.open(activity, 73, data);
    }

    /**
     * An empty note shows the add-remarks label; any text turns the button into Change.
     */
    private void refreshNoteHint() {
        if (TextUtils.isEmpty(noteContent.getText())) {
            addNote.setText(R.string.baba_wallet_give_next_remarks);
        } else {
            addNote.setText("Change");
        }
    }

    /**
     * Checks in order: a coin is selected, the amount is not empty, the wallet is open, then for
     * paymentType 1 that the amount parses and is above zero. For example "0" and "0.00" fail the
     * last check, while "0.01" opens the confirm dialog. A closed wallet gets an alert whose OK
     * opens the wallet instead.
     */
    private void doTransfer() {
        if (selectedCoin == null) {
            return;
        }

        String amount = "";
        if (input.getText() != null) {
            amount = input.getText().toString();
        }

        if (TextUtils.isEmpty(amount)) {
            showShortToast(getString2(R.string.baba_wallet_transfer_lowamount));
            return;
        }

        boolean openFlag = WalletUtils.isWalletOpen();
        if (openFlag) {
            // 判断支付方式
            if (paymentType == 1) {
                BigDecimal decimalAmount;
                try {
                    decimalAmount = new BigDecimal(input.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast(getString2(R.string.baba_wallet_transfer_lowamount));
                    return;
                }
                if (decimalAmount.compareTo(new BigDecimal(0)) <= 0) {
                    showShortToast(getString2(R.string.baba_wallet_transfer_lowamount));
                } else {
                    startTransfer(amount);
                }

            }
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(getString2(R.string.NotificationAlert))
                    .setMessage(getString2(R.string.baba_wallet_password_note))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            WalletUtils.openWallet(getContext());
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }

    }

    /**
     * The fee passed on is always "0", and no address is given.
     */
    private void startTransfer(String amount) {
        // 显示密码弹窗
        showConfirmDialog(selectedCoin, user.getDisplayName(), amount, "0", null);
    }

    /**
     * For paymentType 1 the name is wrapped in a tips string. The listener is attached right after
     * show, and completion comes back through onPasswordComplete.
     */
    private void showConfirmDialog(CoinAccount coin, String name, String amount, String fee, String qrCodeAddress) {

        if (paymentType == 1) {
            name = getFormatString(R.string.baba_wallet_password_tips, name);
        }

        // The fee unit also falls back to coinCode when symbol is empty, while the coin label
        // falls back only on null. For example, coin "abc" and amount "1.5" give the label "ABC
        // 1.5".
        String feeUnitStr = coin.symbol == null || TextUtils.isEmpty(coin.symbol) ? coin.coinCode : coin.symbol;
        String coinTypeStr = coin.symbol != null ? coin.symbol : coin.coinCode;
        String amountStr = coinTypeStr.toUpperCase() + " " + amount;
        // The tips format receives the amount and the fee, each with a leading space and followed
        // by the unit; amount 2, fee 0 and unit abc give " 2 abc" and " 0 abc".
        String feeStr = getFormatString(R.string.baba_wallet_password_tips1, " " + amount + " " + feeUnitStr, " " + fee + " " + feeUnitStr);
        passwordDialog = new PasswordInputDialog.Builder(activity)
                .payTo(name)
                .amount(amountStr)
                .fee(feeStr)
                .address(qrCodeAddress)
                .build();
        passwordDialog.show();
        passwordDialog.setCompleteListener(this);
    }


    /**
     * args[0] carries the response and args[1] the error code, parsed from its string form. Events
     * 20 and 2001 mark their list as arrived before checking the code, so even a failed load
     * counts toward done.
     */
    @Override
    public void onEvent(int event, Object... args) {

        if (args == null || args.length <= 0) {
            return;
        }
        int errcode = Integer.parseInt("" + args[1]);

        if (20 == event) {

            coinsLoaded = true;
            if (hiCoinsLoaded && coinsLoaded) {
                done = true;
            }

            if (errcode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                ListUserCoinAccountResponse accountResponse = (ListUserCoinAccountResponse) args[0];
                // The first success creates the list and a later one appends, so both sources end
                // up in one list in arrival order.
                if (coinList == null) {
                    coinList = CoinAccount.fromUserCoinAccountList(accountResponse.account);
                } else {
                    List<CoinAccount> list = CoinAccount.fromUserCoinAccountList(accountResponse.account);
                    for (CoinAccount coin : list) {
                        coinList.add(coin);
                    }
                }

                // Redraws with the grown list; an already selected coin stays unless coinTypeName
                // names another one.
                refreshUser();
            } else {
                handleError(errcode);
            }
        } else if (2001 == event) {
            hiCoinsLoaded = true;
            if (hiCoinsLoaded && coinsLoaded) {
                done = true;
            }

            if (errcode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                HiCoinListUserCoinAccountResponse hiAccountResponse = (HiCoinListUserCoinAccountResponse) args[0];
                if (coinList == null) {
                    coinList = CoinAccount.fromHiCoinAccountList(hiAccountResponse.account);
                } else {
                    List<CoinAccount> list = CoinAccount.fromHiCoinAccountList(hiAccountResponse.account);
                    for (CoinAccount coin : list) {
                        coinList.add(coin);
                    }
                }

                refreshUser();
            } else {
                handleError(errcode);
            }
        } else if (30 == event) {
            dismissLoading();
            handleError(errcode);
        } else if (29 == event) {
            dismissLoading();
            handleError(errcode);
        }

        // Once both lists have arrived, any later event also hides loading.
        if (done) {
            dismissLoading();
        }

        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        done = false;
        hiCoinsLoaded = false;
        coinsLoaded = false;
        EventDispatcher.getInstance().removeListener(this, 20);
        EventDispatcher.getInstance().removeListener(this, 2001);
        EventDispatcher.getInstance().removeListener(this, 29);
        EventDispatcher.getInstance().removeListener(this, 30);
    }

    @Override
    public void onPasswordComplete(String password) {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }

        // Stops silently if nobody is logged in or the field has no text object.
        if (LoginedUserManager.getCurrentUser() == null || input.getText() == null) {
            return;
        }

        BigDecimal decimalAmount;
        try {
            decimalAmount = new BigDecimal(input.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast(getString2(R.string.baba_wallet_transfer_lowamount));
            return;
        }

        commitHost();

        if (paymentType == 1) {
            // A coin with a symbol is submitted by that name alone. Otherwise the order goes
            // by coinCode together with coinType. Only paymentType 1 submits anything.
            if (selectedCoin != null && selectedCoin.symbol != null) {
                WalletUtils.submitCoinTransfer(user.getUserId(),
                        noteContent.getText().toString(),
                        decimalAmount.toString(),
                        password, selectedCoin.symbol);
            } else {
                WalletUtils.submitCoinOrder(user.getUserId(),
                        noteContent.getText().toString(),
                        decimalAmount.toString(),
                        password, selectedCoin.coinCode, selectedCoin.coinType);
            }
        }
    }

    /**
     * Maps a wallet error code to feedback. A wrong payment password offers retry, which reruns
     * doTransfer from its first check, or forget, which opens the wallet details. Code OK counts
     * as a finished transfer. The other listed codes show a formatted toast, and anything unlisted
     * shows a network error with the code.
     */
    private void handleError(int errcode) {
        if (errcode == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_PAY_PWD_NOT_MATCH.getValue()) {
            AlertDialog.Builder passwordDialog = new AlertDialog.Builder(activity);
            passwordDialog.setTitle(R.string.Failed).setMessage(R.string.baba_chat_transfer_pay_errortip).

                    setPositiveButton(R.string.baba_wallet_password_retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            doTransfer();
                        }
                    }).setNegativeButton(R.string.baba_wallet_password_forget, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    WalletUtils.openWalletDetail(getContext());
                }
            }).show();
        } else if (errcode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
            onTransferSuccess();
        } else if (errcode == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_RECEIVER_NOT_SUPPORT.getValue()) {
            showShortToast(getFormatString(R.string.baba_social_group_oldver, errcode));
        } else if (errcode == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_LESS_THAN_MIN_AMOUNT.getValue()) {
            showShortToast(getFormatString(R.string.baba_wallet_transfer_lowamount, errcode));
        } else if (errcode == ECocoErrorcode.ECocoErrorcode_WALLET_GET_AUTH_CODE_REACH_MAX_SEND_COUNT.getValue()) {
            // This message's format argument is the fixed number 6, not the error code.
            showShortToast(getFormatString(R.string.phone_verification_timeout_hours, 6));
        } else if (errcode == ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_AUTH_CODE_EXPIRED.getValue()) {
            showShortToast(getFormatString(R.string.register_code_exp, errcode));
        } else if (errcode == ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_AUTH_CODE_NOT_MATCH.getValue()) {
            showShortToast(getFormatString(R.string.invalid_authenticode, errcode));
        } else if (errcode == ECocoErrorcode.ECocoErrorcode_WALLET_VERIFY_PAY_PWD_REACH_MAX_COUNT.getValue()) {
            showShortToast(getFormatString(R.string.baba_wallet_password_wrong, errcode));
        } else if (errcode == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_MORE_THAN_MAX_AMOUNT.getValue()) {
            showShortToast(getFormatString(R.string.baba_wallet_transfer_overlimit, errcode));
        } else if (errcode == ECocoErrorcode.ECocoErrorcode_WALLET_TRANSFER_ACCOUNT_BALANCE_NOT_ENOUGH.getValue()) {
            showShortToast(getFormatString(R.string.baba_wallet_transfer_balancelow, errcode));
        } else {
            showErrorToast(R.string.network_error, errcode);
        }
    }

    /**
     * Builds the success screen's extras from the selected coin and the current input, opens
     * screen 74, dispatches event 31, then removes this fragment. The amount text uses the raw
     * input, so unit abc and input "2.5" give "ABC 2.5". For paymentType 1 the payee is the
     * contact's nickname, not the display name shown in the confirm dialog.
     */
    private void onTransferSuccess() {
        String coinTypeStr = selectedCoin.symbol != null ? selectedCoin.symbol : selectedCoin.coinCode;
        String amountStr = coinTypeStr.toUpperCase() + " " + input.getText().toString();

        Intent intent = new Intent();
        intent.putExtra("extra_payment_type", paymentType);

        if (paymentType == 1) {
            intent.putExtra("extra_pay_success_to_name", user.getNickName());
        } else if (paymentType == 2) {
            intent.putExtra("extra_pay_success_to_name", recipientName);
        }
        intent.putExtra("extra_pay_success_amount", amountStr);

        MainTabNavigator.open(activity, 74, intent);
        EventDispatcher.getInstance().dispatchEvent(31, null, 0);

        removeSelfFromContainer();
    }

    @Override
    public int getFragmentKey() {
        return 78;
    }

}

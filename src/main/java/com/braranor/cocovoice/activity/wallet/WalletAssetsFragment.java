/*
 * Shows one coin account passed in as the "extra_account" intent extra: its balance and deposit
 * address with a QR code and a copy action, or a prompt to create an address when there is none,
 * plus entry points for transfer, withdrawal and records. An account with a non-empty symbol goes
 * through the HiCoin requests and events (2101, 2201), and any other through coinType and coinCode
 * (21, 22). Requests start from initViews, the retry and create buttons and event 31. Answers
 * arrive in onEvent, which replaces the shared account field and calls showAccount to redraw.
 * Listeners added in createView are removed in destroyFragment.
 */
package com.braranor.cocovoice.activity.wallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.contacts.SelectContactForCreateChatActivity;
import com.braranor.cocovoice.activity.gold.GoldUrls;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.cache.PageTrackUtil;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.QrCodeGenerator;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imwallet.proto.GetUserCoinAccountDepositAddressResponse;
import com.selvevik.javaserver.imwallet.proto.GetUserCoinAccountResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinGetUserCoinAccountDepositAddressResponse;
import com.selvevik.javaserver.imwallet.proto.HiCoinGetUserCoinAccountResponse;

/**
 * 资产
 */
public class WalletAssetsFragment extends ActionBarBaseFragment implements EventDispatcher.Listener {

    /**
     * Shared state read by every click handler and by showAccount; onEvent replaces it with the
     * account from a successful response, so later clicks see the newest balance and deposit
     * address.
     */
    private CoinAccount account;
    private ImageView qrCodeImage;
    private TextView amountText;
    private TextView addressText;
    private TextView tipsText;
    private TextView copyAddressText;
    private TextView retryButton;
    /**
     * addressWrapper, createAddressWrapper and errorPage are shown one at a time: showAccount
     * picks one of the first two, and onEvent shows errorPage when a response is null.
     */
    private View addressWrapper;
    private View createAddressWrapper;
    private TextView createAddressNotice;
    private TextView createAddressButton;
    private View errorPage;

    /**
     * Reads the account before any view is built; a missing extra ends the fragment through
     * destroyFragment, which also removes the event listeners.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        Intent intent = getIntent2();
        account = (CoinAccount) intent.getSerializableExtra("extra_account");
        if (account == null) {
            destroyFragment();
        }
    }

    /**
     * Builds the layout, fills it from the passed account and sends the first request through
     * initViews, then subscribes to the five event codes handled in onEvent; destroyFragment
     * removes the same five.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View rootView = super.createView(inflater, container, savedInstanceState);
        addCustomView(R.layout.fragment_wallet_assets);
        setNavigationBackVisible(true);
        initViews(rootView);
        EventDispatcher.getInstance().addListener(this, 21);
        EventDispatcher.getInstance().addListener(this, 2101);
        EventDispatcher.getInstance().addListener(this, 22);
        EventDispatcher.getInstance().addListener(this, 2201);
        EventDispatcher.getInstance().addListener(this, 31);
        return rootView;

    }

    /**
     * Finds the views and wires the buttons, then draws the passed account at once with
     * showAccount before asking for fresh data, so the screen shows the passed values until
     * onEvent redraws it.
     */
    private void initViews(View rootView) {
        amountText = (TextView) rootView.findViewById(R.id.assets_amount);
        addressWrapper = rootView.findViewById(R.id.assets_address_wrapper);
        createAddressWrapper = rootView.findViewById(R.id.assets_create_address);
        qrCodeImage = (ImageView) rootView.findViewById(R.id.assets_qr_code);
        addressText = (TextView) rootView.findViewById(R.id.assets_address_tv);
        copyAddressText = (TextView) rootView.findViewById(R.id.assets_click_to_cpoy);
        createAddressButton = (TextView) rootView.findViewById(R.id.assets_create_address_btn);
        tipsText = (TextView) rootView.findViewById(R.id.assets_tips);
        createAddressNotice = (TextView) rootView.findViewById(R.id.assets_create_address_open_notice);
        errorPage = rootView.findViewById(R.id.network_error_page);
        retryButton = (TextView) rootView.findViewById(R.id.network_error_refresh_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as at the end of initViews: a non-empty symbol selects the HiCoin
                // request, otherwise coinType is sent and coinCode titles the page.
                commitHost();
                if (account != null && !TextUtils.isEmpty(account.symbol)) {
                    setTitle2(getFormatString(R.string.baba_me_wallet_assetcurrency, account.symbol));
                    ServiceLocator.getSyncService().requestCoinAccount(account.symbol);
                } else {
                    setTitle2(getFormatString(R.string.baba_me_wallet_assetcurrency, account.coinCode));
                    ServiceLocator.getSyncService().requestCoinAccount(account.coinType);
                }
            }
        });
        rootView.findViewById(R.id.assets_click_to_transfer_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records open in a web page whose URL builder depends on whether the account has
                // a symbol; the value is turned into a string by concatenation.
                if (account != null) {
                    if (!TextUtils.isEmpty(account.symbol)) {
                        MainTabNavigator.openWebPage(getContext(), GoldUrls.getHiCoinRecordUrl(account.symbol + ""), false);
                    } else {
                        MainTabNavigator.openWebPage(getContext(), GoldUrls.getCoinRecordUrl(account.coinType + ""), false);
                    }
                }
            }
        });
        rootView.findViewById(R.id.assets_transfer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact picker gets entrance 2 and the coin name, which is the symbol when
                // set and the coinCode otherwise.
                Intent intent = new Intent();
                intent.putExtra("EXTRA_ENTRANCE", 2);
                intent.putExtra("extra_coin_type", (!TextUtils.isEmpty(account.symbol) ? account.symbol : account.coinCode) + "");
                intent.setClass(getContext(), SelectContactForCreateChatActivity.class);
                startActivity2(intent);
            }
        });
        rootView.findViewById(R.id.assets_withdraw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens fragment key 80 in MainTabActivity with the same serialized account, the
                // way WalletFragment opens this screen with key 71.
                Intent intent = new Intent();
                intent.setClass(getContext(), MainTabActivity.class);
                intent.putExtra("key_fragment", 80);
                intent.putExtra("extra_account", account);
                MainTabActivity.launch(getContext(), intent);
            }
        });
        // showAccount runs before the request so the screen is not empty while the answer is
        // pending; commitHost follows the request.
        showAccount();
        if (account != null && !TextUtils.isEmpty(account.symbol)) {
            setTitle2(getFormatString(R.string.baba_me_wallet_assetcurrency, account.symbol));
            ServiceLocator.getSyncService().requestCoinAccount(account.symbol);
        } else {
            setTitle2(getFormatString(R.string.baba_me_wallet_assetcurrency, account.coinCode));
            ServiceLocator.getSyncService().requestCoinAccount(account.coinType);
        }
        commitHost();
    }

    /**
     * Chooses the panel by whether the account has a deposit address. With an address it shows the
     * balance, tips, copy action and QR code; with no address, or no account, it shows the
     * create-address panel. Both branches hide the error page, and onEvent calls this again after
     * each successful account answer.
     */
    private void showAccount() {
        if (account != null && !TextUtils.isEmpty(account.depositAddress)) {
            String name = "";
            // The display name prefers symbol and falls back to coinCode; titles, button text and
            // the notice below use the same preference.
            if (!TextUtils.isEmpty(account.symbol)) {
                name = account.symbol;
            } else {
                name = account.coinCode;
            }
            // Balance prefers normalBalance, else coinBalance, followed by the name; e.g. an empty
            // normalBalance, coinBalance "1.5" and coinCode "abc" give "1.5 abc", shown as "1.5
            // ABC" after toUpperCase.
            String balance = (!TextUtils.isEmpty(account.normalBalance) ? account.normalBalance : account.coinBalance) + " " + name;
            // The name is passed as both format arguments.
            String tips = getFormatString(R.string.baba_me_wallet_tips, name, name);

            amountText.setText(balance.toUpperCase());
            addressWrapper.setVisibility(View.VISIBLE);
            createAddressWrapper.setVisibility(View.GONE);
            errorPage.setVisibility(View.GONE);
            addressText.setText(account.depositAddress);
            tipsText.setText(tips);
            // The listener reads the account field at click time, so it copies the address that is
            // current when tapped.
            copyAddressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", account.depositAddress);
                    // getSystemService may return null; then nothing is copied and no toast
                    // appears.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        showShortToast(R.string.baba_me_wallet_copied);
                    }
                }
            });
            // The QR code encodes the deposit address as a square 90 dp wide, converted to pixels.
            Bitmap bitmap = QrCodeGenerator.createQrCode(account.depositAddress, (int) AppUtils.dpToPx(90), (int) AppUtils.dpToPx(90));
            qrCodeImage.setImageBitmap(bitmap);
        } else {
            addressWrapper.setVisibility(View.GONE);
            createAddressWrapper.setVisibility(View.VISIBLE);
            errorPage.setVisibility(View.GONE);
            if (account != null) {
                createAddressButton.setText(getFormatString(R.string.baba_me_wallet_createaddr,
                        (!TextUtils.isEmpty(account.symbol) ? account.symbol : account.coinCode)));
            }
            // Sends createDepositAddress with the symbol for HiCoin accounts or coinType
            // otherwise, and tracks the name used; onEvent's deposit-address cases, 22 and 2201,
            // then re-request the account.
            createAddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (account != null) {
                        if (!TextUtils.isEmpty(account.symbol)) {
                            ServiceLocator.getSyncService().createDepositAddress(account.symbol);
                            PageTrackUtil.trackCreateAddress(account.symbol);
                        } else {
                            ServiceLocator.getSyncService().createDepositAddress(account.coinType);
                            PageTrackUtil.trackCreateAddress(account.coinCode);
                        }
                        commitHost();
                    }
                }
            });

            // The notice colours the coin name red. The span covers the first occurrence of the
            // name in the formatted text; e.g. "ABC" in "Open ABC now" gives the range 5 to 8.
            if (account != null) {
                String noticeString = getFormatString(R.string.Hicoin_open_Account_notice,
                        (!TextUtils.isEmpty(account.symbol) ? account.symbol : account.coinCode));
                SpannableStringBuilder styleString = new SpannableStringBuilder(noticeString);
                styleString.setSpan(
                        new ForegroundColorSpan(Color.RED),
                        noticeString.indexOf((!TextUtils.isEmpty(account.symbol) ? account.symbol : account.coinCode)),
                        noticeString.indexOf((!TextUtils.isEmpty(account.symbol) ? account.symbol : account.coinCode)) + (!TextUtils.isEmpty(account.symbol) ? account.symbol : account.coinCode).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                createAddressNotice.setText(styleString);
            }
        }
    }

    /**
     * 71 is the value WalletFragment passes as key_fragment when an account row is clicked.
     */
    @Override
    public int getFragmentKey() {
        return 71;
    }

    @Override
    public void destroyFragment() {
        super.destroyFragment();
        EventDispatcher.getInstance().removeListener(this, 21);
        EventDispatcher.getInstance().removeListener(this, 2101);
        EventDispatcher.getInstance().removeListener(this, 22);
        EventDispatcher.getInstance().removeListener(this, 2201);
        EventDispatcher.getInstance().removeListener(this, 31);
    }

    @Override
    public void onEvent(int code, Object... args) {
        // Loading is dismissed first for every event, whatever its code.
        dismissLoading();
        // Code 21 carries a plain account response in args[0]; null means the request failed, so
        // the error page with its retry button replaces both panels.
        if (21 == code) {
            GetUserCoinAccountResponse userCoinAccountResponse = (GetUserCoinAccountResponse) args[0];
            if (userCoinAccountResponse == null) {
                showShortToast(getString2(R.string.network_error));
                addressWrapper.setVisibility(View.GONE);
                createAddressWrapper.setVisibility(View.GONE);
                errorPage.setVisibility(View.VISIBLE);
                return;
            }
            if (userCoinAccountResponse.ret == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                errorPage.setVisibility(View.GONE);
                // The response replaces the account only when the current one has a coinCode;
                // otherwise the old account is redrawn unchanged.
                if (account != null && !TextUtils.isEmpty(account.coinCode)) {
                    account = CoinAccount.fromUserCoinAccount(userCoinAccountResponse.account);
                }
                showAccount();
            } else {
                // A non-OK ret is shown as a toast with the code, and the current panels stay as
                // they are.
                showShortToast(getFormatString(R.string.baba_errorcode, userCoinAccountResponse.ret));
            }
        }
        // This chain is separate from the code 21 check, so code 21 also runs through it and
        // matches none of its branches.
        if (2101 == code) {
            HiCoinGetUserCoinAccountResponse hiCoinGetUserCoinAccountResponse = (HiCoinGetUserCoinAccountResponse) args[0];
            if (hiCoinGetUserCoinAccountResponse == null) {
                showShortToast(getString2(R.string.network_error));
                addressWrapper.setVisibility(View.GONE);
                createAddressWrapper.setVisibility(View.GONE);
                errorPage.setVisibility(View.VISIBLE);
                return;
            }
            if (hiCoinGetUserCoinAccountResponse.ret == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                errorPage.setVisibility(View.GONE);
                // Mirrors code 21 for HiCoin accounts: the answer replaces the account only when
                // the current one has a symbol.
                if (account != null && !TextUtils.isEmpty(account.symbol)) {
                    account = CoinAccount.fromHiCoinAccount(hiCoinGetUserCoinAccountResponse.account);
                }
                showAccount();
            } else {
                showShortToast(getFormatString(R.string.baba_errorcode, hiCoinGetUserCoinAccountResponse.ret));
            }
        } else if (22 == code) {
            GetUserCoinAccountDepositAddressResponse address = (GetUserCoinAccountDepositAddressResponse) args[0];
            if (address == null) {
                dismissLoading();
                addressWrapper.setVisibility(View.GONE);
                createAddressWrapper.setVisibility(View.GONE);
                errorPage.setVisibility(View.VISIBLE);
                showShortToast(getString2(R.string.network_error));
                return;
            }
            // An OK answer with a non-empty address sends a fresh account request by coinType, so
            // the new address appears when that answer is redrawn; an OK answer with an empty
            // address changes nothing.
            if (address.ret == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                if (!TextUtils.isEmpty(address.deposit_address)) {
                    commitHost();
                    ServiceLocator.getSyncService().requestCoinAccount(account.coinType);
                }
            } else {
                dismissLoading();
                showShortToast(getFormatString(R.string.baba_errorcode, address.ret));
            }
        } else if (2201 == code) {
            HiCoinGetUserCoinAccountDepositAddressResponse address = (HiCoinGetUserCoinAccountDepositAddressResponse) args[0];
            if (address == null) {
                dismissLoading();
                showShortToast(getString2(R.string.network_error));
                addressWrapper.setVisibility(View.GONE);
                createAddressWrapper.setVisibility(View.GONE);
                errorPage.setVisibility(View.VISIBLE);
                return;
            }
            // Same as code 22, but the account is re-requested by symbol.
            if (address.ret == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                if (!TextUtils.isEmpty(address.deposit_address)) {
                    commitHost();
                    ServiceLocator.getSyncService().requestCoinAccount(account.symbol);
                }
            } else {
                dismissLoading();
                showShortToast(getFormatString(R.string.baba_errorcode, address.ret));
            }
        } else if (31 == code) {
            if (account != null && !TextUtils.isEmpty(account.symbol)) {
                ServiceLocator.getSyncService().requestCoinAccount(account.symbol);
            } else {
                ServiceLocator.getSyncService().requestCoinAccount(account.coinType);
            }
        }
    }

}

/*
 * Account settings screen with a phone number row, a payment-password row, a privacy row and a
 * delete-account row. The payment-password row either opens the wallet or, when the wallet is
 * closed and the network is up, asks the sync service for the wallet state. The fragment registers
 * for dispatcher event 26, and onEvent checks the wallet again when that event arrives. onResume2
 * relabels the password row each time the screen returns.
 */
package com.braranor.baba.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.wallet.WalletUtils;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;

public class AccountSettingFragment extends ActionBarBaseFragment implements EventDispatcher.Listener{

	/**
	 * Set in bindRows and relabelled in onResume2; it stays null until createView has run.
	 */
	private TextView paypwdText;
	
	@Override
	public View createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = super.createView(inflater, container, savedInstanceState);
		setTitleRes2(R.string.login_username);
		addCustomView(R.layout.settings_account);
		setNavigationBackVisible(true);
		bindRows(view);
		// This registration for event 26 is undone in onRestart.
		EventDispatcher.getInstance().addListener(this, 26);
		return view;
	}
	
	private void bindRows(View view) {
		final TextView numberText = (TextView)view.findViewById(R.id.row_MyNumber_text2);
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user != null){
			// The user id gets a leading "+" before it is formatted with its country code. With no
			// logged-in user, the row keeps its layout text.
			numberText.setText(PhoneNumberFormatter.formatWithCountryCode(null, "+" + user.getUserId()));
		}
		paypwdText = (TextView) view.findViewById(R.id.row_paypwd_text2);
		view.findViewById(R.id.row_paypwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three outcomes: closed wallet and online sends a wallet-state request, closed
				// wallet and offline shows a toast, open wallet opens it directly.
				if(WalletUtils.isWalletClosed()){
					if (AppUtils.isNetworkAvailable()) {
						commitHost();
						ServiceLocator.getSyncService().requestWalletState();
					}else{
						showShortToast(R.string.network_error);
					}
				}else{
					WalletUtils.openWallet(activity);
				}
			}
		});
		
		view.findViewById(R.id.row_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SettingPrivacyActivity.class);
	            startActivity2(intent);
			}
		});
		
		view.findViewById(R.id.row_deleteaccount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Account deletion is refused while any call is in progress.
				if (CallStateManager.getInstance().isInAnyCall()) {
					CallUtil.showVoipDuringCallToast();
				}else{
					openDeleteAccount();
				}
			}
		});
	}
	
	@Override
	public void onResume2() {
		super.onResume2();
		if (paypwdText != null) {
			// The label reads "change" when the wallet is open and "set" otherwise.
			paypwdText.setText(WalletUtils.isWalletOpen()? R.string.baba_wallet_password_change: R.string.baba_wallet_password_set1);
		}
	}
	
	private void openDeleteAccount(){
		Intent intent = new Intent(getContext(), SettingDeleteAccountActivity.class);
        startActivity2(intent);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		EventDispatcher.getInstance().removeListener(this, 26);
	}

	@Override
	public void onEvent(int eventType, Object... args) {
		// After the loading indicator is dismissed, the wallet is checked again. A wallet that is
		// still closed is reported as a network error, and an open wallet is entered.
		if(26 == eventType){
			dismissLoading();
			if(WalletUtils.isWalletClosed()){
				showShortToast(R.string.network_error);
			}else{
				WalletUtils.openWallet(activity);
			}
		}
	}
	
	@Override
	public int getFragmentKey() {
		return 7;
	}
	
}

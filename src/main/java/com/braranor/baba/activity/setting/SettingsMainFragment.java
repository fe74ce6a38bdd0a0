/*
 * Builds the top-level settings page, which shows the user's number and an SMS usage count. Each
 * row opens a page by numeric key through MainTabNavigator, except the share row, which starts an
 * invite through InviteShareHelper. Listeners and the number are set once in createView, and the
 * usage text is refreshed on every resume. When the page is prepared, it calls
 * RefreshActivity.refresh.
 */
package com.braranor.baba.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.activity.tab.RefreshActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;

public class SettingsMainFragment extends ActionBarBaseFragment {
	/**
	 * Held so that onResume2 can reach the usage row after the view exists.
	 */
	private View rootView8;
	private TextView accountText;
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.createView(inflater, container, savedInstanceState);
		this.rootView8 = rootView;
		setTitleRes2(R.string.Settings);
		addCustomView(R.layout.settings_main);
		setNavigationBackVisible(true);
		bindRowListeners(rootView);
		return rootView;
	}
	
	private void bindRowListeners(View rootView) {
		accountText = (TextView)rootView.findViewById(R.id.row_account_text2);
		CurrentUser currentUser = LoginedUserManager.getCurrentUser();
		// The number appears only for a logged-in user, as "+" followed by the user id and
		// formatted with its country code.
		if(currentUser != null){
			accountText.setText(PhoneNumberFormatter.formatWithCountryCode(null,  "+" + currentUser.getUserId()));
		}
		rootView.findViewById(R.id.row_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 41 matches the value SettingsFragment returns from getFragmentKey.
				navigateTo(41);
			}
		});
		rootView.findViewById(R.id.row_notifications).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateTo(12);
			}
		});
		rootView.findViewById(R.id.row_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateTo(7);
			}
		});
		rootView.findViewById(R.id.row_usage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateTo(40);
			}
		});
		rootView.findViewById(R.id.row_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateTo(11);
			}
		});
		rootView.findViewById(R.id.row_chat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateTo(6);
			}
		});
		rootView.findViewById(R.id.row_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row does not navigate; it hands off to InviteShareHelper with the page's
				// context.
				InviteShareHelper.shareInvite(getContext(), "", "contact");
			}
		});
	}
	
	// Opens the settings page with the given page id
	private void navigateTo(int type) {
		MainTabNavigator.open(activity, type);
	}
	
	@Override
	public void onResume2() {
		// Refills the usage row with the current ChatUsageCounter total, so counts made on other
		// pages show on return.
		super.onResume2();
		((TextView)rootView8.findViewById(R.id.row_usage_text2)).setText(String.format(AppUtils.getStringRes(R.string.baba_usage_sms),ChatUsageCounter.getTotal()));
	}

	@Override
	public void onPrepared() {
		super.onPrepared();
		RefreshActivity.refresh(getContext());
	}
	
	@Override
	public int getFragmentKey() {
		// 12 is this page's key; NotificationSettingsFragment uses 9 and SettingsFragment uses 41.
		return 12;
	}
}

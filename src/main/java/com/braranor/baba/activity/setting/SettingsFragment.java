/*
 * Builds a settings page that shows the user's number and an SMS usage count. Its rows open other
 * pages by numeric key through MainTabNavigator, or launch the contact screen. Row listeners and
 * the number are set once in createView, while the usage text is recomputed on every resume from
 * ChatUsageCounter. When the page is prepared, it calls RefreshActivity.refresh.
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
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.activity.tab.RefreshActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;

public class SettingsFragment extends ActionBarBaseFragment {
	/**
	 * Kept so that onResume2 can find the usage text after createView has returned.
	 */
	private View rootView7;
	private TextView accountText;
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.createView(inflater, container, savedInstanceState);
		this.rootView7 = rootView;
		setTitleRes2(R.string.Settings);
		addCustomView(R.layout.settings_fragment);
		setNavigationBackVisible(true);
		bindRowListeners(rootView);
		return rootView;
	}
	
	private void bindRowListeners(View rootView) {
		accountText = (TextView)rootView.findViewById(R.id.row_account_text2);
		CurrentUser currentUser = LoginedUserManager.getCurrentUser();
		// The number is shown only when a user is logged in, as "+" followed by the user id and
		// formatted with its country code; otherwise the row keeps its layout text.
		if(currentUser != null){
			accountText.setText(PhoneNumberFormatter.formatWithCountryCode(null,  "+" + currentUser.getUserId()));
		}
		rootView.findViewById(R.id.row_notifications).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 9 is the value NotificationSettingsFragment returns from getFragmentKey.
				navigateTo(9);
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
				navigateTo(8);
			}
		});
		rootView.findViewById(R.id.row_contact_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContactUs();
			}
		});
	}
	
	// Opens the settings page with the given page id
	private void navigateTo(int type) {
		MainTabNavigator.open(activity, type);
	}
	
	
	@Override
	public void onResume2() {
		// After the base resume, the usage row is refilled with the current total through the
		// baba_usage_sms format, so counts made on other pages show on return.
		super.onResume2();
		((TextView)rootView7.findViewById(R.id.row_usage_text2)).setText(String.format(AppUtils.getStringRes(R.string.baba_usage_sms),ChatUsageCounter.getTotal()));
	}

	@Override
	public void onPrepared() {
		super.onPrepared();
		RefreshActivity.refresh(getContext());
	}
	
	/**
	 * Starts SettingContactUsActivity directly instead of going through MainTabNavigator.
	 */
	public void openContactUs() {
		Intent intent = new Intent(getContext(), SettingContactUsActivity.class);
        startActivity2(intent);
	}
	@Override
	public int getFragmentKey() {
		// 41 is the key that SettingsMainFragment's profile row passes to MainTabNavigator.open.
		return 41;
	}
}

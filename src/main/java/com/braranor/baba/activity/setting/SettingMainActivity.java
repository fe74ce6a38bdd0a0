/*
 * Settings hub: shows the account number in international format and opens one sub-screen per row.
 * The rows are profile, notifications, account, usage, about and chats. onCreate sets the number
 * once, while the usage summary is refreshed on every resume. finishActivity2 also dismisses any
 * loading indicator after the base class finishes.
 */
package com.braranor.baba.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.chat.ChatUsageHelper;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;

public class SettingMainActivity extends BaseActivity {
    /**
     * Filled only in onCreate; it keeps its layout default when there is no logged-in user.
     */
    private TextView accountNumberView;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle); 
        setTitle(R.string.Settings);
        inflateAndAddView(R.layout.settings_main);
        setBackNavigation(true);
        
        accountNumberView = (TextView)findViewById(R.id.row_account_text2); 
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
		if (currentUser != null) {
        	// The "+" prefix makes the formatter treat the user id as an international number;
        	// null is passed as the first argument. Example: id 15551234 becomes "+15551234"
        	// before formatting.
        	String loginUserName = "+" + currentUser.getUserId();
        	loginUserName = PhoneNumberFormatter.formatWithCountryCode(null, loginUserName);
            accountNumberView.setText(loginUserName);
        }
		
		// Each row listener only starts its matching settings activity; this screen keeps no state
		// for them.
		findViewById(R.id.row_profile).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMainActivity.this, SettingEditProfileActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.row_notifications).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMainActivity.this, SettingNotificationsActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.row_account).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMainActivity.this, SettingAccountActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.row_usage).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMainActivity.this, SettingUsageActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.row_about).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMainActivity.this, SettingAboutActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.row_chat).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingMainActivity.this, SettingChatsActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The base finish runs first, then any loading indicator this screen shows is dismissed.
	 */
	@Override
	protected void finishActivity2() {
		super.finishActivity2();
		dismissLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set in onResume so a count changed elsewhere shows on return. The usage format string is
		// filled with ChatUsageHelper.getSavedSmsCount().
		TextView usagev = (TextView)findViewById(R.id.row_usage_text2);
		usagev.setText(String.format(DisplayUtils.getString(R.string.baba_usage_sms), ChatUsageHelper.getSavedSmsCount()));
	}
}

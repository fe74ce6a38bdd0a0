/*
 * Account settings screen: shows the logged-in user's number in international format and routes
 * the delete-account row to SettingDeleteAccountActivity. The privacy row's click handler has an
 * empty body. refreshAccount runs on each resume but has an empty body. No extra broadcast actions
 * are registered, and onLocalBroadcast returns without acting.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;

public class SettingAccountActivity extends BaseActivity {
	private TextView userNumberView; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.login_username);
		inflateAndAddView(R.layout.settings_account);
		setBackNavigation(true);
        bindViews();
	}
	
	private void refreshAccount() {
	}

    private void bindViews() {
		userNumberView = (TextView) findViewById(R.id.row_MyNumber_text2); 

		// With no logged-in user the number row keeps its layout default text.
		CurrentUser vCurrentUser = LoginedUserManager.getCurrentUser();
		if (vCurrentUser != null) {
			// The user id is prefixed with "+" so the formatter reads it as an international
			// number; null is passed as the first argument. Example: id 441234567 is formatted
			// from "+441234567".
			String loginUserName = PhoneNumberFormatter.formatWithCountryCode(null, "+"+ vCurrentUser.getUserId());
			userNumberView.setText(loginUserName);
		} 

		findViewById(R.id.row_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		findViewById(R.id.row_deleteaccount).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDeleteAccount();
			}
		});
    	
    }
    
    final void openDeleteAccount() {
		Intent intent = new Intent(getActivityContext(), SettingDeleteAccountActivity.class);
		startActivity(intent);
    }

	/**
	 * Adds no actions to the filter, so this screen only receives broadcasts the base class
	 * registers itself.
	 */
	@Override
	protected void registerExtraActions(IntentFilter filter) {
	} 

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
		if (action == null)
			return;
		
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshAccount();
	}

}

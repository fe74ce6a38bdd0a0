/*
 * Settings screen that loads the terms-of-service page under the app name title with back
 * navigation, and returns false from both exitOnSignOut2 and canRefresh.
 */
package com.braranor.cocovoice.activity.setting;

import android.os.Bundle;

import com.norlanex.mdt.R;

public class TeamsOfServiceActivity extends SettingBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.app_name);
		setBackNavigation(true);
		this.loadUrl("https://app.example/terms");
	}
	
	@Override
	public boolean exitOnSignOut2() {
		return false;
	}

	@Override
	protected boolean canRefresh() {
		return false;
	}
}

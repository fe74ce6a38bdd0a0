/*
 * Shows a start screen without a toolbar whose verify button opens the activation screen, passing
 * 7, and then finishes this screen so back does not return to it.
 */
package com.braranor.cocovoice.ui.login;

import android.os.Bundle;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;

public class VerifyPhoneStartActivity extends BaseLoginActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideToolbar();

		inflateAndAddView(R.layout.activity_bindphone_start);

		findViewById(R.id.login_verify_number).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivateNavigator.openActivate(VerifyPhoneStartActivity.this, 7);
				finish();
			}
		});
	}

	@Override
	protected boolean shouldCountActive() {
		return false;
	}
}

/*
 * About screen: shows the app version from BabaApplication, hides the device tools row and offers
 * contact and FAQ entries. contactus opens SettingContactUsActivity. faq opens the FAQ web page
 * for the current language in an external viewer. If starting that intent throws, it opens the
 * in-app FaqActivity instead.
 */
package com.braranor.baba.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.setting.LanguageManager;

public class SettingAboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.general_settings_about);
		setTitle(R.string.AboutAbout);
		setBackNavigation(true);
		TextView versionView = (TextView)findViewById(R.id.version);
		// Fills the R.string.version format with BabaApplication.getVersionName().
		String version = getString(R.string.version, BabaApplication.getVersionName());
		versionView.setText(version);
		findViewById(R.id.device_tools).setVisibility(View.GONE);
	}
	
	/**
	 * Has no Java caller; the public (View) signature fits an android:onClick handler declared in
	 * the layout.
	 */
	@SuppressWarnings("unused")
	public void contactus(View v) {
		startActivity(new Intent(this, SettingContactUsActivity.class));
	}
	
	@SuppressWarnings("unused")
	public void faq(View v) {
		Intent message = new Intent(Intent.ACTION_VIEW);
        // The current language from LanguageManager is appended as the lang query value, so the
        // page matches the app language.
        message.setData(Uri.parse("https://chat-app.example/faq?lang=" + LanguageManager.getCurrentLanguage()));

        // If no app can handle the VIEW intent, startActivity throws and the catch opens the
        // in-app FaqActivity instead.
        try {
            updateChecked.set(true);
            startActivity(message);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setClass(SettingAboutActivity.this, FaqActivity.class);
            startActivity(intent);
        }
	}
}

package com.braranor.baba.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.base.BabaBaseActivity;
import com.braranor.cocovoice.activity.base.AppFlags;
import com.braranor.cocovoice.activity.setting.LanguageManager;

/**
 * About screen with version, contact and FAQ entries.
 */
public class SettingAboutActivity extends BabaBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.general_settings_about);
		setTitle(R.string.AboutAbout);
		showHomeAsUp(true);
		TextView versionView = (TextView)findViewById(R.id.version);
		// Fills the R.string.version format with BabaApplication.c().
		String version = getString(R.string.version, BabaApplication.c());
		versionView.setText(version);
		findViewById(R.id.device_tools).setVisibility(View.GONE);
	}
	
	@SuppressWarnings("unused")
	public void contactus(View v) {
		startActivity(new Intent(this, SettingContactUsActivity.class));
	}
	
	@SuppressWarnings("unused")
	public void faq(View v) {
		Intent message = new Intent(Intent.ACTION_VIEW);
        // The FAQ link carries the current app language.
        message.setData(Uri.parse("https://chat-app.example/faq?lang=" + LanguageManager.getInstance().getLanguage()));

        try {
            // Set before launching. If no app can open the link, startActivity throws and the
            // in-app FaqActivity opens instead.
            AppFlags.launchingExternal.set(true);
            startActivity(message);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setClass(SettingAboutActivity.this, FaqActivity.class);
            startActivity(intent);
        }
	}
}

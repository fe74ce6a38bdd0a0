/*
 * Shows the About page with the app version and a FAQ entry. The device tools row is hidden.
 * Tapping FAQ opens a web page in the current language. If the browser intent fails, it opens the
 * in-app FaqActivity instead.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.setting.LanguageManager;

public class AboutFragment extends ActionBarBaseFragment{
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.createView(inflater, container, savedInstanceState);
		addCustomView(R.layout.general_settings_about);
		setTitleRes2(R.string.AboutAbout);
		setNavigationBackVisible(true);
		
		((TextView) view.findViewById(R.id.version)).setText(getFormatString(R.string.version, BabaApplication.getVersionName()));
		view.findViewById(R.id.device_tools).setVisibility(View.GONE);
		view.findViewById(R.id.faq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFaq();
			}
		});

		return view;
	}
	
	/**
	 * This override and handleBroadcast only delegate to the base class, so the page listens for
	 * and handles the same broadcasts as ActionBarBaseFragment.
	 */
	@Override
	protected void addReceiverActions(IntentFilter intentFilter) {
		super.addReceiverActions(intentFilter);
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		super.handleBroadcast(context, intent);
	}
	
	/**
	 * Builds an ACTION_VIEW intent whose URL ends with the current language code as the lang query
	 * parameter. Starting an activity with no handler for it throws, which sends control to the
	 * catch branch.
	 */
	public void openFaq(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		LanguageManager.getInstance();
		intent.setData(Uri.parse("https://messenger.example/faq?lang=" + LanguageManager.getCurrentLanguage()));
		try {
			// The updateChecked flag is set before the external page is started.
			CocoBaseActivity.updateChecked.set(true);
			startActivity2(intent);
		} catch (Exception e) {
			// no browser available, fall back to the in-app FAQ page
			Intent i=new Intent();
			i.setClass(getContext(), FaqActivity.class);
			startActivity2(i);
		}
	}
	
	@Override
	public int getFragmentKey() {
		return 11;
	}
}

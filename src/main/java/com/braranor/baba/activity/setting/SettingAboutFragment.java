/*
 * Settings screen that shows the app version and opens the FAQ. The FAQ row first tries an
 * external VIEW intent for the web FAQ in the app's language and falls back to the in-app
 * FaqActivity when starting that intent throws. The device tools row is always hidden.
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
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;

public class SettingAboutFragment extends SomaActionbarBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // setupViews runs after setSubContentView, so the version, device_tools and faq rows are
        // looked up once the sub content is set.
        this.setSubContentView(R.layout.general_settings_about);
        this.setTitle(R.string.AboutAbout);
        this.setLeftButtonBack(true);
        setupViews(view);
        return view;
    }

    
    
    /**
     * Both broadcast hooks only defer to the base class, so this screen adds no actions of its
     * own.
     */
    @Override
	protected void wrapLocalBroadcastFilter(IntentFilter filter) {
		super.wrapLocalBroadcastFilter(filter);
	}

	@Override
	protected void dealLocalBroadcast(Context context, Intent intent) {
		super.dealLocalBroadcast(context, intent);
	}
	
	private void setupViews(View view) {
		TextView version = (TextView) view.findViewById(R.id.version);
		String versionstr = getString(R.string.version, BabaApplication.getVersionName());
		version.setText(versionstr);
		
		view.findViewById(R.id.device_tools).setVisibility(View.GONE);
		
		view.findViewById(R.id.faq).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faq();
			}
		});
	}

	
	public void faq(){
		Intent i = new Intent("android.intent.action.VIEW");
		// The language code is appended as the lang query parameter, for example lang=en.
		i.setData(Uri.parse("https://soma.im/faq?lang="+LanguageSettingHelper.getInstance().getAppLanguage()));
		try {
			// The shared updateChecked flag is set before leaving for the browser and stays set if
			// the fallback runs.
			CocoBaseActivity.updateChecked.set(true);
			startActivity(i);
		} catch (Exception e) {
			// no browser available, fall back to the in-app FAQ page
			Intent faq = new Intent();
			faq.setClass(getContext(), FaqActivity.class);
	        startActivity(faq);
		}
	}


    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_SETTING_ABOUT;
    }
    

}

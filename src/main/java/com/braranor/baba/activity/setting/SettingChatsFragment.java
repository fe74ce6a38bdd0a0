/*
 * Chat settings screen with links to background and auto-download settings and an
 * auto-save-to-gallery toggle. Tapping the toggle row shows a loading indicator and sends the
 * inverse of the current checkbox state to the server, without flipping the checkbox. The result
 * arrives as the action_update_Auto_SaveGallery local broadcast, which shows a success tip or a
 * network error, hides the loading indicator a second later and redraws the checkbox from the
 * stored option.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;

public class SettingChatsFragment extends SomaActionbarBaseFragment {

    private CheckBox autoSaveSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        this.setTitle(R.string.tab_chats);
        this.setSubContentView(R.layout.settings_chats);
        this.setLeftButtonBack(true);
        autoSaveSwitch = (CheckBox) view.findViewById(R.id.row_auto_save_switch);
        
        // The initial state comes from the stored option, not from the server.
        refreshAutoSaveSwitch();

		view.findViewById(R.id.row_chat_background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SettingBackgroundActivity.class);
				startActivity(intent);
			}
		});
        
        view.findViewById(R.id.row_auto_download).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SettingAutoDownloadActivity.class);
				startActivity(intent);
			}
		});

        view.findViewById(R.id.row_auto_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click reads the checkbox before any change, so the request asks for the
				// opposite of what is shown.
				boolean newChecked = autoSaveSwitch.isChecked();
		
				context.showCancelableLoading();
				UserRPCRequestServicelmpl.getInstance().updateAutoSaveGallery(!newChecked);
			}
		});

        return view;
    }
    
    private void refreshAutoSaveSwitch(){
		boolean newChecked = SettingHelper.getAutoSaveGalleryOption();
		autoSaveSwitch.setChecked(newChecked);
	}

	@Override
	protected void wrapLocalBroadcastFilter(IntentFilter filter) {
		// Registers the one action that dealLocalBroadcast handles.
		filter.addAction("action_update_Auto_SaveGallery");
	}

	@Override
	protected void dealLocalBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if(action == null){
			return;
		}
		if("action_update_Auto_SaveGallery".equals(action)){
			// 165 is the success code
			int errcode = intent.getIntExtra("extra_errcode", 165);
			
			if (errcode == 165) {
				((CocoBaseActivity)getContext()).showSuccessTip(R.string.Updated);
			} else {
				toast(R.string.network_error);
			}
			// The loading indicator is dismissed 1000 ms later, whatever the result.
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					((CocoBaseActivity) getContext()).dismissLoading();
				}
			}, 1000);

			// Re-reading the stored option makes the checkbox match the saved value after both
			// success and failure.
			refreshAutoSaveSwitch();
		}
		
		
	}

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_SETTING_CHATS;
    }
}

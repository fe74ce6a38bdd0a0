/*
 * Chat settings screen with rows for chat background, auto-download and auto-save to gallery.
 * Background and auto-download each open their own activity. Tapping auto-save sends the opposite
 * of the switch's current state to the server and shows a loading indicator. The switch only
 * changes once the "action_update_Auto_SaveGallery" broadcast arrives; it is then re-read from
 * UserPrefs.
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
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;

public class ChatsSettingFragment extends ActionBarBaseFragment {

    /**
     * Mirrors UserPrefs.isAutoSave and is refreshed after each server reply, never by the click
     * alone.
     */
    private CheckBox autoSaveSwitch;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        setTitleRes2(R.string.tab_chats);
        addCustomView(R.layout.settings_chats);
        setNavigationBackVisible(true);
        autoSaveSwitch = (CheckBox) view.findViewById(R.id.row_auto_save_switch);
        refreshAutoSave();

        view.findViewById(R.id.row_chat_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingBackgroundActivity.class);
                startActivity2(intent);
            }
        });

        view.findViewById(R.id.row_auto_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SettingAutoDownloadActivity.class);
                startActivity2(intent);
            }
        });
        view.findViewById(R.id.row_auto_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested value is the inverse of the displayed one. For example, a checked
                // switch sends false. The switch itself is left as shown until the reply
                // broadcast.
                boolean autoSave = autoSaveSwitch.isChecked();
                activity.showCancelableLoading();
                AccountRequestManager.getInstance().updateAutoSaveGallery(!autoSave);
            }
        });

        return view;
    }

    private void refreshAutoSave() {
        boolean autoSave = UserPrefs.isAutoSave();
        autoSaveSwitch.setChecked(autoSave);
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        intentFilter.addAction("action_update_Auto_SaveGallery");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if ("action_update_Auto_SaveGallery".equals(action)) {
            // A missing extra defaults to 165, the value treated as success here, so a reply
            // without an error code counts as a success.
            int errcode = intent.getIntExtra("extra_errcode", 165);
            if (errcode == 165) {
                ((CocoBaseActivity) getContext()).showSuccessTip(R.string.Updated);
            } else {
                showShortToast(R.string.network_error);
            }
            // The loading indicator is removed one second (1000 ms) after the tip or toast
            // appears, whichever result came back.
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    ((CocoBaseActivity) getContext()).dismissLoading();
                }
            }, 1000);
            // Re-reading the preference makes the switch match whatever value is now stored,
            // whether the update succeeded or failed.
            refreshAutoSave();
        }
    }

    @Override
    public int getFragmentKey() {
        return 8;
    }
}

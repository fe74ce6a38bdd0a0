package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.braranor.baba.R;
import com.braranor.baba.activity.base.BabaBaseActivity;
import com.braranor.cocovoice.activity.helper.NotificationSettings;

/**
 * Chat settings: background, auto-download and auto-save to gallery.
 */
public class SettingChatsActivity extends BabaBaseActivity {
    CheckBox autoSaveSwitch;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.tab_chats);
        setContentLayout(R.layout.settings_chats);
        showHomeAsUp(true);
        autoSaveSwitch = (CheckBox) findViewById(R.id.row_auto_save_switch);
        loadAutoSaveState();

        findViewById(R.id.row_chat_background).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(
                                SettingChatsActivity.this,
                                SettingChatBackgroundSelectActivity.class);
                        startActivity(intent);
                    }
                });

        findViewById(R.id.row_auto_download).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(
                                SettingChatsActivity.this,
                                SettingAutoDownloadActivity.class);
                        startActivity(intent);
                    }
                });

        findViewById(R.id.row_auto_save).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Sends the opposite of the current checkbox state. The checkbox is
                        // reloaded from NotificationSettings when the update broadcast arrives.
                        NotificationSettings.setAutoSaveGallery(!autoSaveSwitch.isChecked());
                    }
                });
    }

    private void loadAutoSaveState() {
        boolean autoSave = NotificationSettings.isAutoSaveGallery();
        autoSaveSwitch.setChecked(autoSave);
    }

    @Override
    protected void addBroadcastActions(IntentFilter intentfilter) {
        // The auto-save result arrives through this action.
        intentfilter.addAction("action_update_Auto_SaveGallery");
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if ("action_update_Auto_SaveGallery".equals(action)) {
                // 165 counts as success and is also the default when the extra is missing. Any
                // other code shows a network error.
                int errCode = intent.getIntExtra("extra_errcode", 165);
                if (errCode == 165) {
                    showSuccessToast(R.string.Updated);
                } else {
                    showToast(R.string.network_error);
                }

                // The loading dialog is closed 1000 ms after the toast, not at once.
                postDelayed(new Runnable() {
                    public void run() {
                        dismissLoadingDialog();
                    }
                }, 1000L);
                // Reloaded on both success and failure, so the switch always shows the stored
                // setting.
                loadAutoSaveState();
            }
        }
    }
}

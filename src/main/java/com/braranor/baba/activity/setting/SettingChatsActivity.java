/*
 * Chat settings screen with links to the background and auto-download screens and an
 * auto-save-to-gallery toggle. The toggle never flips the checkbox directly. It asks
 * AccountRequestManager to store the opposite value, and when the "action_update_Auto_SaveGallery"
 * broadcast returns, the screen shows success or a network error and reloads the checkbox from
 * UserPrefs. registerExtraActions must add that action, or onLocalBroadcast never sees the reply.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;

public class SettingChatsActivity extends BaseActivity {
    /**
     * Display-only mirror of UserPrefs.isAutoSave(); loadAutoSaveState is the only place that sets
     * it.
     */
    CheckBox autoSaveSwitch;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.tab_chats);
        inflateAndAddView(R.layout.settings_chats);
        setBackNavigation(true);
        autoSaveSwitch = (CheckBox) findViewById(R.id.row_auto_save_switch);
        // Must run after autoSaveSwitch is bound, since it writes straight into the checkbox.
        loadAutoSaveState();

        findViewById(R.id.row_chat_background).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(
                                SettingChatsActivity.this,
                                SettingBackgroundActivity.class);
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
                        // reloaded from UserPrefs when the update broadcast arrives.
                        AccountRequestManager.getInstance().updateAutoSaveGallery(!autoSaveSwitch.isChecked());
                    }
                });
    }

    private void loadAutoSaveState() {
        boolean autoSave = UserPrefs.isAutoSave();
        autoSaveSwitch.setChecked(autoSave);
    }

    @Override
    protected void registerExtraActions(IntentFilter intentfilter) {
        // Without this action the update reply never reaches onLocalBroadcast, and the checkbox
        // would keep its old state.
        intentfilter.addAction("action_update_Auto_SaveGallery");
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if ("action_update_Auto_SaveGallery".equals(action)) {
                // A missing extra defaults to 165, the same value treated as success, so a reply
                // without an error code reports "Updated".
                int errCode = intent.getIntExtra("extra_errcode", 165);
                if (errCode == 165) {
                    showSuccessTip(R.string.Updated);
                } else {
                    showShortToast(R.string.network_error);
                }

                // The loading indicator is dismissed one second later, which gives the tip or
                // toast time to show first.
                postDelayedSafely(new Runnable() {
                    public void run() {
                        dismissLoading();
                    }
                }, 1000L);
                // The checkbox is reloaded on success and on failure alike, so it always reflects
                // the stored preference, not the tap.
                loadAutoSaveState();
            }
        }
    }
}

/*
 * Shows and edits notification settings: alert, vibrate and preview toggles, the notification
 * sound, and a news-account switch shown only when two config flags allow it. Toggle rows do not
 * flip their checkboxes. Each shows a loading indicator, asks UserHelper for the opposite of the
 * current value, and waits for a local broadcast. dealLocalBroadcast turns each result into a
 * handler message. processMessage then re-reads every stored setting into the switches, shows a
 * success tip or a network-error toast, and dismisses the loading one second later. The sound is
 * chosen with the system ringtone picker, and the picked URI is stored through
 * NotificationBuilder.
 */
package com.braranor.baba.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.SomaNewsModel;
import com.braranor.cocovoice.notification.NotificationBuilder;

public class SettingNotificationFragment extends SomaActionbarBaseFragment {

    private static final String logTag = SettingNotificationFragment.class.getSimpleName();
    private static final int MESSAGE_GET_CONFIG_SUCCESS = 1;
    private static final int MESSAGE_GET_CONFIG_FAILED = 2;
    /**
     * MESSAGE_GET_CONFIG_FAILED is also sent when an alert, vibrate, preview or mute update fails,
     * not only for config results.
     */
    private static final int MESSAGE_UPDATE_SUCCEED = 3;
    private TextView soundText;
    private CheckBox alertSwitch, vibrateSwitch, previewSwitch, somaNewsSwitch;
    /**
     * Set once in onCreateView. It decides whether the news row is visible, whether it gets a
     * click listener, and whether refreshSwitches updates its switch.
     */
    private boolean somaNewsEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.Notifications);
        View subView = setSubContentView(R.layout.settings_notifications);
        setLeftButtonBack(true);

        // Both config flags must be true for the news row to be offered.
        somaNewsEnabled = SomaConfigMgr.getInstance().somaNewsNewVersion() && SomaConfigMgr.getInstance().supportNewSomaNews();

        soundText = (TextView) rootView.findViewById(R.id.row_sound_text2);
        alertSwitch = (CheckBox) rootView.findViewById(R.id.row_alert_switch);
        vibrateSwitch = (CheckBox) rootView.findViewById(R.id.row_vibrate_switch);

        previewSwitch = ((CheckBox) rootView.findViewById(R.id.row_preview_switch));

        somaNewsSwitch = (CheckBox) rootView.findViewById(R.id.row_somanews_notification_switch);
        // GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
        if (isSomaNewsVisible()) {
            subView.findViewById(R.id.row_somanews_notification).setVisibility(View.VISIBLE);
        } else {
            subView.findViewById(R.id.row_somanews_notification).setVisibility(View.GONE);
        }

        bindClickListeners(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindClickListeners(final View rootView) {
        rootView.findViewById(R.id.row_alert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading indicator is dismissed only from processMessage, one second after a
                // result message, so a result broadcast is needed to clear it.
                context.showCancelableLoading();
                // Reads the current state and requests its opposite. The checkbox itself changes
                // later, when refreshSwitches reads the stored value back after the result.
                boolean isChecked = alertSwitch.isChecked();
                AZusLog.d(logTag, "row_alert   onclick onCheckedChanged");
                UserHelper.updateNotificationAlert(!isChecked);
            }
        });

        rootView.findViewById(R.id.row_vibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.showCancelableLoading();
                UserHelper.updateNotificationVibrate(!vibrateSwitch.isChecked());
            }
        });

        rootView.findViewById(R.id.row_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.showCancelableLoading();
                UserHelper.updateNotificationPreview(!previewSwitch.isChecked());
            }
        });

        rootView.findViewById(R.id.row_sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRingtonePicker();
            }
        });

        if (isSomaNewsVisible()) {
            rootView.findViewById(R.id.row_somanews_notification).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.showCancelableLoading();
                    boolean isChecked = somaNewsSwitch.isChecked();
                    // The switch is checked when the news account is not silent (see
                    // refreshSwitches), and its current state is passed as-is rather than negated
                    // as in the other rows.
                    UserHelper.updateUserMute(new SomaNewsModel().getPid(), isChecked);
                }
            });
        }
    }

    private boolean isSomaNewsVisible() {
        return somaNewsEnabled;
    }

    private void showRingtonePicker() {
        CocoBaseActivity.updateChecked.set(true);
        String currentRingtone = NotificationBuilder.getNotificaitonSound();

        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        // No "default" entry is offered, and the picker's silent entry stays at its platform
        // default of shown, so the user can pick no sound.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        // Pre-selects the stored tone only when it counts as a sound being on; otherwise nothing
        // is pre-selected.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, NotificationBuilder.isNotifySoundOn(currentRingtone) ? Uri.parse(currentRingtone) : null);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the stored sound unchanged. The new title appears when
        // onResume calls refreshSwitches after the result.
        if (resultCode == Activity.RESULT_OK) {
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // Picking silent returns no URI, which is stored as the literal
            // "notify_sound_uri_none".
            String newToneUri = ringtone != null ? ringtone.toString() : "notify_sound_uri_none";
            // Writes only when the choice differs from the stored value, so re-picking the same
            // tone saves nothing.
            if (!NotificationBuilder.getNotificaitonSound().equals(newToneUri)) {
                NotificationBuilder.saveNotificationSound(newToneUri);
            }

        }
    }

    @Override
    protected void wrapLocalBroadcastFilter(IntentFilter intentFilter) {
        intentFilter.addAction("action_getCocoAccountConfig_end");
        intentFilter.addAction("action_updatealert_end");
        intentFilter.addAction("action_updatevibrate_end");
        intentFilter.addAction("action_updatepreview_end");
        intentFilter.addAction("action_update_user_silent");
    }

    @Override
    protected void dealLocalBroadcast(Context context, Intent intent) {
        String action = intent.getAction();

        if (action == null)
            return;

        if ("action_getCocoAccountConfig_end".equals(action)) {
            // 165 is both the default and the success value, so a config broadcast without the
            // extra counts as success. Any other code for this action sends no message.
            int errCode = intent.getIntExtra("extra_errcode", 165);
            if (errCode == 165) {
                sendMessage(MESSAGE_GET_CONFIG_SUCCESS);
            }
        } else if ("action_updatealert_end".equals(action)
                || "action_updatevibrate_end".equals(action)
                || "action_updatepreview_end".equals(action)) {
            int errCode = intent.getIntExtra("extra_errcode", 165);
            if (errCode == 165) {
                sendMessage(MESSAGE_UPDATE_SUCCEED);
            } else {
                sendMessage(MESSAGE_GET_CONFIG_FAILED);
            }
        } else if ("action_update_user_silent".equals(intent.getAction())) {
            // The default of 506 makes a broadcast without the extra count as a failure. Codes
            // other than 505 and 506 send no message, so the loading indicator stays up.
            int errcode = intent.getIntExtra("action_updatefriendsilent_errcode", 506);
            switch (errcode) {
                case 505:
                    sendMessage(MESSAGE_UPDATE_SUCCEED);
                    break;
                case 506:
                    sendMessage(MESSAGE_GET_CONFIG_FAILED);
                default:
                    break;
            }
        }
    }

    @Override
    public void processMessage(Message msg) {
        // Runs for every message before the switch, so the switches always show the stored values.
        // After a failed vibrate update, for example, the vibrate switch stays at its stored
        // state.
        refreshSwitches();
        switch (msg.what) {
            case MESSAGE_GET_CONFIG_SUCCESS:
                // Config success only refreshes the switches. It shows no tip and does not dismiss
                // loading.
                break;
            case MESSAGE_GET_CONFIG_FAILED:
                toast(R.string.network_error);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.dismissLoading();
                    }
                }, 1000);
                break;
            case MESSAGE_UPDATE_SUCCEED:
                context.showSuccessTip(R.string.Updated);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.dismissLoading();
                    }
                }, 1000);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads everything on each resume, including the return from the ringtone picker.
        refreshSwitches();
    }

    private void refreshSwitches() {
        boolean isAlertChecked = SettingHelper.getNotificationAlert();
        boolean isVibrateChecked = SettingHelper.getNotificationVibrate();

        boolean isSomaNewsChecked = false;
        SomaNewsModel sysFeedOffcialModel = new SomaNewsModel();
        // Checked means the news account is not silent. It is looked up by the pid of a newly
        // constructed model, the same pid the click handler mutes.
        isSomaNewsChecked = !SilentHelper.isSilent(sysFeedOffcialModel.getPid(), 0);

        String ringtoneTitle = getRingtoneTitle(NotificationBuilder.getNotificaitonSound());
        soundText.setText(ringtoneTitle);

        alertSwitch.setChecked(isAlertChecked);
        vibrateSwitch.setChecked(isVibrateChecked);
        if (isSomaNewsVisible()) {
            somaNewsSwitch.setChecked(isSomaNewsChecked);
        }

        boolean isPreviewChecked = SettingHelper.getNotificationPreview();
        AZusLog.d(logTag, " notification_alert: " + isAlertChecked + " notification_vibrate: " + isVibrateChecked + " preview: " + isPreviewChecked);
        previewSwitch.setChecked(isPreviewChecked);
    }

    private String getRingtoneTitle(String newNotifyUri) {
        // This "none" title is kept when the sound is off or the URI does not resolve to a
        // ringtone.
        String notifyName = getResources().getString(R.string.profile_settings_alerttones_none);
        if (NotificationBuilder.isNotifySoundOn(newNotifyUri)) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(newNotifyUri));
            if (ringtone != null) {
                // Stopped before its title is read, since only the title is used here.
                ringtone.stop();
                notifyName = ringtone.getTitle(context);
            }
        }
        return notifyName;
    }

    @Override
    public int getFragmentIndex() {
        // Identifies this page with the same index that SettingMainFragment passes to open it.
        return SomaFragmentPageUtil.FRAGMENT_SETTING_NOTIFICATION;
    }
}

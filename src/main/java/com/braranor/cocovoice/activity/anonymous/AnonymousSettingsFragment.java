/*
 * Shows two switches for the anonymous investigation settings: mute notifications and receive
 * messages. Creating the view requests the saved settings, and the end broadcast fills the
 * switches from AnonymousInvestigationManager. The switch listeners do nothing, so the switch
 * states are sent to the server only when the page finishes, and only after a successful load.
 */
package com.braranor.cocovoice.activity.anonymous;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.utils.AppUtils;

public class AnonymousSettingsFragment extends ActionBarBaseFragment {

    private SwitchCompat muteSwitch, receiveSwitch;
    /**
     * Becomes true only when a success broadcast found stored settings; onFinish sends nothing
     * until then.
     */
    private boolean settingsLoaded;

    @Override
    protected void addReceiverActions(IntentFilter intentfilter) {
        intentfilter.addAction("action_getanonymousinvestigationsetting_end");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        AZusLog.d("AnonymousSettingsFragment", "action == " + action);
        // The loading indicator is dismissed for every end broadcast, whether it succeeded or
        // failed.
        if ("action_getanonymousinvestigationsetting_end".equals(action)) {
            dismissLoading();
            // A missing extra_code defaults to 601, so only an explicit 600 counts as success.
            int extra_code = intent.getIntExtra("extra_code", 601);
            int code = intent.getIntExtra("code", 0);
            switch (extra_code) {
                case 600:
                    // Success with no stored setting returns early, so the switches stay as they
                    // are and settingsLoaded stays false.
                    if(AnonymousInvestigationManager.getInvestigationSetting() == null) return;
                    // A null field turns its switch on. Example: muteNotification null and
                    // receiveMessages false give mute checked and receive unchecked.
                    if(AnonymousInvestigationManager.getInvestigationSetting().muteNotification != null)
                        muteSwitch.setChecked(AnonymousInvestigationManager.getInvestigationSetting().muteNotification);
                    else muteSwitch.setChecked(true);

                    if(AnonymousInvestigationManager.getInvestigationSetting().receiveMessages != null)
                        receiveSwitch.setChecked(AnonymousInvestigationManager.getInvestigationSetting().receiveMessages);
                    else receiveSwitch.setChecked(true);
                    settingsLoaded = true;
                    break;
                default:
                    // Any other code shows a network error together with the code.
                    showErrorToast(R.string.network_error, code);
                    break;
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.createView(inflater, container, savedInstanceState);
        setupPage();
        loadSettings();
        return v;
    }

    private void setupPage() {
        View v = addCustomView(R.layout.anonymous_settings_main);
        setTitleRes2(R.string.Settings);
        setNavigationBackVisible(true);

        muteSwitch = (SwitchCompat) v.findViewById(R.id.anonymous_settings_notifications);
        receiveSwitch = (SwitchCompat) v.findViewById(R.id.anonymous_settings_receive);

        // Empty listeners: a change is not sent right away, only read in onFinish.
        AppUtils.setOnCheckedChangeListener(muteSwitch, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            }
        });

        AppUtils.setOnCheckedChangeListener(receiveSwitch, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            }
        });
    }

    private void loadSettings() {
        // The reply to this request arrives as the end broadcast handled in handleBroadcast.
        commitHost();
        MiscRpcRequests.getAnonymousInvestigationSetting();
    }

    @Override
    public void onFinish() {
        // Sends whatever the switches show when the screen is left, whether or not they changed,
        // but only once the saved settings have been loaded.
        if (settingsLoaded)
            MiscRpcRequests.settingAnonymousInvestigation(muteSwitch.isChecked(), receiveSwitch.isChecked());
        super.onFinish();
    }

    @Override
    public int getFragmentKey() {
        return 252;
    }
}

/*
 * Debug helper screen. It shows the current device id with a button that regenerates it, and lets
 * the user type a domain whose cached VoIP config path, if one exists, is stored and reloaded. It
 * also labels the deployment environment.
 */
package com.braranor.cocovoice.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.VoipConfigManager;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

public class DeviceSettingActivity extends BaseLoginActivity {

    TextView currentIdView = null;
    Button rebuildButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setTitle("Device Helper");
        showToolbar();
        inflateAndAddView(R.layout.activity_device_setting);
        currentIdView = (TextView) findViewById(R.id.device_setting_current_id);
        rebuildButton = (Button) findViewById(R.id.device_setting_rebuild_device_id);
        currentIdView.setText(getCurrentIdText());
        rebuildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset comes first so the text shown afterwards reflects the new id.
                DeviceIdProvider.reset();
                currentIdView.setText(getCurrentIdText());
            }
        });

        final EditText domainEditText = (EditText) findViewById(R.id.get_domain_et);

        findViewById(R.id.get_domain_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String domain = domainEditText.getText().toString();
                String configStr = VoipConfigManager.getInstance().getCachedConfigPath(domain);
                // When no cached path exists for the typed domain, a null is returned and nothing
                // changes.
                if (configStr != null) {
                    switchDomain(configStr);
                }
            }
        });

        TextView testVersion = (TextView) findViewById(R.id.test_version);
        testVersion.setVisibility(View.VISIBLE);
        // The environment label is shown with a leading space and a prefix.
        testVersion.setText(" " + "部署环境:" + getDeploymentEnvironment());
    }

    // The config file found for the typed domain becomes the one VoipConfigManager reads.
    private void switchDomain(String configPath) {
        BabaApplication.getPreferences().putString("prefernce_voip_config_file_url", configPath);
        VoipConfigManager.getInstance().loadConfig();
    }

    public String getCurrentIdText() {
        return "current ID:\n" + DeviceIdProvider.getDeviceId();
    }

    public static String getDeploymentEnvironment() {
        String desc = "不知道";
        // the deployment environment is fixed at 1
        switch (1) {
            case 0:
                desc = "0内网";
                break;
            case 1:
                desc = "1外网";
                break;
            case 2:
                desc = "2预发布(外网IP，接入内网服务器)";
                break;
        }
        return desc;
    }
}

/*
 * Two tests of the debug device helper screen, reached from the device_setting view on the
 * activation start screen. The first checks that the shown id ends with DeviceIdProvider's id. It
 * then checks that clearing the stored id and rebuilding it gives the same text and stores the id
 * again. It also checks that an unknown domain leaves the stored voice-call settings URL
 * unchanged. The second test seeds the server's voice-call settings with production and staging
 * entries, plus a ring file that only staging names. It activates a user and waits until the
 * staging file is cached, then forces a logout. After staging is entered in the helper, the app
 * must use the cached staging file and read its ring entry.
 */
package com.braranor.cocovoice.ui.login;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.tapPositive;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.VoipConfigManager;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.server.StandinState;

/**
 * The device helper (a debug screen) opens from the activation start screen's logo: it shows the
 * phone's device id, builds it again, and leaves the server settings as they are for a domain it
 * has no settings for; a domain that the server's voice-call settings name switches the app to
 * that domain's settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DeviceHelperTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        try {
            // The finally block still stops the driver when ending the session throws.
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void theStartScreenOpensTheDeviceHelper() throws Exception {
        d.launch();
        CocoActivateStartActivity start = d.open(CocoActivateStartActivity.class,
                d.awaitStarted(CocoActivateStartActivity.class));
        start.findViewById(R.id.device_setting).performClick();
        DeviceSettingActivity helper = d.open(DeviceSettingActivity.class, d.awaitStarted(DeviceSettingActivity.class));

        TextView id = (TextView) helper.findViewById(R.id.device_setting_current_id);
        String shown = id.getText().toString();
        // The id follows a label and a line break, so only the text's tail is compared.
        assertTrue(shown, shown.endsWith("\n" + DeviceIdProvider.getDeviceId()));
        // Removing the stored id makes the rebuild derive it again from the phone; equal text
        // afterwards shows the derived id is stable.
        BabaApplication.getPreferences().remove("Soma_deveiceid_key");
        helper.findViewById(R.id.device_setting_rebuild_device_id).performClick();
        assertEquals("the id is built again from the phone", shown, id.getText().toString());
        assertEquals(DeviceIdProvider.getDeviceId(), BabaApplication.getPreferences().getString("Soma_deveiceid_key", ""));

        // Keeps the current settings URL, so the test can show that an unknown domain changes
        // nothing.
        String settings = BabaApplication.getPreferences().getString("prefernce_voip_config_file_url", "");
        type(helper, R.id.get_domain_et, "nowhere");
        helper.findViewById(R.id.get_domain_btn).performClick();
        assertEquals(settings, BabaApplication.getPreferences().getString("prefernce_voip_config_file_url", ""));
    }

    @Test
    public void aDomainTheServerNamesSwitchesTheSettings() throws Exception {
        // The server's voice-call settings name the deployments (domains) and their settings files.
        String production = d.server.httpBaseUrl() + "config/voip.cfg";
        String staging = d.server.httpBaseUrl() + "config/domain/staging.cfg";
        // The app fetches its voice-call settings from this URL, so the entries put below are what
        // it reads.
        ServerConfig.voipConfigUrl = production;
        StandinState state = d.server.getState();
        // The maps are filled while holding the state's monitor, the same lock other tests hold
        // when reading this state.
        synchronized (state) {
            state.voipConfig.put("production.default", production);
            state.voipConfig.put("staging.default", staging);
            // The staging file repeats both domain entries and adds callring.default, which the
            // production file lacks, so that key shows which file is active.
            Map<String, String> stagingSettings = new LinkedHashMap<String, String>();
            stagingSettings.put("production.default", production);
            stagingSettings.put("staging.default", staging);
            stagingSettings.put("callring.default", d.server.httpBaseUrl() + "files/staging-ring");
            state.domainConfigs.put("staging", stagingSettings);
        }
        d.activateNewUser("6505550281", "Ada");
        // Once the staging file is cached, the URL then in use is taken as the production one; the
        // staging-only key must be absent from it.
        String productionFile = await(() -> VoipConfigManager.getInstance().getCachedConfigPath("staging") != null
                ? BabaApplication.getPreferences().getString("prefernce_voip_config_file_url", "") : null,
                "the app keeps the server's voice-call settings and the files they name");
        assertFalse(VoipConfigManager.getInstance().getUrlMap().containsKey("callring.default"));

        // Logging out brings back the start screen, whose device_setting view opens the helper.
        CocoActivateStartActivity start = d.logOutFromAnotherPhone();
        tapPositive((AlertDialog) ShadowDialog.getLatestDialog());
        start.findViewById(R.id.device_setting).performClick();
        DeviceSettingActivity helper = d.open(DeviceSettingActivity.class, d.awaitStarted(DeviceSettingActivity.class));
        type(helper, R.id.get_domain_et, "staging");
        helper.findViewById(R.id.get_domain_btn).performClick();

        // After the switch, the stored URL must differ from the production one and be the cached
        // staging path.
        String now = BabaApplication.getPreferences().getString("prefernce_voip_config_file_url", "");
        assertNotEquals(productionFile, now);
        assertEquals(VoipConfigManager.getInstance().getCachedConfigPath("staging"), now);
        assertEquals("the app reads the staging settings", d.server.httpBaseUrl() + "files/staging-ring",
                VoipConfigManager.getInstance().getUrlMap().get("callring.default"));
    }
}

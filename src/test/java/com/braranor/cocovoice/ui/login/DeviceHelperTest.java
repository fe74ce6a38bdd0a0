package com.braranor.cocovoice.ui.login;

import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.utils.device.DeviceIdProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device helper (a debug screen) opens from the activation start screen's logo: it shows the
 * phone's device id, builds it again, and leaves the server settings as they are for a domain it
 * has no settings for.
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
    public void tearDown() {
        d.stop();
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
        assertTrue(shown, shown.endsWith("\n" + DeviceIdProvider.getDeviceId()));
        BabaApplication.getPreferences().remove("Soma_deveiceid_key");
        helper.findViewById(R.id.device_setting_rebuild_device_id).performClick();
        assertEquals("the id is built again from the phone", shown, id.getText().toString());
        assertEquals(DeviceIdProvider.getDeviceId(), BabaApplication.getPreferences().getString("Soma_deveiceid_key", ""));

        String settings = BabaApplication.getPreferences().getString("prefernce_voip_config_file_url", "");
        type(helper, R.id.get_domain_et, "nowhere");
        helper.findViewById(R.id.get_domain_btn).performClick();
        assertEquals(settings, BabaApplication.getPreferences().getString("prefernce_voip_config_file_url", ""));
    }
}

/*
 * One test turns off message alerts and then vibration on the notification settings page. For
 * each, it clicks the row, waits for the switch to turn off and then checks the server's flag for
 * the user. Both switches start checked for a new user, and the user record is read live from the
 * server's state.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Settings job 6: on the notification settings page the user turns message alerts and vibration
 * off; the server keeps the choice and the switches show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class NotificationSettingsTest {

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
    public void userTurnsAlertsAndVibrationOff() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550113", "Ada");
        View root = main.getWindow().getDecorView();
        MainDrawer.openSetting(main, R.id.row_notifications);
        CheckBox alert = (CheckBox) await(() -> shownWithId(root, R.id.row_alert_switch), "the notification settings show");
        CheckBox vibrate = (CheckBox) shownWithId(root, R.id.row_vibrate_switch);
        assertTrue(alert.isChecked());
        assertTrue(vibrate.isChecked());
        // The user record is fetched after the page shows, and its alert and vibrate fields are
        // checked after each toggle.
        StandinState.User user = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());

        shownWithId(root, R.id.row_alert).performClick();
        // The switch is waited on before the server flag is asserted, because the switch is
        // expected to change only once the server has taken the choice.
        await(() -> !alert.isChecked() ? true : null, "the alert switch turns off once the server took it");
        assertFalse(user.alert);
        AppDriver.idle(1500);

        shownWithId(root, R.id.row_vibrate).performClick();
        await(() -> !vibrate.isChecked() ? true : null, "the vibrate switch turns off once the server took it");
        assertFalse(user.vibrate);
        // Alerts must still be off after the vibrate change, so the second toggle does not undo
        // the first.
        assertFalse(alert.isChecked());
    }
}

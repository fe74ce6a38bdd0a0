/*
 * Drives the privacy screen end to end: a newly activated user reaches it from the account page,
 * picks the third last-seen choice and taps the read-status row. Each change is checked twice,
 * first in the test server's record of the user and then on the screen.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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
 * Settings job 5: on the privacy screen the user hides his last-seen time from everybody and turns
 * read receipts off; the server keeps both and the screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PrivacySettingsTest {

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
    public void userHidesLastSeenAndTurnsReadReceiptsOff() throws Exception {
        // The account is created on the test server and logged in, and the main tab screen is
        // returned for the drawer to work on.
        MainTabActivity main = d.activateNewUser("6505550141", "Ada");
        // The account page leads to the privacy screen.
        MainDrawer.openSetting(main, R.id.row_account);
        android.view.View root = main.getWindow().getDecorView();
        await(() -> AppDriver.shownWithId(root, R.id.row_privacy), "the account page shows").performClick();
        SettingPrivacyActivity privacy = d.open(SettingPrivacyActivity.class, d.awaitStarted(SettingPrivacyActivity.class));
        // The user's record is fetched once by the logged-in uid, and the awaits below keep
        // re-reading fields of this same object.
        StandinState.User user = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());

        assertEquals("Profile photo", ((TextView) privacy.findViewById(R.id.row_avatar)).getText().toString());
        privacy.findViewById(R.id.row_lastseen).performClick();
        AlertDialog choose = d.awaitDialog("the screen offers who may see the last-seen time");
        ListView choices = choose.getListView();
        // Index 2 of the PrivacyType array is the choice clicked below, so the dialog's item at
        // that position is first checked against it.
        String nobody = d.app.getResources().getStringArray(R.array.PrivacyType)[2];
        assertEquals(nobody, choices.getAdapter().getItem(2));
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        AppDriver.idle(0);
        // The server keeps the choice as its list index, so the item clicked at position 2 is
        // stored as 2; the condition gives null, not false, while it does not hold yet.
        await(() -> user.lastSeenPrivacy == 2 ? true : null, "the server hides the last-seen time");
        TextView lastSeen = (TextView) privacy.findViewById(R.id.row_lastseen_text2);
        // The label is compared with a literal, so this line depends on the English strings.
        await(() -> "Nobody".equals(lastSeen.getText().toString()) ? true : null,
                "the screen says nobody sees it");

        CheckBox readStatus = (CheckBox) privacy.findViewById(R.id.row_readstatus_switch);
        // A new account starts with read receipts on, so one tap must turn them off.
        assertTrue(readStatus.isChecked());
        privacy.findViewById(R.id.row_readstatus).performClick();
        await(() -> !user.readReceipts ? true : null, "the server turns read receipts off");
        // The switch is awaited separately from the server, since the two are updated
        // independently.
        await(() -> !readStatus.isChecked() ? true : null, "the switch shows read receipts off");
        assertFalse(readStatus.isChecked());
    }
}

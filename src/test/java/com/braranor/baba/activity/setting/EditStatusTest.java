/*
 * One test sets a new user's status twice and checks the server record and the screens after each
 * change. From the profile page it opens the status list and clicks the third preset row. It then
 * opens the edit screen, types a custom status and triggers toolbar menu item 1. The user record
 * fetched from the server is read live by the waits, and whatsUpType tells a preset status from a
 * custom one.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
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
 * Settings job 3: from the profile page the user opens the status screen, picks a preset status,
 * then writes a status of his own; the server keeps each and the screens show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class EditStatusTest {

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
    public void userPicksAPresetStatusThenWritesHisOwn() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550112", "Ada");
        View root = main.getWindow().getDecorView();
        MainDrawer.openSetting(main, R.id.row_profile);
        await(() -> SettingsPages.shownText(root, "Ada"), "the profile page shows");
        // The preset texts come from the resource array, and a preset's index in it is the number
        // the server stores in sysWhatsUpNum.
        String[] samples = d.app.getResources().getStringArray(R.array.stausSamples);
        // The status row is found by its friend_status title text, not by an id.
        String statusTitle = d.app.getString(R.string.friend_status);
        SettingsPages.tapRow(await(() -> SettingsPages.shownText(root, statusTitle), "the profile page shows the status row"));

        SettingSelectStatusActivity select = d.open(SettingSelectStatusActivity.class,
                d.awaitStarted(SettingSelectStatusActivity.class));
        ListView list = (ListView) select.findViewById(R.id.status_listview);
        // The app is left idle before any children are read, so the list has rows by the time
        // getChildAt is called.
        AppDriver.idle(0);
        // pick 2 is the third row. It must show samples[2], and the server is expected to store 2.
        int pick = 2;
        assertEquals(samples[pick], ((TextView) list.getChildAt(pick).findViewById(R.id.status_tv)).getText().toString());
        list.performItemClick(list.getChildAt(pick), pick, pick);

        long uid = LoginedUserManager.getCurrentUser().getUserId();
        StandinState.User user = d.server.getState().userByUid(uid);
        await(() -> user.sysWhatsUpNum == pick ? true : null, "the server keeps the preset status");
        // whatsUpType is 0 after a preset pick and 1 after a custom status, as the assertion below
        // at the custom step checks.
        assertEquals(0, user.whatsUpType);
        // This is the first status_tv in the screen's tree, and the test treats it as the
        // current-status display.
        TextView current = (TextView) select.findViewById(R.id.status_tv);
        await(() -> samples[pick].equals(current.getText().toString()) ? true : null,
                "the status screen shows the picked status");

        select.findViewById(R.id.edit_status).performClick();
        SettingEditStausActivity edit = d.open(SettingEditStausActivity.class,
                d.awaitStarted(SettingEditStausActivity.class));
        EditText field = (EditText) edit.findViewById(R.id.status_editText);
        field.setText("");
        type(field, "Counting engines");
        Toolbar toolbar = find(edit.getWindow().getDecorView(), Toolbar.class);
        // The edit screen saves through menu item id 1, while the name screen uses id 2.
        assertTrue(toolbar.getMenu().performIdentifierAction(1, 0));

        await(() -> edit.isFinishing() ? true : null, "the edit screen closes once the server took the status");
        assertEquals(1, user.whatsUpType);
        assertEquals("Counting engines", user.customWhatsUp);
        // The status screen stays open underneath, and it must update to the custom text once the
        // edit screen closes.
        await(() -> "Counting engines".equals(current.getText().toString()) ? true : null,
                "the status screen shows the new status");
        // The local user's note must match the custom status too.
        assertEquals("Counting engines", LoginedUserManager.getCurrentUser().getDisPlayNote());
    }
}

/*
 * One test renames a new user from the profile page. It opens the name screen from the row showing
 * the current name, replaces the text and triggers toolbar menu item 2. After the screen closes it
 * checks the server record and the local user. It then goes back and waits for the profile page to
 * show the new name.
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

/**
 * Settings job 1: the user opens the profile page, taps the name, types a new one and saves; the
 * server keeps it and the profile page shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class EditProfileNameTest {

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
    public void userRenamesHimselfAndTheServerKeepsTheName() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550111", "Ada");
        View root = main.getWindow().getDecorView();
        MainDrawer.openSetting(main, R.id.row_profile);
        // shownText finds the visible text view holding the name, and tapRow taps the row that
        // holds it.
        TextView name = await(() -> SettingsPages.shownText(root, "Ada"), "the profile page shows the name");
        SettingsPages.tapRow(name);

        EnterYourNameActivity edit = d.open(EnterYourNameActivity.class, d.awaitStarted(EnterYourNameActivity.class));
        EditText field = (EditText) edit.findViewById(R.id.status_editText);
        // The name screen opens with the current name already filled in.
        assertEquals("Ada", field.getText().toString());
        // The field is cleared first so that it holds only the new name.
        field.setText("");
        type(field, "Ada Lovelace");
        Toolbar toolbar = find(edit.getWindow().getDecorView(), Toolbar.class);
        // performIdentifierAction returns false when no handled item with id 2 exists, and the
        // assertion catches that.
        assertTrue(toolbar.getMenu().performIdentifierAction(2, 0));

        // The name screen finishing is the signal to check the result, and the server and local
        // user are checked only after it.
        await(() -> edit.isFinishing() ? true : null, "the name screen closes once the server took the name");
        long uid = LoginedUserManager.getCurrentUser().getUserId();
        assertEquals("Ada Lovelace", d.server.getState().userByUid(uid).name);
        assertEquals("Ada Lovelace", LoginedUserManager.getCurrentUser().getNickName());

        // backTo returns to the main activity so the profile page can be checked again.
        SettingsPages.backTo(main);
        await(() -> SettingsPages.shownText(root, "Ada Lovelace"), "the profile page shows the new name");
    }
}

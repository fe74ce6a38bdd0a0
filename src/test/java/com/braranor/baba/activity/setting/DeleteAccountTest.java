/*
 * One test takes a new user to the delete-account screen, types the number he registered with and
 * confirms. It then checks that the app is back on the activation screen, that the server has no
 * record for him, that nobody is logged in, and what the last toast says. openDeleteAccount is
 * static and package-private and takes the driver as an argument, and DeleteAccountWrongNumberTest
 * calls it to reach the same screen.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings job 10: from the account page the user deletes his account, typing his number and
 * confirming; the server forgets him and the app returns to the activation screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DeleteAccountTest {

    /**
     * This is the number the user registers with in openDeleteAccount. The deleting test types
     * this same value so that it matches.
     */
    static final String PHONE = "6505550151";

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** From the program's start to the delete-account screen, through the account page. */
    static SettingDeleteAccountActivity openDeleteAccount(AppDriver d) throws Exception {
        MainTabActivity main = d.activateNewUser(PHONE, "Ada");
        View root = main.getWindow().getDecorView();
        MainDrawer.openSetting(main, R.id.row_account);
        // The account page's delete row is awaited before it is tapped, because the page appears
        // after openSetting returns.
        await(() -> shownWithId(root, R.id.row_deleteaccount), "the account page shows").performClick();
        return d.open(SettingDeleteAccountActivity.class, d.awaitStarted(SettingDeleteAccountActivity.class));
    }

    @Test
    public void userDeletesHisAccountAndIsBackAtActivation() throws Exception {
        SettingDeleteAccountActivity delete = openDeleteAccount(d);
        // The uid is read before deleting, because getCurrentUser is null afterwards, as the last
        // assertions check.
        long uid = LoginedUserManager.getCurrentUser().getUserId();
        // The screen is expected to show this country on its country button.
        assertEquals("United States", ((android.widget.Button) delete.findViewById(R.id.delete_account_select_country)).getText().toString());
        type(delete, R.id.edittext_phone, PHONE);
        delete.findViewById(R.id.delete_account_button).performClick();
        // Deletion only goes ahead after the positive button of the confirmation dialog is tapped.
        AppDriver.tapPositive(d.awaitDialog("the screen asks to confirm the deletion"));

        // This waits until the app fires the activation-start intent. Only after that are the
        // server and the login state checked.
        d.awaitStarted(CocoActivateStartActivity.class);
        assertNull("the server forgets the user", d.server.getState().userByUid(uid));
        assertNull("nobody is logged in", LoginedUserManager.getCurrentUser());
        // The last toast must carry the deletion message.
        assertEquals("Your account has been deleted.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

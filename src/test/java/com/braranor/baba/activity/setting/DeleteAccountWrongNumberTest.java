/*
 * Reuses DeleteAccountTest.openDeleteAccount to reach the delete screen, then types a number that
 * differs from DeleteAccountTest.PHONE and confirms. It checks that the mismatch toast appears,
 * that the server still has the user, that the same user is still logged in, and that the screen
 * stays open.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings job 10, its guard: a number that is not the user's own deletes nothing; the screen says
 * the number does not match and the user stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DeleteAccountWrongNumberTest {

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
    public void anotherNumberDeletesNothing() throws Exception {
        SettingDeleteAccountActivity delete = DeleteAccountTest.openDeleteAccount(d);
        // The uid is taken before the attempt, so the assertions after it compare the same user.
        long uid = LoginedUserManager.getCurrentUser().getUserId();
        // This number differs from PHONE only in its last digits.
        type(delete, R.id.edittext_phone, "6505550999");
        delete.findViewById(R.id.delete_account_button).performClick();
        // The confirmation dialog still appears for a number that does not match, so the mismatch
        // is only reported after confirming.
        AppDriver.tapPositive(d.awaitDialog("the screen asks to confirm the deletion"));

        String noMatch = "The phone number does not match your account.";
        // The toast text is polled rather than asserted at once, because it can arrive after the
        // confirm click returns.
        await(() -> noMatch.equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the screen says the number does not match");
        assertNotNull("the server keeps the user", d.server.getState().userByUid(uid));
        assertNotNull(LoginedUserManager.getCurrentUser());
        // isFinishing being false shows that the delete screen was not closed.
        assertFalse(delete.isFinishing());
        assertEquals(uid, LoginedUserManager.getCurrentUser().getUserId());
    }
}

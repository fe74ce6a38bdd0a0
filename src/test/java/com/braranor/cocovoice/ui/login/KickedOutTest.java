package com.braranor.cocovoice.ui.login;

import static com.braranor.baba.AppDriver.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * Being logged out elsewhere: the user's number is activated on another phone, which logs in; the
 * server ends this phone's session and the app logs its user out and goes back to the activation
 * start, telling the user the session has expired.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class KickedOutTest {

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
    public void userActivatedOnAnotherPhoneIsSentBackToTheStart() throws Exception {
        d.activateNewUser("6505550121", "Ada");
        assertNotNull(LoginedUserManager.getCurrentUser());

        CocoActivateStartActivity start = d.logOutFromAnotherPhone();
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your session has expired. Please sign in again.", messageOf(expired));
        assertNull(LoginedUserManager.getCurrentUser());
        assertNotNull(start.findViewById(R.id.login_activate));
    }
}

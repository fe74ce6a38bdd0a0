package com.braranor.cocovoice.ui.login;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.idle;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.tapPositive;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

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

import java.util.Collections;

/**
 * The retry reminder of activation: once the code is sent, the code screen counts down the time
 * before a new code may be asked for. When the wait ends while the user is out of the app, the app
 * reminds the user to verify the number; the reminder leads back to the code screen, which sends
 * a new code, and the new code verifies the number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RetryReminderTest {

    private static final String PHONE = "6505550251";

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
    public void theReminderLeadsBackToANewCode() throws Exception {
        CocoActivateManuaInputCodeActivity codeScreen = d.reachCodeScreen(PHONE);
        String firstCode = await(() -> d.smsCode(PHONE), "the stand-in sends a code");
        Button tryAgain = (Button) codeScreen.findViewById(R.id.try_again);
        await(() -> tryAgain.getText().toString().startsWith("Try again in") ? true : null,
                "the code screen counts down the wait");
        assertFalse("no new code while the wait runs", tryAgain.isEnabled());

        // The user goes to the home screen; the wait ends meanwhile.
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        ActivityManager am = (ActivityManager) d.app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(home));
        idle(61000);
        assertTrue("the code screen offers a new code", tryAgain.isEnabled());
        assertEquals("Resend code", tryAgain.getText().toString());

        LoginCompleteHintInHomeActivity hint = d.open(LoginCompleteHintInHomeActivity.class,
                d.awaitStarted(LoginCompleteHintInHomeActivity.class));
        AlertDialog reminder = d.awaitDialog("the app reminds the user to verify the number");
        assertEquals("Please verify your phone number again.", messageOf(reminder));
        tapPositive(reminder);
        idle(200);
        assertTrue(hint.isFinishing());

        // The user comes back ten minutes later: the first code has run out at the server too.
        idle(540000);
        d.server.getState().currentAuthCode("1", PHONE).expire = System.currentTimeMillis() - 1;
        CocoActivateManuaInputCodeActivity again = d.open(CocoActivateManuaInputCodeActivity.class,
                d.awaitStarted(CocoActivateManuaInputCodeActivity.class));
        again.findViewById(R.id.try_again).performClick();
        String newCode = await(() -> {
            String code = d.smsCode(PHONE);
            return code != null && !code.equals(firstCode) ? code : null;
        }, "the stand-in sends a new code");
        assertNotEquals(firstCode, newCode);
        // The old code no longer verifies the number.
        type(again, R.id.dashline_edittext, firstCode);
        AlertDialog refused = d.awaitDialog("the code screen refuses the old code");
        assertEquals("Invalid verification code.", messageOf(refused));
        tapPositive(refused);
        assertNull(LoginedUserManager.getCurrentUser());
        type(again, R.id.dashline_edittext, newCode);
        AlertDialog verified = d.awaitDialog("the code screen says the number is verified");
        assertEquals("Number verified", messageOf(verified));
        assertNotNull(LoginedUserManager.getCurrentUser());
        assertEquals(PHONE, d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId()).phone);
    }
}

package com.braranor.cocovoice.bizlogicservice.impl;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.idle;
import static org.junit.Assert.assertEquals;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputCodeActivity;
import com.braranor.cocovoice.ui.login.CocoActivatingWelcomeActivity;
import com.obrilia.android.util.FileCacheStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * What the app sends again when its user signs in is what waits unsent, not what others sent: a
 * picture Bob sent to the group stays the only one there after the user signs in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ResendAtSignInTest {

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
    public void aGroupPictureFromBobIsNotSentAgainAtSignIn() throws Exception {
        GroupSteps steps = new GroupSteps(d);
        StandinState.Group group = steps.joinFriendsGroup("Weekend");
        String url = steps.bobSendsPicture(group, 9401L);
        await(() -> FileCacheStore.getCacheFilePathByUrl(url).isEmpty() ? null : true, "the group's chat downloads the picture");

        // The user signs in again: her number, the code, and the welcome back.
        d.logOutFromAnotherPhone();
        CocoActivateManuaInputCodeActivity codeScreen = d.reachCodeScreen("6505550101");
        AppDriver.type(codeScreen, R.id.dashline_edittext, d.smsCode("6505550101"));
        AppDriver.tapPositive(d.awaitDialog("the code screen says the number is verified", "Number verified"::equals));
        d.open(CocoActivatingWelcomeActivity.class, d.awaitStarted(CocoActivatingWelcomeActivity.class))
                .findViewById(R.id.welcome_continue).performClick();
        d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            idle(0);
        }
        synchronized (d.server.getState()) {
            assertEquals("the group holds Bob's picture only", 1, group.messages.size());
        }
    }
}

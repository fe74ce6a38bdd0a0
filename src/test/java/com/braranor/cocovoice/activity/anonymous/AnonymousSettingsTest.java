/*
 * Two tests of the anonymous-question settings page, which is reached through the toolbar menu of
 * the question list. The first turns off receiving replies, leaves with the back key, and waits
 * for the server's record of the user to show the change. The second makes the server hold back
 * its answer to the settings load until the page has closed, then checks that the late answer
 * leaves the saved setting unchanged. tearDown ends the session before stopping the driver, and
 * its finally block stops the driver even when ending the session throws.
 */
package com.braranor.cocovoice.activity.anonymous;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.misc.proto.GetAnonymousInvestigationSettingResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Anonymous notes job 3: from the list of his anonymous questions the user opens their settings,
 * which show what the server keeps, stops receiving replies and leaves; the server keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AnonymousSettingsTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userStopsReceivingReplies() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550231", "Ada");
        // The server's live record of the signed-in user; its flags are read later to see what the
        // app saved.
        StandinState.User user = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        View root = main.getWindow().getDecorView();
        MainTabNavigator.open(main, 250);
        await(() -> shownWithId(root, R.id.add_anonymous), "the list of questions shows");
        Toolbar bar = await(() -> {
            // The search starts at the add button and climbs one parent at a time; the first
            // ancestor holding a Toolbar that is shown gives the list's bar, and a toolbar that is
            // not shown is passed over.
            for (View v = shownWithId(root, R.id.add_anonymous); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                Toolbar t = AppDriver.find(v, Toolbar.class);
                if (t != null && t.isShown()) {
                    return t;
                }
            }
            return null;
        }, "the list has its toolbar");
        // Runs the toolbar menu item with id 1 as though it were tapped; the test relies on it
        // opening the settings, which the next wait expects.
        assertTrue(bar.getMenu().performIdentifierAction(1, 0));

        SwitchCompat receive = (SwitchCompat) await(() -> shownWithId(root, R.id.anonymous_settings_receive), "the settings show");
        // The switch can appear before the server's settings have loaded, so its checked state is
        // waited for instead of read at once.
        await(() -> receive.isChecked() ? true : null, "the settings show that replies come in");
        receive.performClick();
        assertFalse(receive.isChecked());

        // A down event and then an up event are sent, as a real back press gives; leaving the page
        // is the step after which the server is expected to hold the change.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // user is the live server record, so its investigationReceive flag turns false once the
        // app's save reaches the server.
        await(() -> !user.investigationReceive ? true : null, "the server stops sending replies");
        await(() -> shownWithId(root, R.id.anonymous_settings_receive) == null ? true : null, "the settings page closes");
    }

    /** The user opens the settings and leaves before they have loaded: the server keeps his settings. */
    @Test
    public void leavingBeforeTheSettingsLoadKeepsThem() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550232", "Ada");
        StandinState.User user = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        // left is released by the test after the page has closed, and answered is released by the
        // handler as it replies, so the test can tell that the late answer was sent.
        CountDownLatch left = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // The stand-in answers the load only once the user has left the settings.
        d.server.addRpcMethod("miscproxy.getAnonymousInvestigationSetting", (uid, req) -> {
            // The boolean result of the wait is ignored, so after 30 s the handler answers anyway
            // instead of blocking for good.
            left.await(30, TimeUnit.SECONDS);
            answered.countDown();
            // The reply carries ret 0 and the user's current mute and receive flags, read under
            // the state lock.
            synchronized (d.server.getState()) {
                return new GetAnonymousInvestigationSettingResponse.Builder().ret(0)
                        .muteNotification(user.investigationMute).receiveMessages(user.investigationReceive).build().toByteArray();
            }
        });
        View root = main.getWindow().getDecorView();
        MainTabNavigator.open(main, 250);
        View add = await(() -> shownWithId(root, R.id.add_anonymous), "the list of questions shows");
        Toolbar bar = null;
        // The same climb to a shown toolbar as in the first test, done once without waiting
        // because the list is already showing.
        for (View v = add; bar == null && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            Toolbar t = AppDriver.find(v, Toolbar.class);
            bar = t != null && t.isShown() ? t : null;
        }
        assertNotNull("the list has its toolbar", bar);
        assertTrue(bar.getMenu().performIdentifierAction(1, 0));
        await(() -> shownWithId(root, R.id.anonymous_settings_receive), "the settings show");

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> shownWithId(root, R.id.anonymous_settings_receive) == null ? true : null, "the settings page closes");
        // Only now is the load answered, so its reply reaches the app after the settings page has
        // gone.
        left.countDown();
        assertTrue("the stand-in answers the load", answered.await(30, TimeUnit.SECONDS));
        // Twenty rounds of AppDriver.idle(100) and a 50 ms sleep, about 3 s in all, give the late
        // reply and anything it sets off time to reach the server before the flag is checked.
        for (int i = 0; i < 20; i++) {
            AppDriver.idle(100);
            Thread.sleep(50);
        }
        // The user never touched the switch here, so the flag must still be on after the late
        // reply has been handled.
        assertTrue("replies still come in", user.investigationReceive);
    }
}

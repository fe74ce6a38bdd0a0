/*
 * Gets one message into the app from a friend's bare client, waits until the app has fully handled
 * it, then checks and resets the counters on the usage page. The message being present is not
 * enough, because it is counted later on the app's work thread, so a marker posted to that thread
 * is awaited as well. The page is reached through the settings' usage row and the storage page,
 * and the reset goes through a confirm dialog.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandinState;

/**
 * Settings job 9: after the user got a message, the usage page counts it; the user resets the
 * statistics, and the page shows zero and the time of the reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class UsageStatisticsTest {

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
    public void usageCountsAReceivedMessageAndResetsToZero() throws Exception {
        // The friend is activated directly in the server state and logged in with a bare client,
        // so no app screens are involved on that side.
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550132", "dev-6505550132");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        MainTabActivity main = d.activateNewUser("6505550131", "Ada");
        // The message id 8001 is the one the next await looks for.
        PeerText.send(bobPhone, bob, LoginedUserManager.getCurrentUser().getUserId(), 8001L, "Hi Ada");
        await(() -> ChatMessageUtil.hasMessage(bob.uid, 8001L) ? true : null, "the app receives Bob's text");
        // The app stores the text, acknowledges it, notifies, and counts it last, on its work
        // thread: a mark posted there now runs once the text is counted.
        CountDownLatch counted = new CountDownLatch(1);
        CocoServerNotifyImplBase.getWorkHandler().post(counted::countDown);
        // The wait is capped at 60 seconds, so a stuck work thread fails the test rather than
        // hanging it.
        assertTrue("the app is done with Bob's text", counted.await(60, TimeUnit.SECONDS));

        // The settings' usage row opens the storage page, whose usage line opens the statistics.
        MainDrawer.openSetting(main, R.id.row_usage);
        await(() -> shownWithId(main.getWindow().getDecorView(), R.id.tv_usage), "the storage page shows").performClick();
        View screen = d.open(SettingUsageActivity.class, d.awaitStarted(SettingUsageActivity.class)).getWindow().getDecorView();
        TextView received = (TextView) await(() -> shownWithId(screen, R.id.row_messageRcv_text2), "the usage page shows");
        // These literals follow the page's own wording, which keeps the plural for one message.
        String one = "1 messages";
        String zero = "0 messages";
        assertEquals("the usage page counts the received message", one, received.getText().toString());
        // textsOf joins the row's texts with a newline after each, so a label and a value give
        // "Messages received\n1 messages\n".
        assertEquals("Messages received\n1 messages\n", AppDriver.textsOf((View) received.getParent()));
        TextView lastReset = (TextView) shownWithId(screen, R.id.row_resetstatistics_text2L);
        // Before any reset, the last-reset line reads None.
        String never = "Last reset: None";
        assertEquals(never, lastReset.getText().toString());

        shownWithId(screen, R.id.row_resetstatistics).performClick();
        AppDriver.tapPositive(d.awaitDialog("the page asks to confirm the reset"));
        // This is checked with no await, right after the confirm, so the reset must update the
        // view during that tap.
        assertEquals(zero, received.getText().toString());
        // Only a change from None is checked, since the reset time itself varies.
        assertNotEquals(never, lastReset.getText().toString());
    }
}

/*
 * Turns news on, seeds one older item and opens the feed for a new user. It publishes n2 and waits
 * for a notification with its headline, then clears notifications. From the feed menu it opens the
 * news settings, flips the mute switch, and waits both for the server to list 10001 among the
 * user's muted ids and for the "Updated" toast. It then publishes n3, waits until the app has
 * taken it, and requires that no notification shows.
 */
package com.braranor.cocovoice.activity.news;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * News job 7: news the server publishes shows as a notification; from the feed's menu the user
 * opens the news settings and turns the news notifications off: the next news arrives without
 * one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MuteNewsNotificationsTest {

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
    public void userTurnsTheNewsNotificationsOff() throws Exception {
        NewsSteps.newsOpen(d);
        StandinState s = d.server.getState();
        synchronized (s) {
            // Stamped two seconds in the past, so the seeded item predates the news published
            // later.
            s.news.add(NewsSteps.news(d, "n1", "Bridge reopens downtown", 0, 0, System.currentTimeMillis() - 2000));
        }
        View feed = NewsSteps.openFeed(d, "6505550175", "Bridge reopens downtown");
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        d.server.publishNews(NewsSteps.news(d, "n2", "Snow day tomorrow", 0, 0, System.currentTimeMillis()));
        // An empty list yields null so await keeps polling; the first notification is the one
        // checked.
        Notification shown = await(() -> shadowOf(nm).getAllNotifications().isEmpty() ? null
                : shadowOf(nm).getAllNotifications().get(0), "the phone shows the news");
        assertEquals("Snow day tomorrow", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Clearing here means the final check only sees notifications posted after muting.
        nm.cancelAll();

        NewsSteps.tapMenu(feed, 1);
        // The settings screen is built from the intent the feed's menu started.
        MainTabActivity main = d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View page = main.getWindow().getDecorView();
        SwitchCompat notify = await(() -> (SwitchCompat) shownWithId(page, R.id.checkbox_mute), "the news settings show");
        // The switch must start on, so the touch below turns notifications off rather than on.
        assertTrue("the news notifications start on", notify.isChecked());
        GroupSteps.touch(notify);
        StandinState.User ada = s.userByUid(LoginedUserManager.getCurrentUser().getUserId());
        // Polls the server's state until the mute has reached it, before any further news is
        // published.
        await(() -> ada.mutedUsers.contains(10001L) ? true : null, "the server keeps the news muted for Ada");
        await(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the page says the setting is updated");

        d.server.publishNews(NewsSteps.news(d, "n3", "Storm warning for tonight", 0, 0, System.currentTimeMillis()));
        // Waits until no news notify for Ada is still pending on the server, so the app has taken
        // n3 before the notification check.
        await(() -> s.pendingNotifies(ada.uid).stream().noneMatch(
                n -> n.ntf.sessiontype == ESessionType.ESessionType_SomaNewsMsg.getValue()) ? true : null,
                "the app takes the news (it acknowledges it)");
        // Runs queued app work for up to a second, so a notification the app would post for n3 has
        // had its chance before the assert.
        AppDriver.idle(1000);
        assertTrue("no notification shows", shadowOf(nm).getAllNotifications().isEmpty());
    }
}

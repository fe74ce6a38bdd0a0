/*
 * Turns message alerts off in the notification settings, marks the app's process as cached so the
 * app counts as in the background, has a friend's phone send a message, and checks that no
 * notification was posted. The message is awaited in the app first, so an empty notification list
 * cannot just mean that the message never came.
 */
package com.braranor.cocovoice.badge;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.server.StandinState;

/**
 * Notifications job 2, its guard: with message alerts turned off in the settings, a friend's
 * message in the background arrives but shows no notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AlertsOffNotificationTest {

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
    public void noNotificationWhileAlertsAreOff() throws Exception {
        // The friend is activated directly on the server and logged in through a client of its
        // own, not through the app.
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550272", "dev-6505550272");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        MainTabActivity main = d.activateNewUser("6505550271", "Ada");
        View root = main.getWindow().getDecorView();
        MainDrawer.openSetting(main, R.id.row_notifications);
        // The checkbox is kept so its state can be polled after the tap on its row.
        CheckBox alert = (CheckBox) await(() -> shownWithId(root, R.id.row_alert_switch), "the notification settings show");
        shownWithId(root, R.id.row_alert).performClick();
        await(() -> !alert.isChecked() ? true : null, "alerts are off");

        // Robolectric's ActivityManager is given a single process, the app's own, marked
        // IMPORTANCE_CACHED, so the app's process reads as being in the background.
        ActivityManager am = (ActivityManager) d.app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                d.app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        PeerText.send(bobPhone, bob, LoginedUserManager.getCurrentUser().getUserId(), 9401L, "Lunch at noon?");
        // Waits until the app holds the friend's message with id 9401.
        await(() -> ChatMessageUtil.hasMessage(bob.uid, 9401L) ? true : null, "the message arrives");
        // More idle time lets any notification that follows the stored message be posted before
        // the list is checked.
        AppDriver.idle(1000);

        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // On failure, the message lists the notifications that were posted.
        assertTrue("no notification: " + shadowOf(nm).getAllNotifications(), shadowOf(nm).getAllNotifications().isEmpty());
    }
}

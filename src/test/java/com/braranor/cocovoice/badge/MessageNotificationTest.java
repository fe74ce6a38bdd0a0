/*
 * Puts a friend in the phone's contacts, activates the user, marks the app's process as cached so
 * it counts as in the background, and has the friend's phone send a message. The test checks the
 * notification's title and text, fires its content intent, and takes the matching service from
 * Robolectric's record of started services. It then runs NotificationTransferService with that
 * intent and checks that the main screen already open receives the next intent and shows the chat.
 * Robolectric records started services and activities without running them, so the test starts
 * each one itself.
 */
package com.braranor.cocovoice.badge;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.service.NotificationTransferService;
import com.obrilia.android.tcplogin.StandinClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.server.StandinState;

/**
 * Notifications job 2: while the app is in the background a friend writes; the phone shows a
 * notification with the friend's name and text, and tapping it opens the chat with the friend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MessageNotificationTest {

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
    public void aMessageInTheBackgroundIsNotifiedAndItsTapOpensTheChat() throws Exception {
        // The friend is activated directly on the server and logged in through a client of its
        // own.
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550122", "dev-6505550122");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        // The friend is also in the phone's contacts, under the name the server holds.
        AddressBook.install("Bob", "6505550122");
        MainTabActivity main = d.activateNewUser("6505550121", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();

        // The user goes to the home screen: the app's process is no longer in the foreground.
        ActivityManager am = (ActivityManager) d.app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                d.app.getPackageName(), android.os.Process.myPid(), null);
        // A single process, the app's own, marked IMPORTANCE_CACHED, makes the app's process read
        // as being in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));

        PeerText.send(bobPhone, bob, ada, 7001L, "Lunch at noon?");

        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait ends with the first notification posted.
        Notification shown = await(() -> shadowOf(nm).getAllNotifications().isEmpty() ? null
                : shadowOf(nm).getAllNotifications().get(0), "the phone shows a notification");
        assertEquals("Bob", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Lunch at noon?", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The user taps it: the notification's intent goes to the app's trampoline service.
        shown.contentIntent.send();
        // Started services are taken off Robolectric's queue one by one, skipping any with no
        // component or of another class, until the trampoline's intent turns up or the queue is
        // empty.
        Intent tapped = shadowOf(d.app).getNextStartedService();
        while (tapped != null && (tapped.getComponent() == null
                || !NotificationTransferService.class.getName().equals(tapped.getComponent().getClassName()))) {
            tapped = shadowOf(d.app).getNextStartedService();
        }
        assertNotNull(tapped);
        assertEquals(NotificationTransferService.class.getName(), tapped.getComponent().getClassName());
        // The service is built with the tapped intent, and its start command runs with flags 0 and
        // start id 1.
        Robolectric.buildService(NotificationTransferService.class, tapped).create().startCommand(0, 1);
        // The main screen is single-task: the one open takes the intent.
        MainTabActivity opened = d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        assertSame(main, opened);
        View screen = opened.getWindow().getDecorView();
        // On failure, the screen's texts and the intent's extras are added to the message to show
        // where the tap led.
        try {
            await(() -> shownWithId(screen, R.id.textMsgEditText), "the chat opens");
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows: " + AppDriver.textsOf(screen)
                    + " (opened with " + tapped.getExtras() + ")");
        }
        // The chat must show the message's text, which shows it is the sender's chat that opened.
        await(() -> AppDriver.textsOf(screen).contains("Lunch at noon?") ? true : null, "the chat shows Bob's message");
    }
}

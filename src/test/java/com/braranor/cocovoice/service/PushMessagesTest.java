/*
 * Drives the app under Robolectric through its push service, from token registration to a shown
 * notification. An AppDriver activates a user, and the messaging service is handed a new token
 * that the test server must come to store on that user's record. A team-type message intent is
 * then sent to the same service. It must post a notification whose title and text come from the
 * intent's extras and whose tap opens the CocoVoice activity. Both checks poll through
 * AppDriver.await, because the app's work finishes off the test thread.
 */
package com.braranor.cocovoice.service;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Push job 1: the push service gives the app its token, which the app registers with the server;
 * a team message pushed to the phone shows as a notification that opens the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PushMessagesTest {

    /**
     * A fresh driver is built before each test, and tearDown stops it.
     */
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
    public void theTokenIsRegisteredAndATeamPushIsNotified() throws Exception {
        // Activation gives a current user, and that user's server record, looked up by uid, is the
        // one later checked for the token.
        d.activateNewUser("6505550171", "Ada");
        StandinState.User user = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());

        // create() runs the service's onCreate; the same controller is reused for the token and
        // the message, so both reach one service instance.
        ServiceController<CustomFirebaseMessagingService> push =
                Robolectric.buildService(CustomFirebaseMessagingService.class).create();
        push.get().onNewToken("push-token-6505550171");
        // await retries the lambda until it returns non-null, so returning null while the token
        // differs keeps it polling until the registration reaches the server.
        await(() -> "push-token-6505550171".equals(user.deviceToken) ? true : null, "the server keeps the push token");

        // The extras mimic a pushed data message: msgtype cocoteammsg selects the team case, and
        // the assertions below expect title and desc to become the notification's title and text.
        Intent message = new Intent().putExtra("from", "team").putExtra("msgtype", "cocoteammsg")
                .putExtra("title", "The team").putExtra("desc", "Welcome aboard");
        push.withIntent(message).startCommand(0, 1);
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Other notifications may be posted too, so the one whose text equals the desc is picked;
        // String.valueOf turns a missing text into "null", which never matches.
        Notification shown = await(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if ("Welcome aboard".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    return n;
                }
            }
            return null;
        }, "the team message shows as a notification");
        assertEquals("The team", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The pending intent's saved intent shows which screen a tap on the notification opens.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CocoVoice.class.getName(), opens.getComponent().getClassName());
    }
}

/*
 * Seeds an open anonymous question straight into the server state, posts an answer to that
 * question's page over HTTP, and follows the reply notification through its pending intent. The
 * intent starts NotificationTransferService, which the test runs by hand so that it opens the main
 * tabs on the user's question list. The test then deletes the answer from its row and waits until
 * both the server's reply list and the screen have lost it. The question object seeded here is the
 * same one the server keeps, so the test reads its replies directly.
 */
package com.braranor.cocovoice.activity.anonymous;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.service.NotificationTransferService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.server.StandinState;

/**
 * Anonymous notes jobs 4 and 2: somebody answers the user's open question through its link; the
 * phone tells him of the new anonymous message, its tap opens his questions with the answer, and
 * he deletes the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AnonymousRepliesTest {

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
    public void anAnswerIsNotifiedShownAndDeleted() throws Exception {
        d.activateNewUser("6505550251", "Ada");
        StandinState state = d.server.getState();
        // The user's open question (as publishing one leaves it on the server).
        StandinState.Investigation question = new StandinState.Investigation();
        question.uuid = "question-6505550251";
        question.uid = LoginedUserManager.getCurrentUser().getUserId();
        question.description = "What do you think of me?";
        question.created = state.nextSrvTime();
        // The map is changed under a lock on the state object, the same lock under which other
        // tests here read server state.
        synchronized (state) {
            state.investigations.put(question.uuid, question);
        }

        // Somebody answers on the question's page.
        HttpURLConnection page = (HttpURLConnection) new URL(d.server.httpBaseUrl() + "anonymous/" + question.uuid).openConnection();
        // With setDoOutput set, HttpURLConnection sends a POST whose body is the UTF-8 answer;
        // getResponseCode sends it and waits, so a 200 means the server took the answer before the
        // test looks for a notification.
        page.setDoOutput(true);
        OutputStream out = page.getOutputStream();
        out.write("You are kind".getBytes("UTF-8"));
        out.close();
        assertEquals(200, page.getResponseCode());

        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        String told = "You have a new anonymous message";
        // Notifications are matched on their text and not on an id, and the first whose EXTRA_TEXT
        // equals the message is returned; a notification with no text becomes the string "null"
        // through String.valueOf and so never matches.
        Notification shown = await(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (told.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    return n;
                }
            }
            return null;
        }, "the phone tells of a new anonymous message");

        // Sending the content intent under Robolectric only records the start of a service; the
        // loop skips recorded services that have no component or belong to another class until it
        // reaches NotificationTransferService.
        shown.contentIntent.send();
        Intent tapped = shadowOf(d.app).getNextStartedService();
        while (tapped != null && (tapped.getComponent() == null
                || !NotificationTransferService.class.getName().equals(tapped.getComponent().getClassName()))) {
            tapped = shadowOf(d.app).getNextStartedService();
        }
        assertEquals(NotificationTransferService.class.getName(), tapped.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built from the tapped
        // intent and its start command is run here with flags 0 and start id 1; that is what
        // starts MainTabActivity.
        Robolectric.buildService(NotificationTransferService.class, tapped).create().startCommand(0, 1);
        MainTabActivity opened = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View screen = opened.getWindow().getDecorView();
        TextView answer = await(() -> {
            TextView t = find(screen, TextView.class, "You are kind");
            return t != null && t.isShown() ? t : null;
        }, "his questions show the answer");
        assertTrue(AppDriver.textsOf(screen).contains("What do you think of me?"));

        // The delete button sits in the answer's row rather than on its text, so the walk climbs
        // from the text view through its parents until one of them holds that id.
        View row = answer;
        while (row.findViewById(R.id.anonymous_item_comment_delete) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.anonymous_item_comment_delete).performClick();
        // Confirming the dialog sends the deletion; the first wait watches the seeded question's
        // replies, which empty once the server removes the answer.
        AppDriver.tapPositive(d.awaitDialog("the list asks to confirm the deletion"));
        await(() -> question.replies.isEmpty() ? true : null, "the server deletes the answer");
        // The row can stay in the view tree while hidden, so the answer counts as gone when its
        // text is either absent or not shown.
        await(() -> {
            TextView t = find(screen, TextView.class, "You are kind");
            return t == null || !t.isShown() ? true : null;
        }, "the answer is gone from the list");
    }
}

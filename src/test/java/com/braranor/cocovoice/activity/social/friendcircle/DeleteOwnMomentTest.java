package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.snsapp.proto.SnsTopicEvntNtf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The user deletes an own moment from the timeline after saying no once: the server drops it, a
 * friend hears it is gone, the timeline no longer shows it and keeps the other one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DeleteOwnMomentTest {

    /**
     * A fresh harness for each test, stopped in tearDown.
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
    public void userDeletesAnOwnMoment() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550192", "dev-6505550192");
        bob.name = "Bob";
        MainTabActivity main = d.activateNewUser("6505550191", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // The friendship is written into both users' records directly on the server state, in both
        // directions.
        d.server.getState().userByUid(ada).friends.add(bob.uid);
        bob.friends.add(ada);
        // Each call returns the topic id that the server-side checks use later.
        long kept = MomentsSteps.postedBefore(d.server.getState(), ada, "Morning run");
        long gone = MomentsSteps.postedBefore(d.server.getState(), ada, "Blurry photo");
        // Bob's client is the one that later reads the removal push.
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);

        MomentsSteps.openMoments(d, screen);
        View row = rowOf(await(() -> find(screen, TextView.class, "Blurry photo"), "the timeline shows Ada's moment"));
        row.findViewById(R.id.friend_circle_topic_delete).performClick();
        AppDriver.idle(0);
        AlertDialog confirm = d.awaitDialog("the timeline asks to confirm the deletion");
        assertEquals("Delete moment", AppDriver.messageOf(confirm));
        // The negative button declines, so the topic must still be undeleted on the server.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(0);
        assertFalse(d.server.getState().topics.get(gone).deleted);

        // The row is looked up afresh from the moment's text after the dialog closes.
        row = rowOf(find(screen, TextView.class, "Blurry photo"));
        row.findViewById(R.id.friend_circle_topic_delete).performClick();
        AppDriver.idle(0);
        // This time the positive button confirms the deletion.
        AppDriver.tapPositive(d.awaitDialog("the timeline asks again"));

        StandinState.Topic topic = d.server.getState().topics.get(gone);
        // Polls the deleted flag on the topic object that was fetched once above.
        await(() -> topic.deleted ? topic : null, "the server drops the moment");
        SnsTopicEvntNtf heard = bobPhone.push("SnsTopicEvtNtf", SnsTopicEvntNtf.class, 10000);
        assertNotNull("Bob hears the moment is gone", heard);
        // The first removed topic in the push must be the deleted moment.
        assertEquals(Long.valueOf(gone), heard.removedtopics.get(0).topicid);
        // The lambda returns screen only as a non-null marker, once the moment's text is gone.
        await(() -> find(screen, TextView.class, "Blurry photo") == null ? screen : null,
                "the timeline no longer shows the moment");
        assertNotNull(find(screen, TextView.class, "Morning run"));
        assertFalse(d.server.getState().topics.get(kept).deleted);
    }

    /**
     * Walks up the parents of a view inside a row to the AdapterView's direct child. The view must
     * lie inside such a list.
     */
    private static View rowOf(View text) {
        View row = text;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}

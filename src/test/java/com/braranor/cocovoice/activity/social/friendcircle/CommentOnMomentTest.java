package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
 * A comment on a friend's moment from the timeline: the server has it, the friend hears of it and
 * the timeline shows it under the moment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class CommentOnMomentTest {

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
    public void userCommentsOnAFriendsMoment() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550172", "dev-6505550172");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        // The topic id returned by post is used later to look up Ada's comment.
        long topic = MomentsSteps.post(bobPhone, bob, 1L, "Fresh bread today");

        MainTabActivity main = d.activateNewUser("6505550171", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // Bob adds Ada as a friend after activation, once her uid is known.
        bob.friends.add(ada);
        MomentsSteps.openMoments(d, screen);
        View row = await(() -> find(screen, TextView.class, "Fresh bread today"), "the timeline shows Bob's moment");
        // Climbs to the AdapterView's direct child, the row that holds this moment's controls.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        assertFalse("no comment bar before the user asks for one", main.findViewById(R.id.sendTextBtn).isShown());
        // The menu is clicked first, then the comment entry, and an idle after each click lets its
        // effects land.
        row.findViewById(R.id.friend_circle_menu).performClick();
        AppDriver.idle(0);
        row.findViewById(R.id.friend_circle_topic_comment_layout).performClick();
        AppDriver.idle(0);
        assertTrue("the comment bar shows", main.findViewById(R.id.sendTextBtn).isShown());
        type((EditText) main.findViewById(R.id.textMsgEditText), "Looks tasty");
        main.findViewById(R.id.sendTextBtn).performClick();
        AppDriver.idle(0);

        // Polls until the server holds a non-deleted type-1 comment from Ada on the topic.
        StandinState.Comment comment = await(() -> commentOf(topic, ada), "the server has Ada's comment");
        assertEquals("Looks tasty", comment.content.utf8());
        // Reads Bob's client's next push of type SnsTopicEvtNtf, with 10000 as its wait limit. The
        // result may be null, which the next assert checks.
        SnsTopicEvntNtf heard = bobPhone.push("SnsTopicEvtNtf", SnsTopicEvntNtf.class, 10000);
        assertNotNull("Bob hears of the comment", heard);
        // The first comment entry in the push must carry the server's id for Ada's comment.
        assertEquals(Long.valueOf(comment.commentid), heard.commentmsg.get(0).commentid);

        await(() -> MomentsSteps.findContaining(screen, "Looks tasty"), "the timeline shows Ada's comment");
    }

    /**
     * Returns the first comment on the topic that is from the sender, has type 1 and is not
     * deleted, or null to keep await polling. It holds the state's monitor while iterating, and
     * the topic must be present in topics.
     */
    private StandinState.Comment commentOf(long topic, long sender) {
        synchronized (d.server.getState()) {
            for (StandinState.Comment c : d.server.getState().topics.get(topic).comments) {
                if (c.sender == sender && c.commenttype == 1 && !c.deleted) {
                    return c;
                }
            }
        }
        return null;
    }
}

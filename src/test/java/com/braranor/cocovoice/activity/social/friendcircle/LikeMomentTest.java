/*
 * Checks that a like made in the app reaches both the server and the friend. The friend is
 * activated on the test server with a logged-in client and posts a moment. A new user then signs
 * up, opens the timeline and taps the moment's menu and its like button. The server's comments on
 * that topic are polled for the user's like, and the friend's client must then get a topic event
 * naming the user as sender.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

/** The user likes a friend's moment from the timeline; the friend hears of the like. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class LikeMomentTest {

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
    public void userLikesAFriendsMomentAndTheFriendHearsOfIt() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550152", "dev-6505550152");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        long topic = MomentsSteps.post(bobPhone, bob, 1L, "Fresh bread today");

        MainTabActivity main = d.activateNewUser("6505550151", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // The friend's friend list on the server gains the user only after sign-up, since the
        // user's id exists only then.
        bob.friends.add(ada);
        MomentsSteps.openMoments(d, screen);
        View text = await(() -> find(screen, TextView.class, "Fresh bread today"), "the timeline shows Bob's moment");
        View row = text;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // The menu opens first and the like button sits in it, so the second click depends on the
        // first.
        row.findViewById(R.id.friend_circle_menu).performClick();
        AppDriver.idle(0);
        row.findViewById(R.id.friend_circle_topic_like_layout).performClick();

        StandinState.Comment like = await(() -> {
            // Reads under the server state's lock, the same lock the shared steps take around
            // topics.
            synchronized (d.server.getState()) {
                for (StandinState.Comment c : d.server.getState().topics.get(topic).comments) {
                    // Type 0 is what counts as the like; deleted entries are skipped and the first
                    // match wins.
                    if (c.sender == ada && c.commenttype == 0 && !c.deleted) {
                        return c;
                    }
                }
            }
            return null;
        }, "the server has Ada's like");
        assertNotNull(like);
        SnsTopicEvntNtf heard = bobPhone.push("SnsTopicEvtNtf", SnsTopicEvntNtf.class, 10000);
        assertNotNull("Bob hears of the like", heard);
        // The first comment in the event must carry the user's id as sender; the field is boxed,
        // hence Long.valueOf.
        assertEquals(Long.valueOf(ada), heard.commentmsg.get(0).commentdata.senderuid);
    }
}

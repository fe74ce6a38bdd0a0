package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.pulltorefreshnew.ScrollListView;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentRequest;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentResponse;

import okio.ByteString;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The timeline shows a page of 20 moments; scrolled to its end it loads the older ones; pulled
 * down it shows a comment made meanwhile, which the user was not told of.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RefreshAndPageMomentsTest {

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
    public void userPagesThroughAndRefreshesTheTimeline() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550202", "dev-6505550202");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        // Ends up holding the id returned for the last post, Day 22, which the comment later
        // targets.
        long newest = 0;
        for (int i = 1; i <= 22; i++) {
            newest = MomentsSteps.post(bobPhone, bob, i, "Day " + i + " of the trip");
        }

        MainTabActivity main = d.activateNewUser("6505550201", "Ada");
        View screen = main.getWindow().getDecorView();
        bob.friends.add(LoginedUserManager.getCurrentUser().getUserId());
        MomentsSteps.openMoments(d, screen);
        ScrollListView timeline = await(() -> find(screen, ScrollListView.class), "the timeline opens");
        await(() -> find(screen, TextView.class, "Day 22 of the trip"), "the timeline shows Bob's latest moment");
        // 22 rows is the cover, 20 moments (Day 22 down to Day 3) and the footer, so Day 1 and Day
        // 2 are not loaded yet.
        assertEquals("the cover, a page of 20 moments, the footer", 22, timeline.getCount());

        // Jumps near the end, then drags at most 10 times until the footer is visible, so reaching
        // the end happens through touch.
        timeline.setSelection(timeline.getCount() - 3);
        AppDriver.idle(100);
        for (int i = 0; i < 10 && timeline.getLastVisiblePosition() < timeline.getCount() - 1; i++) {
            // Moving the finger from 0.8 to 0.2 of the height scrolls the list further down.
            drag(timeline, 0.8f, 0.2f);
        }
        // 24 rows means the two older moments were added to the 22.
        await(() -> timeline.getCount() == 24 ? timeline : null, "scrolled to its end the timeline loads the older moments");
        for (int i = 0; i < 10 && find(screen, TextView.class, "Day 1 of the trip") == null; i++) {
            drag(timeline, 0.8f, 0.2f);
        }
        await(() -> find(screen, TextView.class, "Day 1 of the trip"), "the timeline shows the oldest moment");

        // Bob comments through his own client, so the comment reaches the server from his side;
        // ret 0 is the result the test expects.
        PostTopicCommentResponse comment = bobPhone.call("snsapp.postTopicComment", new PostTopicCommentRequest.Builder()
                .uid(bob.uid).topicid(newest).datatype(2).content(ByteString.encodeUtf8("Home tomorrow")).clientuuid(99L)
                .build(), PostTopicCommentResponse.class);
        assertEquals(Integer.valueOf(0), comment.ret);
        // Back at the top, a drag from 0.1 to 0.9 of the height pulls the list down.
        timeline.setSelection(0);
        AppDriver.idle(100);
        drag(timeline, 0.1f, 0.9f);
        await(() -> MomentsSteps.findContaining(screen, "Home tomorrow"), "pulled down, the timeline shows Bob's new comment");
    }

    /** A finger moved over the list from one height to another (fractions of its height), slowly. */
    private static void drag(ListView list, float from, float to) {
        // Every event carries this down time as the gesture's start, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // y is the start height and end the target. For a height of 800 with from 0.8 and to 0.2,
        // y starts at 640, end is 160, and each move adds -48.
        float y = list.getHeight() * from;
        float end = list.getHeight() * to;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            AppDriver.idle(20);
            // Each of the 10 moves adds a tenth of the full distance, so the tenth move lands on
            // end.
            y += (end - list.getHeight() * from) / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Idling between events runs the looper, so each event carries a later uptime than the one
        // before.
        AppDriver.idle(500);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(500);
    }
}

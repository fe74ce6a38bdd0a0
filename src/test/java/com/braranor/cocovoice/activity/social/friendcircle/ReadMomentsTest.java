package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.textsOf;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.pulltorefreshnew.ScrollListView;
import com.obrilia.android.tcplogin.StandinClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The moments timeline: the user opens moments and reads the moments a friend posted before,
 * newest first; a stranger's moments stay out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ReadMomentsTest {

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
    public void userReadsAFriendsMomentsNewestFirst() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550142", "dev-6505550142");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        StandinState.User eve = d.server.getState().activate("1", "US", "6505550143", "dev-6505550143");
        // Eve is never linked to Ada as a friend, which makes her the stranger whose moment must
        // stay out.
        StandinClient evePhone = StandinClient.loggedIn(d.server, eve);

        // Posted before Ada joins: her timeline has them from the server, not from pushes.
        MomentsSteps.post(bobPhone, bob, 1L, "Off to the mountains");
        MomentsSteps.post(bobPhone, bob, 2L, "Back home again");
        MomentsSteps.post(evePhone, eve, 3L, "A stranger's thoughts");

        MainTabActivity main = d.activateNewUser("6505550141", "Ada");
        View screen = main.getWindow().getDecorView();
        // Bob adds Ada only after her activation, because her uid is known only then.
        bob.friends.add(LoginedUserManager.getCurrentUser().getUserId());

        MomentsSteps.openMoments(d, screen);
        // find gives null until a ScrollListView is on screen, so await waits for the timeline to
        // open.
        ListView timeline = await(() -> find(screen, ScrollListView.class), "the timeline opens");
        // Newest first: Bob's latest moment is the first row under the cover.
        await(() -> textsOf(screen).contains("Back home again") ? true : null, "the timeline shows Bob's latest moment");
        String top = textsOf(screen);
        // If the older moment is not yet rendered, the check passes; otherwise the newer text must
        // come first in the screen's text.
        assertTrue("newest first", !top.contains("Off to the mountains")
                || top.indexOf("Back home again") < top.indexOf("Off to the mountains"));
        // Selecting the last position scrolls to the footer, so the older row gets laid out.
        timeline.setSelection(timeline.getCount() - 1);
        await(() -> textsOf(screen).contains("Off to the mountains") ? true : null, "scrolling down shows Bob's older moment");
        // Four rows means the cover, Bob's two moments and the footer; a shown moment from Eve
        // would raise the count to five.
        assertEquals("a stranger's moment stays out: the cover, Bob's two moments, the footer", 4, timeline.getCount());
        assertTrue(!textsOf(screen).contains("A stranger's thoughts"));
        // Plain text moments, without likes or comments: no link box, liker names or comment line.
        assertNull(AppDriver.shownWithId(screen, R.id.web_desc));
        assertNull(AppDriver.shownWithId(screen, R.id.friend_circle_topic_like_nameText));
        assertNull(AppDriver.shownWithId(screen, R.id.friend_circle_comment_item_name));
    }
}

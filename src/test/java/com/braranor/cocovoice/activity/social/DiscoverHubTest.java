/*
 * Checks the Discover tab's moments entry from start to finish. Bob is registered and logged in as
 * a client, Ada is activated, and Ada's uid goes into Bob's friend list. The test opens Discover
 * and confirms that the moments badge, the sender avatar and the game-centre cover are all hidden.
 * It has Bob post a moment, waits for the badge and avatar to show, and taps the entry to find the
 * moment's text on the timeline.
 */
package com.braranor.cocovoice.activity.social;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.social.friendcircle.MomentsSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The Discover tab: its entries show, a friend's new moment lights the moments entry's "new"
 * badge, and the moments entry opens the timeline with that moment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DiscoverHubTest {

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
    public void aFriendsNewMomentShowsOnTheMomentsEntryWhichOpensTheTimeline() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550112", "dev-6505550112");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);

        MainTabActivity main = d.activateNewUser("6505550111", "Ada");
        View screen = main.getWindow().getDecorView();
        // Ada's uid exists only after activation, so Bob lists her as a friend here, before he
        // posts.
        bob.friends.add(LoginedUserManager.getCurrentUser().getUserId());

        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        // The moments entry is a Button labelled with the moments string, and it counts only once
        // it is shown.
        Button moments = await(() -> {
            Button b = find(screen, Button.class, d.app.getString(R.string.moments));
            return b != null && b.isShown() ? b : null;
        }, "the discover tab shows the moments entry");
        assertNull("no news yet", shownWithId(screen, R.id.social_moments_update));
        assertNull("nor its sender's picture", shownWithId(screen, R.id.social_moments_update_avatar));
        assertNull("the game centre's cover shows only with an update", shownWithId(screen, R.id.social_gamecenter_update_cover));

        // The badge and avatar checks that follow depend on this post from Bob's client.
        MomentsSteps.post(bobPhone, bob, 1L, "Sunny day at the lake");
        await(() -> shownWithId(screen, R.id.social_moments_update), "the moments entry shows Bob's new moment");
        assertNotNull("with its sender's picture", shownWithId(screen, R.id.social_moments_update_avatar));

        // The moment's text is searched for under the same decor view after the click.
        moments.performClick();
        await(() -> textsOf(screen).contains("Sunny day at the lake") ? true : null,
                "the moments page shows Bob's moment");
    }
}

/*
 * Checks the public social groups page. Groups run by Bob and Carol are put on the server under
 * different tags. Ada opens the page, filters by the travel tag, searches a word, goes back, and
 * reuses the word from the search history. A second test picks a tag before the first list
 * arrives, then checks after one rebuild round that no group of another tag slips in. Each wait
 * turns its condition into true or null, so it ends only when the condition holds.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import co.lujun.androidtagview.TagView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Social groups: the user opens the list of public social groups, picks a tag to see only the
 * groups of that tag, searches the groups by a word and finds the word in the search history, which
 * searches it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BrowseSocialGroupsTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    /**
     * endSession runs first and stop sits in finally, so the driver is stopped even when ending
     * the session throws.
     */
    @After
    public void tearDown() throws Exception {
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userBrowsesSocialGroupsByTagAndSearchesThem() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        // Each group is listed through its owner's logged-in client, under a tag the later filter
        // and search tell apart.
        SocialGroupSteps.listedGroup(d, bobPhone, bob.uid, "Hiking friends", SocialGroupTag.TRAVEL);
        // A user runs one social group at most: Carol runs the other one.
        StandinState.User carol = d.server.getState().activate("1", "US", "6505550103", "dev-6505550103");
        SocialGroupSteps.listedGroup(d, StandinClient.loggedIn(d.server, carol), carol.uid, "Jazz nights",
                SocialGroupTag.MusicAndMovie);

        MainTabActivity main = d.activateNewUser("6505550101", "Ada");
        View screen = main.getWindow().getDecorView();
        SocialGroupSteps.openSocialGroups(d, main);
        // The texts are read again on each check, so the wait ends only when both group names are
        // on screen at once.
        await(() -> textsOf(screen).contains("Jazz nights") && textsOf(screen).contains("Hiking friends") ? true : null,
                "the social groups page lists both groups");

        // The tag is found by its localised label, the same string resource the page uses.
        find(screen, TextView.class, d.app.getString(R.string.baba_Social_group_Travel)).performClick();
        await(() -> !textsOf(screen).contains("Jazz nights") ? true : null, "the travel tag leaves the music group out");
        assertTrue(textsOf(screen).contains("Hiking friends"));

        // The third toolbar item, index 2, opens the group search page.
        SocialGroupSteps.tapMenu(screen, 2);
        SearchView search = await(() -> {
            SearchView v = find(screen, SearchView.class);
            return v != null && v.isShown() ? v : null;
        }, "the search page opens");
        // Passing true submits the query at once, as pressing the search key would.
        search.setQuery("jazz", true);
        await(() -> textsOf(screen).contains("Jazz nights") && !textsOf(screen).contains("Hiking friends") ? true : null,
                "the search finds the jazz group only");

        // Going back from the results shows the history, where the word appears as a TagView while
        // neither group is listed.
        SocialGroupSteps.back(main);
        TagView word = await(() -> find(screen, TagView.class, "jazz"), "the search history keeps the word");
        assertFalse(textsOf(screen).contains("Jazz nights"));
        word.performClick();
        await(() -> textsOf(screen).contains("Jazz nights") ? true : null, "the word from the history searches again");
    }

    @Test
    public void aTagPickedBeforeTheFirstListCameShowsOnlyItsGroups() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        SocialGroupSteps.listedGroup(d, StandinClient.loggedIn(d.server, bob), bob.uid, "Hiking friends", SocialGroupTag.TRAVEL);
        StandinState.User carol = d.server.getState().activate("1", "US", "6505550103", "dev-6505550103");
        SocialGroupSteps.listedGroup(d, StandinClient.loggedIn(d.server, carol), carol.uid, "Jazz nights",
                SocialGroupTag.MusicAndMovie);

        MainTabActivity main = d.activateNewUser("6505550101", "Ada");
        View screen = main.getWindow().getDecorView();
        SocialGroupSteps.openSocialGroups(d, main);
        // The user picks the travel tag as soon as the tags show, before the first list is in.
        await(() -> find(screen, TextView.class, d.app.getString(R.string.baba_Social_group_Travel)), "the tags show")
                .performClick();
        await(() -> textsOf(screen).contains("Hiking friends") ? true : null, "the travel tag lists the hiking group");
        // The page builds its list at most once a second: a round later the list still holds no other group.
        Thread.sleep(1500);
        // After the sleep, the page's pending work is run before the final check of the list.
        AppDriver.idle(0);
        assertFalse("the travel tag lists no music group", textsOf(screen).contains("Jazz nights"));
    }
}

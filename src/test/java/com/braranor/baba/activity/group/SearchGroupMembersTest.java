/*
 * Makes a group big enough that the info page offers "show all": nine extra users are activated on
 * the server and passed to GroupSteps with the group's name. From the info page the test opens
 * "show all", then the members page's search action. It types a query into the SearchView and
 * reads the texts of the result list.
 */
package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Searching the members of a big group: the info page shows the first members and "show all",
 * the members page searches, and a part of a name lists the member who has it, not the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SearchGroupMembersTest {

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
    public void userFindsAMemberOfABigGroupByName() throws Exception {
        GroupSteps s = new GroupSteps(d);
        // Nine hikers join the group on top of the usual members, enough that the info page must
        // offer its "show all" row.
        long[] hikers = new long[9];
        for (int i = 0; i < hikers.length; i++) {
            // Each hiker's number and device id follow the index: i = 0 gives a number ending 0200
            // and the name Hiker 1, and i = 8 gives one ending 0208 and Hiker 9.
            StandinState.User hiker = d.server.getState().activate("1", "US", "650555020" + i, "dev-650555020" + i);
            hiker.name = "Hiker " + (i + 1);
            hikers[i] = hiker.uid;
        }
        s.joinFriendsGroup("Trip", hikers);
        s.openGroupInfo();
        await(() -> shownWithId(s.screen, R.id.showall_tv), "the info page offers to show all members").performClick();
        AppDriver.idle(0);
        s.tapAction(d.app.getString(R.string.Search));

        // The field is returned only once it is shown, not merely present in the view tree.
        SearchView field = await(() -> find(s.screen, SearchView.class) != null && find(s.screen, SearchView.class).isShown()
                ? find(s.screen, SearchView.class) : null, "the member search shows its field");
        // The query is set without being submitted, so the list must follow the text alone.
        field.setQuery("cle", false);
        ListView results = await(() -> (ListView) shownWithId(s.screen, R.id.search_date), "the search lists members");
        await(() -> find(results, TextView.class, "Cleo"), "the search lists Cleo");
        String texts = textsOf(results);
        // "cle" matches Cleo's name but not Bob or Hiker 1 to 9; the full text is the assertion
        // message, so a failure shows what was listed.
        assertFalse(texts, texts.contains("Bob") || texts.contains("Hiker"));
    }
}

/*
 * Joins the user to a friend's group through GroupSteps, which leaves the group's chat on screen,
 * and checks the chat's bar before opening the info page. The bar's title and subtitle are read as
 * text views and their positions compared. The info page is then read as one string of all its
 * texts, polled until the members show.
 */
package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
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
 * Viewing a group's info: a friend's group that the user is in, opened from the chat list; the
 * chat's title opens the info page, which shows the group's name and its members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ViewGroupInfoTest {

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
    public void userSeesTheGroupsNameAndMembers() throws Exception {
        GroupSteps s = new GroupSteps(d);
        s.joinFriendsGroup("Trip");
        // The chat's bar: the group's name over its member count.
        TextView name = (TextView) shownWithId(s.screen, R.id.action_bar_title);
        // Only the subtitle is awaited; the title must already show when joinFriendsGroup returns.
        TextView count = await(() -> (TextView) shownWithId(s.screen, R.id.action_bar_subtitle), "the bar counts the members");
        assertEquals("Trip", name.getText().toString());
        // Three members: the user, Bob and Cleo.
        assertEquals("3 members", count.getText().toString());
        // Compares the views' edges: the count's top is at or below the title's bottom, so it sits
        // under the name, not beside it.
        assertTrue("the count stands under the name", count.getTop() >= name.getBottom());
        s.openGroupInfo();
        // All texts on the page are joined into one string, and the lambda yields it only once
        // both Bob and Cleo appear.
        String texts = await(() -> {
            String t = textsOf(s.screen);
            return t.contains("Bob") && t.contains("Cleo") ? t : null;
        }, "the info page lists Bob and Cleo");
        assertTrue(texts, texts.contains("Trip"));
        // The rows are matched by their shown English texts, not by view ids.
        assertTrue(texts, texts.contains("Exit group") && texts.contains("Clear chat history"));
        // The add row's texts come out as one label followed by a newline, so the row holds no
        // other text.
        assertEquals("Add members\n", textsOf(shownWithId(s.screen, R.id.chatinfo_addMember_layout)));
    }
}

/*
 * Starts from the user's one-to-one chat with Bob rather than a group. It adds a third user, Dora,
 * to the server and to the phone's address book, so the picker has more than one friend to offer.
 * The picker's list is read through the texts on its window: typing narrows it, a tap picks, and
 * the done button sends the request. The group the server makes is then looked up by its exact
 * members.
 */
package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.obrilia.android.tcplogin.StandinClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Members picked through the picker's search: from a chat's info page, "add member" lists the
 * friends; a search narrows the list, a tap picks the one found and clears the search, and the
 * group is made of the chat's friend and the one picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PickMembersBySearchTest {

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
    public void userFindsTheMemberToAddBySearch() throws Exception {
        GroupSteps s = new GroupSteps(d);
        // Dora is activated and logged in on the server, and the address book holds all three
        // names, so the picker can list Bob, Cleo and Dora.
        StandinState.User dora = d.server.getState().activate("1", "US", "6505550104", "dev-6505550104");
        dora.name = "Dora";
        StandinClient.loggedIn(d.server, dora);
        AddressBook.install("Bob", "6505550102", "Cleo", "6505550103", "Dora", "6505550104");
        s.openBobsChatInfo();
        shownWithId(s.screen, R.id.chatinfo_addMember_layout).performClick();
        SelectGroupMembersActivity picker = d.open(SelectGroupMembersActivity.class,
                d.awaitStarted(SelectGroupMembersActivity.class));
        View screen = picker.getWindow().getDecorView();
        // Dora's row is awaited, since the list may fill after the picker starts; Cleo's is then
        // checked at once.
        await(() -> find(screen, TextView.class, "Dora"), "the picker lists the friends");
        assertNotNull(find(screen, TextView.class, "Cleo"));

        EditText search = (EditText) shownWithId(screen, R.id.search_box);
        // "do" matches Dora and not Cleo, so the filtered list must drop Cleo's row.
        AppDriver.type(search, "do");
        assertNull("the search leaves Cleo out", find(screen, TextView.class, "Cleo"));
        // tapRow is given the name's text view and taps the row that holds it.
        FriendChat.tapRow(find(screen, TextView.class, "Dora"));
        // Picking empties the search box, which brings back the full list checked on the next
        // line.
        assertEquals("the pick clears the search", "", search.getText().toString());
        assertNotNull("the whole list is back", find(screen, TextView.class, "Cleo"));

        View done = picker.findViewById(R.id.action_bar_right_function_button);
        // With Bob already in the chat, one more pick is enough to turn done on.
        assertTrue("one picked: done is on", done.isEnabled());
        done.performClick();
        // groupOf is polled with the three expected member ids until a matching group exists; Cleo
        // was listed but not picked, so she must not be in it.
        StandinState.Group g = await(() -> s.groupOf(s.me(), s.bob.uid, dora.uid), "the server makes the group");
        assertFalse(g.members.contains(s.cleo.uid));
    }
}

/*
 * Drives the app through forwarding one received message to a contact with whom no chat exists
 * yet, with AppDriver running the app and its standin server and GroupSteps supplying the people.
 * Bob's message is long-pressed in the open chat, and its menu's forward item starts
 * ForwardActivity, which the test opens itself from the captured intent. On the contacts tab the
 * search is tried first with a name that matches nobody, then with a prefix of Cleo's name. The
 * confirmed choice is checked by the text Cleo's phone receives and by the forward screen
 * finishing.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Forwarding to a contact: the user forwards Bob's message from the forward screen's contacts
 * tab, where she searches her contacts (a name that matches no one shows the no-match word)
 * and picks Cleo, with whom she has no chat yet; Cleo's phone gets the message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ForwardToContactTest {

    /**
     * Created fresh in setUp and stopped in tearDown, so no server state or open screen carries
     * over from one test to the next.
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
    public void userForwardsBobsMessageToAContact() throws Exception {
        GroupSteps people = new GroupSteps(d);
        // openChat returns the chat screen's root view, and every later lookup of Bob's bubble
        // searches under it.
        View screen = people.bobChat.openChat("6505550101", "Ada");
        people.bobChat.friendSays("Party at 8", 4701L);
        TextView bubble = await(() -> find(screen, TextView.class, "Party at 8"), "the chat shows Bob's message");
        bubble.performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the message's menu"), d.app.getString(R.string.chat_forward));

        // The forward item only asks for ForwardActivity to start; awaitStarted captures that
        // intent and d.open builds the activity from it, so the extras the chat put in reach the
        // forward screen.
        Intent started = d.awaitStarted(ForwardActivity.class);
        ForwardActivity forward = d.open(ForwardActivity.class, started);
        View picker = forward.getWindow().getDecorView();
        // The tab is found by its visible title, the Contacts string, not by an id.
        find(picker, TextView.class, d.app.getString(R.string.Contacts)).performClick();
        EditText search = await(() -> (EditText) shownWithId(picker, R.id.search_box), "the contacts tab offers a search");
        // The search filters the rows the tab holds when the first letter is typed: the user
        // scrolls down to Cleo first, and back up to the search box.
        View row = search;
        // The search box sits inside the contacts list, so its nearest ListView ancestor is the
        // list itself.
        while (!(row instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView contacts = (ListView) row;
        // Each try jumps to the last row and lets the list lay it out; the lambda returns null
        // until a TextView reading Cleo is in the tree, so await keeps retrying while the contacts
        // load.
        await(() -> {
            contacts.setSelection(contacts.getCount() - 1);
            AppDriver.idle(0);
            return find(picker, TextView.class, "Cleo");
        }, "the contacts tab lists Cleo");
        // Back to the first position so the search box is laid out again before text goes into it.
        contacts.setSelection(0);
        AppDriver.idle(0);
        type(search, "Zed");
        // R.id.text_em showing marks a search that found no one, and Cleo's row must then be gone
        // from the tree.
        await(() -> shownWithId(picker, R.id.text_em), "no contact matches Zed");
        assertNull(find(picker, TextView.class, "Cleo"));
        // Clearing first makes the next search "Cle" alone rather than "ZedCle".
        search.setText("");
        type(search, "Cle");
        TextView cleo = await(() -> find(picker, TextView.class, "Cleo"), "the contacts tab lists Cleo");
        // "Cle" is a prefix of Cleo but not of Bob, so Bob's row must be filtered out while Cleo's
        // stays.
        assertNull("Bob is not listed for Cle", find(picker, TextView.class, "Bob"));
        FriendChat.tapRow(cleo);
        android.support.v7.app.AlertDialog confirm = d.awaitDialog("the app asks to confirm");
        assertEquals("Send to Cleo?", AppDriver.messageOf(confirm));
        AppDriver.tapPositive(confirm);

        // The forwarded copy is a text item sent from the user's own account, so its sender must
        // be the logged-in user, not Bob, while its data must still be Bob's words.
        P2PMessageNotify got = FriendChat.p2pOfType(people.cleoPhone, EChatSubItemType.EChatSubItemType_Text.getValue(), 10000);
        assertNotNull("Cleo's phone gets the message", got);
        assertEquals(LoginedUserManager.getCurrentUser().getUserId(), (long) got.fromuid);
        assertEquals("Party at 8", got.data.utf8());
        assertTrue("the forward screen closes", forward.isFinishing());
    }
}

/*
 * Checks selecting several messages in a friend chat. "More" from a message's menu starts
 * selection with that message. A row tap adds another, and the select bar shows the count.
 * Forwarding both to the third user must deliver the two texts to her phone, in order, and end the
 * selection. A second selection deleted after confirmation must remove both messages and keep the
 * one that was not selected.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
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
 * Several messages at once: from a message's menu the user picks "More", ticks another message,
 * forwards both to Cleo, whose phone gets the two texts; then selects two and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MultiSelectTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // Puts the instrumentation in touch mode for each test before the chat screens are opened.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userForwardsAndDeletesSeveralMessages() throws Exception {
        GroupSteps people = new GroupSteps(d);
        View screen = people.bobChat.openChat("6505550101", "Ada");
        // The third user texts first, so a chat with her exists for the forward screen to list.
        PeerText.send(people.cleoPhone, people.cleo, LoginedUserManager.getCurrentUser().getUserId(), 4800L, "Hi Ada");
        people.bobChat.friendSays("Bring the map", 4801L);
        people.bobChat.friendSays("And a torch", 4802L);
        people.bobChat.friendSays("See you at 8", 4803L);

        TextView first = await(() -> find(screen, TextView.class, "Bring the map"), "the chat shows Bob's messages");
        // Waiting for the last message as well ensures all three rows are shown before the
        // long-press.
        await(() -> find(screen, TextView.class, "See you at 8"), "the chat shows Bob's last message");
        first.performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the message's menu"), d.app.getString(R.string.baba_menu_moreoption));
        TextView count = (TextView) shownWithId(screen, R.id.chatbar_select_text);
        // Entering selection from the menu ticks the long-pressed message, so the count starts at
        // one.
        assertEquals("1 selected", count.getText().toString());
        // The user ticks a second message (a tap on its row); the bar counts two.
        FriendChat.tapRow(find(screen, TextView.class, "And a torch"));
        assertEquals("2 selected", count.getText().toString());
        shownWithId(screen, R.id.chatbar_select_forward).performClick();

        Intent started = d.awaitStarted(ForwardActivity.class);
        ForwardActivity forward = d.open(ForwardActivity.class, started);
        View picker = forward.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(picker, TextView.class, "Cleo"), "the forward screen lists the chat with Cleo"));
        AppDriver.tapPositive(d.awaitDialog("the app asks to confirm"));
        // The texts are awaited in this order, so the first message must arrive before the second.
        for (String text : new String[] {"Bring the map", "And a torch"}) {
            P2PMessageNotify got = await(() -> FriendChat.p2pOfType(people.cleoPhone, EChatSubItemType.EChatSubItemType_Text.getValue(), 50),
                    "Cleo's phone gets " + text);
            assertEquals(text, got.data.utf8());
        }
        assertTrue("the forward screen closes", forward.isFinishing());
        // Hands the finished forward screen's result back to the chat activity that started it,
        // after which the chat must leave selection mode.
        FriendChat.returnResult(forward, people.bobChat.main, started);
        assertNull("the chat leaves the selection", shownWithId(screen, R.id.chat_select_bar));

        // Two messages selected again and deleted.
        find(screen, TextView.class, "See you at 8").performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the message's menu"), d.app.getString(R.string.baba_menu_moreoption));
        FriendChat.tapRow(find(screen, TextView.class, "Bring the map"));
        // Selects "See you at 8" through its menu and "Bring the map" by a row tap, leaving "And a
        // torch" unselected.
        shownWithId(screen, R.id.chatbar_select_delete).performClick();
        AlertDialog confirm = d.awaitDialog("the app asks before deleting");
        assertEquals("Delete the selected messages?", AppDriver.messageOf(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns null while either deleted text is still shown, so the wait ends only when both
        // are gone.
        await(() -> textsOf(screen).contains("See you at 8") || textsOf(screen).contains("Bring the map") ? null : true,
                "the chat no longer shows the two messages");
        assertTrue("the other message stays", textsOf(screen).contains("And a torch"));
        assertNull("the chat leaves the selection", shownWithId(screen, R.id.chat_select_bar));
    }
}

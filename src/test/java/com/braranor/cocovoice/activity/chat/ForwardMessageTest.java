/*
 * Sets up Bob and Cleo through GroupSteps, has Cleo and Bob each send the user a line, then
 * long-presses Bob's bubble and forwards it. The forward screen opens from the intent the app
 * started, the Cleo row is tapped and the confirm dialog accepted. The result is checked on Cleo's
 * phone, which must get the text as a message from the user.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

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
 * Forwarding a message: from the message's menu the user picks "Forward", chooses the chat with
 * another friend on the forward screen, confirms, and that friend gets the text from the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ForwardMessageTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        // Created in setUp and stopped in tearDown, so each test gets its own driver and server.
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userForwardsBobsMessageToCleo() throws Exception {
        // Supplies Bob's chat as well as Cleo and her phone for the forward target.
        GroupSteps people = new GroupSteps(d);
        View screen = people.bobChat.openChat("6505550101", "Ada");
        // Gives the user a chat with Cleo, which the forward screen then lists.
        PeerText.send(people.cleoPhone, people.cleo, LoginedUserManager.getCurrentUser().getUserId(), 4700L, "Hi Ada");
        people.bobChat.friendSays("Party at 8", 4701L);
        // The bubble is the TextView holding Bob's text; the lambda gives null until it is shown.
        TextView bubble = await(() -> find(screen, TextView.class, "Party at 8"), "the chat shows Bob's message");
        // A long press opens the message's menu; idle lets the dialog come up before it is
        // awaited.
        bubble.performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the message's menu"), d.app.getString(R.string.chat_forward));

        Intent started = d.awaitStarted(ForwardActivity.class);
        ForwardActivity forward = d.open(ForwardActivity.class, started);
        View picker = forward.getWindow().getDecorView();
        TextView cleo = await(() -> find(picker, TextView.class, "Cleo"), "the forward screen lists the chat with Cleo");
        FriendChat.tapRow(cleo);
        AlertDialog confirm = d.awaitDialog("the app asks to confirm");
        // The confirmation names the chosen chat.
        assertEquals("Send to Cleo?", AppDriver.messageOf(confirm));
        AppDriver.tapPositive(confirm);

        // Picks the text message among what Cleo's phone receives.
        P2PMessageNotify got = FriendChat.p2pOfType(people.cleoPhone, EChatSubItemType.EChatSubItemType_Text.getValue(), 10000);
        assertNotNull("Cleo's phone gets the message", got);
        // The forwarded message comes from the user, not from Bob.
        assertEquals(LoginedUserManager.getCurrentUser().getUserId(), (long) got.fromuid);
        assertEquals(EChatSubItemType.EChatSubItemType_Text.getValue(), (int) got.type);
        // A text message carries its words as raw UTF-8 in data, with no wrapper.
        assertEquals("Party at 8", got.data.utf8());
        // The forward screen finishes once the send is confirmed.
        assertTrue("the forward screen closes", forward.isFinishing());
    }
}

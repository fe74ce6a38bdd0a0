/*
 * Sends a text, then moves the server's stored time for that message ten minutes into the past.
 * The test then tries to recall it from the long-press menu. It expects a toast naming the
 * 5-minute limit, no cancel notice on Bob's side within the short wait, and the text still in the
 * chat.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The recall limit: a message the server has held longer than its recall window is not taken
 * back; the user is told how old a message may be, the text stays and the friend keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RecallTooLateTest {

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
    public void aMessagePastTheRecallWindowStays() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550162", "Bob");
        View screen = chat.openChatFromChatList("6505550161", "Ada", "Did you send it?");
        // The returned msgid is how the server's stored copy is found in the step below.
        P2PMessageNotify sent = chat.say(screen, "Yes, sent");
        // The server has held the message for ten minutes.
        d.server.getState().findMessage(LoginedUserManager.getCurrentUser().getUserId(), chat.friend.uid, sent.msgid)
                .srvtime -= 10 * 60 * 1000L;

        // Ten minutes is 600000 ms, twice the 300000 ms of the 5-minute limit named in the toast.
        FriendChat.awaitMark(screen, "Yes, sent", R.drawable.icon_sent, "the chat shows the text as sent");
        TextView bubble = find(screen, TextView.class, "Yes, sent");
        bubble.performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the message's menu"), d.app.getString(R.string.baba_common_recall));

        // The latest toast's text is null until a toast shows, so this waits for the first one.
        String refused = await(() -> ShadowToast.getTextOfLatestToast(), "the app says the message is too old");
        // The exact wording is checked, including the 5-minute figure.
        assertEquals("Messages older than 5 minutes cannot be recalled.", refused);
        assertNull("Bob's phone is not told to take it back",
                chat.friendNotice(ESessionType.ESessionType_MSG_CANCEL.getValue(), 1000));
        // The text must still be shown after the refusal.
        assertTrue(textsOf(screen).contains("Yes, sent"));
    }
}

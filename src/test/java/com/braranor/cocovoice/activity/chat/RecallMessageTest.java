/*
 * Sends a text to Bob, waits for its sent icon, and recalls it from the long-press menu. The test
 * then checks two things: that Bob's side gets a cancel notice naming that message's id, and that
 * the user's chat replaces the text with a recall note.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.cancelmsg.proto.CancelMsgNotify;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Recalling a sent message from its long-press menu: the friend's phone is told to take that
 * message back, and the user's chat shows that the message was recalled instead of its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RecallMessageTest {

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
    public void userRecallsASentText() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550152", "Bob");
        View screen = chat.openChatFromChatList("6505550151", "Ada", "Send me the code");
        // The returned notify supplies the msgid that the cancel notice must name.
        P2PMessageNotify sent = chat.say(screen, "1234 oops");

        // The long press happens only after the row shows the sent icon.
        FriendChat.awaitMark(screen, "1234 oops", R.drawable.icon_sent, "the chat shows the text as sent");
        TextView bubble = find(screen, TextView.class, "1234 oops");
        bubble.performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the message's menu"), d.app.getString(R.string.baba_common_recall));

        // friendNotice filters Bob's notices by the cancel session type; its null result is turned
        // into a named failure on the next line.
        MessageNtfPB cancel = chat.friendNotice(ESessionType.ESessionType_MSG_CANCEL.getValue(), 10000);
        assertNotNull("Bob's phone is told to take the message back", cancel);
        // The notice's data is parsed as a CancelMsgNotify; its sent_msgid must equal the id of
        // the sent message.
        assertEquals(sent.msgid, new Wire().parseFrom(cancel.data.toByteArray(), CancelMsgNotify.class).sent_msgid);
        // Both conditions must hold at once: the recall note is there and the original text is
        // gone.
        await(() -> textsOf(screen).contains("You recalled a message")
                && !textsOf(screen).contains("1234 oops") ? true : null, "the chat shows the message as recalled");
    }
}

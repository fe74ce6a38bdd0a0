/*
 * Runs the whole text round trip against one AppDriver. The chat with Bob is opened from the chat
 * list, and a text is typed and sent. The message Bob's phone receives is then checked field by
 * field, and the chat screen and the chat list are polled until each shows the answer.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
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
 * The core of messaging: a friend writes, the user sees the chat in the chat list, opens it,
 * reads the message and answers with a text with an emoji that the friend's phone gets; the chat
 * list then shows the answer as the chat's last message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SendTextMessageTest {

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
    public void userAnswersAFriendFromTheChatList() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        // Ada's uid is read after login so the received message's fromuid can be compared with it.
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        assertTrue("the chat shows Bob's message", textsOf(screen).contains("Hi Ada!"));

        EditText input = (EditText) shownWithId(screen, R.id.textMsgEditText);
        // The text ends in a surrogate pair, one emoji held as two Java chars, so the UTF-8
        // comparison below shows it arrives as a whole character.
        type(input, "Hello Bob \uD83D\uDE00");
        shownWithId(screen, R.id.sendTextBtn).performClick();
        // Runs queued work before the input field is read, so the check sees the field after
        // sending.
        AppDriver.idle(0);
        assertEquals("the field is cleared after sending", "", input.getText().toString());

        // Called once with a large argument rather than inside await; a null result fails the next
        // assertion.
        P2PMessageNotify got = chat.friendGets(10000);
        assertNotNull("Bob's phone gets the message", got);
        assertEquals(ada, (long) got.fromuid);
        assertEquals(EChatSubItemType.EChatSubItemType_Text.getValue(), (int) got.type);
        assertEquals("Hello Bob \uD83D\uDE00", got.data.utf8());
        // The chat screen may update after the send, so its texts are polled instead of read once;
        // the ternary yields null, not false, while the answer is missing.
        await(() -> textsOf(screen).contains("Hello Bob \uD83D\uDE00") ? true : null, "the chat shows the answer");

        View list = chat.backToChatList();
        // Both the answer and Bob's name must appear among the list's texts before the condition
        // holds.
        await(() -> textsOf(list).contains("Hello Bob \uD83D\uDE00") && textsOf(list).contains("Bob") ? true : null,
                "the chat list shows the chat with Bob and the answer as its last message");
    }
}

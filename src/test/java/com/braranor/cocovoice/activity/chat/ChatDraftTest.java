/*
 * Types an answer into a chat opened from the chat list, then goes back without sending it. The
 * draft is checked in three places: the chat list row shows it with a "[Draft] " prefix, the field
 * holds it again once the row is tapped, and the friend's phone gets nothing.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A per-chat draft: the user types an answer, leaves the chat without sending it, sees the chat
 * list mark it as a draft, comes back and finds the text still in the field; nothing reached the
 * friend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ChatDraftTest {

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
    public void anUnsentAnswerStaysAsTheChatsDraft() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550132", "Bob");
        View screen = chat.openChatFromChatList("6505550131", "Ada", "Dinner tonight?");
        // The text is only typed, never sent, and the rest of the test depends on no send
        // happening here.
        type((EditText) shownWithId(screen, R.id.textMsgEditText), "Let me check");

        View list = chat.backToChatList();
        TextView row = await(() -> find(list, TextView.class, "[Draft] Let me check"),
                "the chat list shows the draft as the chat's last line");

        FriendChat.tapRow(row);
        EditText input = await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the chat opens again");
        // The field's content is awaited apart from the field itself, since the text may be
        // restored after the field shows.
        await(() -> "Let me check".equals(input.getText().toString()) ? true : null, "the field holds the draft");
        // friendGets(500) gives null when no message arrived, and the assertion below requires
        // exactly that.
        P2PMessageNotify sent = chat.friendGets(500);
        assertNull("a draft is not sent", sent);
    }
}

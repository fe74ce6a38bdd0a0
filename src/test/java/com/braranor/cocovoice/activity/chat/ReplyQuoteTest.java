/*
 * Bob sends a question with the id 4501, and the user replies to it through the long-press menu's
 * Reply item. The test parses Bob's received message, checking its text and its quote: the sender
 * uid, the quoted message id and the quoted text. The user's chat must show the quoted text in a
 * row that also holds the answer.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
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
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Answering with a quote: the user long-presses the friend's message, picks "Reply", and the
 * answer goes out with the quoted message; the user's chat shows the quote above the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ReplyQuoteTest {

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
    public void userAnswersWithTheFriendsMessageQuoted() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550112", "Bob");
        View screen = chat.openChat("6505550111", "Ada");
        // 4501 is the id that the quote's relate_msg_id must carry back.
        chat.friendSays("Where do we meet?", 4501L);
        TextView question = await(() -> find(screen, TextView.class, "Where do we meet?"), "the chat shows Bob's question");

        question.performLongClick();
        AppDriver.idle(0);
        // Choosing Reply before typing is what ties the answer below to the question.
        FriendChat.tapDialogItem(d.awaitDialog("the message's menu"), d.app.getString(R.string.baba_common_reply));
        type((EditText) shownWithId(screen, R.id.textMsgEditText), "At the station");
        shownWithId(screen, R.id.sendTextBtn).performClick();
        AppDriver.idle(0);

        // friendGets can yield null, so the next line turns that into a named failure.
        P2PMessageNotify got = chat.friendGets(10000);
        assertNotNull("Bob's phone gets the answer", got);
        assertEquals("At the station", got.data.utf8());
        assertNotNull("the answer quotes Bob's message", got.relatemsg);
        // relatemsg is parsed as a RelateMsgPB to read the quoted sender, message id and text.
        RelateMsgPB quote = new Wire().parseFrom(got.relatemsg.toByteArray(), RelateMsgPB.class);
        assertEquals(chat.friend.uid, (long) quote.sender_uid);
        assertEquals(4501L, (long) quote.relate_msg_id);
        assertEquals("Where do we meet?", quote.p2p_txt);

        // Yields the reply description only once it shows the question's text, and null until
        // then.
        TextView quoted = await(() -> {
            TextView desc = (TextView) shownWithId(screen, R.id.reply_item_desc);
            return desc != null && "Where do we meet?".equals(desc.getText().toString()) ? desc : null;
        }, "the chat shows the quote above the answer");
        // Three steps up from the description is taken as the answer's row, so the answer text
        // must be found inside it. A change in the item layout's nesting depth would break this
        // step.
        View answerRow = (View) quoted.getParent().getParent().getParent();
        assertNotNull(find(answerRow, TextView.class, "At the station"));
    }
}

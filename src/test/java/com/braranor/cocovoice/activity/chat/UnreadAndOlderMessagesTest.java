package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.item.TextChatItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A chat with many unread messages opens on the newest with a tip counting the new messages; a
 * tap on the tip takes the user up to the first unread one. Opened again later, the chat holds
 * its newest page only, and scrolling to the top loads the older messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class UnreadAndOlderMessagesTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userJumpsToTheFirstUnreadMessage() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        chat.main = d.activateNewUser("6505550101", "Ada");
        View screen = chat.main.getWindow().getDecorView();
        for (int i = 1; i <= 25; i++) {
            chat.friendSays("Note " + i, 5000L + i);
        }
        await(() -> find(screen, TextView.class, d.app.getString(R.string.tab_chats)), "the main tabs show").performClick();
        AppDriver.idle(100);
        TextView row = await(() -> {
            View list = shownWithId(screen, R.id.scroll_listview);
            TextView last = list == null ? null : find(list, TextView.class, "Note 25");
            return last != null && last.isShown() ? last : null;
        }, "the chat list shows Bob's last note");
        FriendChat.tapRow(row);
        await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the chat with Bob opens");
        assertEquals("the chat holds the unread notes", 25, ChatMediaSteps.listed(screen, TextChatItem.class).size());
        assertTrue("it shows the newest", find(screen, TextView.class, "Note 25").isShown());

        TextView tip = (TextView) await(() -> shownWithId(screen, R.id.chat_unreadtip), "the chat shows the unread tip");
        assertEquals("25 new messages", tip.getText().toString());
        tip.performClick();
        await(() -> {
            TextView first = find(screen, TextView.class, "Note 1");
            return first != null && first.isShown() ? true : null;
        }, "the chat goes up to the first unread note");
        assertTrue("the tip goes", shownWithId(screen, R.id.chat_unreadtip) == null);

        // Later: three more notes; the chat opens on its newest page, and scrolling to the top
        // loads the older ones.
        View list = chat.backToChatList();
        for (int i = 26; i <= 28; i++) {
            chat.friendSays("Note " + i, 5000L + i);
        }
        FriendChat.tapRow(await(() -> {
            TextView last = find(list, TextView.class, "Note 28");
            return last != null && last.isShown() ? last : null;
        }, "the chat list shows Bob's newest note"));
        await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the chat with Bob opens again");
        await(() -> ChatMediaSteps.listed(screen, TextChatItem.class).size() == 20 ? true : null, "the chat holds its newest 20 notes");
        ListView messages = (ListView) shownWithId(screen, R.id.msgListView);
        messages.setSelection(0);
        await(() -> ChatMediaSteps.listed(screen, TextChatItem.class).size() == 28 ? true : null, "the chat loads the older notes");
        messages.setSelection(0);
        AppDriver.idle(100);
        await(() -> {
            TextView first = find(screen, TextView.class, "Note 1");
            return first != null && first.isShown() ? true : null;
        }, "the first note shows at the top");
    }
}

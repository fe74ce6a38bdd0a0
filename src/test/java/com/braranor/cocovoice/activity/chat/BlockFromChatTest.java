/*
 * Runs one scenario end to end against the app and the server state. A chat with Mallory is opened
 * from the chat list, and the chat's block control is tapped and confirmed. The test then checks
 * three places in order: the server's blocked set, the control's new label, and the server log
 * after Mallory writes again.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.tapPositive;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Blocking from the chat: someone who is not in the user's address book writes; the chat offers
 * to block them, the user confirms, the server keeps the block, the bar then offers to unblock,
 * and the blocked sender's next message no longer reaches the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BlockFromChatTest {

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
    public void userBlocksAStrangerWhoWrote() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550142", "Mallory", false);
        View screen = chat.openChatFromChatList("6505550141", "Ada", "Cheap watches!");
        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());

        TextView block = await(() -> (TextView) shownWithId(screen, R.id.chat_block), "the chat offers to block the stranger");
        assertEquals("BLOCK", block.getText().toString());
        block.performClick();
        AlertDialog confirm = d.awaitDialog("the app asks to confirm the block");
        assertEquals("Block this user? They will not be able to reach you.", messageOf(confirm));
        tapPositive(confirm);

        await(() -> ada.blocked.contains(chat.friend.uid) ? true : null, "the server keeps Mallory blocked");
        // The same TextView that was tapped is polled, so this relies on the chat relabelling that
        // view rather than replacing it.
        await(() -> "UNBLOCK".equals(block.getText().toString()) ? true : null,
                "the bar now offers to unblock");

        chat.friendSays("Still there?", 4202L);
        // An absence cannot be awaited, so the app gets a fixed second to handle the message
        // before the log and the screen are checked.
        AppDriver.idle(1000);
        assertTrue(String.join("\n", d.server.getLog()).contains("blocked, not delivered"));
        assertFalse("the blocked sender's message does not show", textsOf(screen).contains("Still there?"));
    }
}

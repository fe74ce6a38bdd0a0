/*
 * Checks a message's long-press menu in a friend chat. Copy must put the text on the clipboard.
 * Delete must show a confirmation and then remove only that message. menuItem long-presses the
 * bubble showing the given text, lets the main looper run so the menu dialog appears, and taps the
 * item whose label is the given string resource.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A message's long-press menu: "Copy" puts its text on the clipboard; "Delete" asks first and
 * then takes the message out of the chat, leaving the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MessageMenuTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * The menu item is found by its label text, so the string resource id selects which entry is
     * tapped.
     */
    private void menuItem(View screen, String text, int item) throws Exception {
        TextView bubble = await(() -> find(screen, TextView.class, text), "the chat shows " + text);
        bubble.performLongClick();
        // idle(0) lets posted work run so the menu dialog exists before awaitDialog looks for it.
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the message's menu"), d.app.getString(item));
    }

    @Test
    public void userCopiesOneMessageAndDeletesAnother() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550122", "Bob");
        View screen = chat.openChat("6505550121", "Ada");
        chat.friendSays("Door code 4821", 4601L);
        chat.friendSays("See you", 4602L);

        menuItem(screen, "Door code 4821", R.string.copy);
        ClipboardManager clipboard = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so only the text placed there by Copy counts.
        assertEquals("Door code 4821", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

        menuItem(screen, "See you", R.string.Delete);
        AlertDialog confirm = d.awaitDialog("the app asks before deleting");
        assertEquals("Delete this message?", AppDriver.messageOf(confirm));
        AppDriver.tapPositive(confirm);
        // The lambda gives null while "See you" is still shown and true once it has gone.
        await(() -> textsOf(screen).contains("See you") ? null : true, "the chat no longer shows the deleted message");
        assertTrue("the other message stays", textsOf(screen).contains("Door code 4821"));
    }
}

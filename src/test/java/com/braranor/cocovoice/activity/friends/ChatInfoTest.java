/*
 * Checks a one-to-one chat's info page from start to finish. FriendChat sets up Bob and opens the
 * chat as Ada, and one message is said so there is something to clear. Tapping the title then
 * opens the info page. The page's rows are checked, its mute switch is touched, and the mute is
 * awaited on the server, in a toast and in the app's store. Clearing is then confirmed, and the
 * first chat screen is polled until the message is gone.
 */
package com.braranor.cocovoice.activity.friends;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * The one-to-one chat's info page, opened from the chat's title: its switch mutes the friend on
 * the server, and clearing the chat, once confirmed, empties it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ChatInfoTest {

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
    public void userMutesAFriendAndClearsTheChat() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");
        chat.say(screen, "See you at the lake");
        // Looked up by the uid of whoever is logged in now, which openChat has made Ada. Its
        // mutedUsers set is polled later.
        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());

        shownWithId(screen, R.id.title_layout).performClick();
        // The title click starts another MainTabActivity. The driver waits for that start and
        // opens it, and its decor view is searched from here on.
        MainTabActivity info = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View infoScreen = info.getWindow().getDecorView();
        SwitchCompat mute = await(() -> (SwitchCompat) shownWithId(infoScreen, R.id.checkbox_mute), "the chat info page shows");
        // textsOf joins a view's texts, each followed by a newline, as the expected "Add
        // members\n" shows. So startsWith checks that Bob is the first text of the name row.
        assertTrue("the name row shows Bob", textsOf(shownWithId(infoScreen, R.id.chatinfo_nameLayout)).startsWith("Bob\n"));
        assertEquals("Add members\n", textsOf(shownWithId(infoScreen, R.id.chatinfo_addMember_layout)));
        // The whole page's texts are taken at once to check that both rows are present anywhere on
        // it.
        String rows = textsOf(infoScreen);
        assertTrue(rows, rows.contains("Clear chat history") && rows.contains("Chat media"));
        assertEquals("Mute notifications", String.valueOf(mute.getText()));
        GroupSteps.touch(mute);
        // The server is checked first: its set must hold Bob's uid before the toast and store
        // checks run.
        await(() -> ada.mutedUsers.contains(chat.friend.uid) ? true : null, "the server keeps Bob muted");
        await(() -> "Muted".equals(ShadowToast.getTextOfLatestToast())
                ? true : null, "the page says Bob is muted");
        // The page's own user fetches may reset the switch from the app's store while the mute is
        // on its way (505 leaves the switch alone), so the app's store is what tells it is kept.
        await(() -> SilentUserHelper.isSilentUser(chat.friend.uid, 0) ? true : null, "the app keeps Bob muted");

        shownWithId(infoScreen, R.id.chatinfo_clear).performClick();
        AlertDialog confirm = d.awaitDialog("the page asks to confirm clearing the chat");
        assertEquals("Clear the chat history?", messageOf(confirm));
        AppDriver.tapPositive(confirm);
        // Read without await, so the toast must already be shown when the positive tap returns.
        assertEquals("Chat cleared", ShadowToast.getTextOfLatestToast());
        // The chat screen from openChat, not the info page, is polled until the message text
        // disappears from it.
        await(() -> textsOf(screen).contains("See you at the lake") ? null : true, "the chat is empty");
    }
}

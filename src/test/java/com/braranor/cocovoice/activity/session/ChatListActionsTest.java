/*
 * Drives the chat list with two incoming chats, then the long-press actions on one of them. Bob's
 * text arrives through FriendChat and Cat's through her own client and PeerText, both sent to Ada,
 * who signs up in the app. The test walks through every tab back to chats, checks that both rows
 * are still there, and checks that a new text from Cat reaches her row. It then mutes Bob's chat
 * and checks the server's muted set, clears its history, checks the sheet now offers to unmute,
 * and deletes the chat after confirming.
 */
package com.braranor.cocovoice.activity.session;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.tapPositive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * The chat list shows two senders' chats, again after the other tabs, where a later text updates
 * its row. Its own actions on a chat (long-press on its row): the user mutes a friend's chat,
 * which the server keeps; clears its history, and the row stays without the last message; sees
 * the sheet offer to unmute it; then deletes the chat after confirming, and its row leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ChatListActionsTest {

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
    public void userMutesThenDeletesAChatFromTheList() throws Exception {
        // Bob is set up before Ada signs up; her main activity is then stored on chat for the
        // steps below.
        FriendChat chat = new FriendChat(d, "6505550112", "Bob");
        chat.main = d.activateNewUser("6505550111", "Ada");
        // Ada's record in the server state, read at the end of the mute step to check what the
        // server keeps.
        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        View screen = chat.main.getWindow().getDecorView();
        // The numbers 4101, 4102 and 4103 differ for each text sent in this test.
        chat.friendSays("Are you there?", 4101L);
        StandinState.User cat = d.server.getState().activate("1", "US", "6505550113", "dev-6505550113");
        cat.name = "Cat";
        StandinClient catPhone = StandinClient.loggedIn(d.server, cat);
        PeerText.send(catPhone, cat, ada.uid, 4102L, "See you at six");
        // The chats tab is picked by its label; idle(100) gives the tab switch time to happen
        // before the list is looked up.
        find(screen, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        AppDriver.idle(100);
        View first = await(() -> shownWithId(screen, R.id.scroll_listview), "the chat list shows");
        // Cat's row is returned only once Bob's row is also there, so one wait covers both chats.
        await(() -> find(first, TextView.class, "Are you there?") != null ? find(first, TextView.class, "See you at six") : null,
                "the chat list shows Bob's and Cat's chats");
        // Back from the other tabs (the pager rebuilds the chats page's view), the list shows both
        // chats, and a later text updates its row.
        for (int tab : new int[]{R.string.Contacts, R.string.main_tab_discover, R.string.main_tab_calls, R.string.tab_chats}) {
            find(screen, TextView.class, d.app.getString(tab)).performClick();
            AppDriver.idle(100);
        }
        View list = await(() -> shownWithId(screen, R.id.scroll_listview), "the chat list shows again");
        TextView row = await(() -> find(list, TextView.class, "Are you there?"), "the chat list shows Bob's chat again");
        await(() -> find(list, TextView.class, "See you at six"), "the chat list shows Cat's chat again");
        // A third text from Cat, sent while the list is already shown, so the wait below checks a
        // live update.
        PeerText.send(catPhone, cat, ada.uid, 4103L, "Make it seven");
        await(() -> find(list, TextView.class, "Make it seven"), "Cat's row shows her new text");
        await(() -> find(list, TextView.class, "Invite friends"), "the chat list ends with its invite row");

        // row is the text of Bob's message; long-pressing it opens the action sheet for his chat.
        FriendChat.longPressRow(row);
        AlertDialog sheet = d.awaitDialog("the chat's actions");
        FriendChat.tapDialogItem(sheet, d.app.getString(R.string.baba_common_mutenotify));
        // The mute is checked first through the latest toast read from Robolectric's ShadowToast,
        // then on the server.
        await(() -> "Muted".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the app says the chat is muted");
        // mutedUsers belongs to the server's record, so this shows the mute reached the server and
        // not only the app.
        assertTrue("the server keeps Bob muted for Ada", ada.mutedUsers.contains(chat.friend.uid));

        // Bob's row is found again by his message before it is cleared.
        FriendChat.longPressRow(find(list, TextView.class, "Are you there?"));
        sheet = d.awaitDialog("the chat's actions to clear it");
        FriendChat.tapDialogItem(sheet, "Clear chat history");
        tapPositive(d.awaitDialog("the app asks to confirm clearing the chat"));
        // The toast is checked straight after the confirm is tapped, with no wait.
        assertEquals("Chat cleared", ShadowToast.getTextOfLatestToast());
        // Once the message is gone the row is found by Bob's name instead, which shows the row
        // itself stays.
        TextView bob = await(() -> find(list, TextView.class, "Are you there?") == null ? find(list, TextView.class, "Bob") : null,
                "Bob's row no longer shows his message");

        FriendChat.longPressRow(bob);
        sheet = d.awaitDialog("the chat's actions again");
        // This sheet is opened on the muted chat, so its text must offer Unmute rather than mute.
        assertTrue("the sheet offers to unmute", messageOf(sheet).contains("Unmute"));
        FriendChat.tapDialogItem(sheet, d.app.getString(R.string.baba_session_deletechat));
        AlertDialog confirm = d.awaitDialog("the app asks to confirm the deletion");
        assertEquals("Delete this chat?", messageOf(confirm));
        tapPositive(confirm);
        // The wait ends only when no text "Bob" is left in the list.
        await(() -> find(list, TextView.class, "Bob") == null ? true : null, "Bob's chat leaves the list");
    }
}

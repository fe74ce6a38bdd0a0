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
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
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
 * The chat list's own actions on a chat (long-press on its row): the user mutes a friend's chat,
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
        FriendChat chat = new FriendChat(d, "6505550112", "Bob");
        chat.main = d.activateNewUser("6505550111", "Ada");
        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        View screen = chat.main.getWindow().getDecorView();
        chat.friendSays("Are you there?", 4101L);
        find(screen, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        AppDriver.idle(100);
        View list = await(() -> shownWithId(screen, R.id.scroll_listview), "the chat list shows");
        TextView row = await(() -> find(list, TextView.class, "Are you there?"), "the chat list shows Bob's chat");
        await(() -> find(list, TextView.class, "Invite friends"), "the chat list ends with its invite row");

        FriendChat.longPressRow(row);
        AlertDialog sheet = d.awaitDialog("the chat's actions");
        FriendChat.tapDialogItem(sheet, d.app.getString(R.string.baba_common_mutenotify));
        await(() -> "Muted".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the app says the chat is muted");
        assertTrue("the server keeps Bob muted for Ada", ada.mutedUsers.contains(chat.friend.uid));

        FriendChat.longPressRow(find(list, TextView.class, "Are you there?"));
        sheet = d.awaitDialog("the chat's actions to clear it");
        FriendChat.tapDialogItem(sheet, "Clear chat history");
        tapPositive(d.awaitDialog("the app asks to confirm clearing the chat"));
        assertEquals("Chat cleared", ShadowToast.getTextOfLatestToast());
        TextView bob = await(() -> find(list, TextView.class, "Are you there?") == null ? find(list, TextView.class, "Bob") : null,
                "Bob's row no longer shows his message");

        FriendChat.longPressRow(bob);
        sheet = d.awaitDialog("the chat's actions again");
        assertTrue("the sheet offers to unmute", messageOf(sheet).contains("Unmute"));
        FriendChat.tapDialogItem(sheet, d.app.getString(R.string.baba_session_deletechat));
        AlertDialog confirm = d.awaitDialog("the app asks to confirm the deletion");
        assertEquals("Delete this chat?", messageOf(confirm));
        tapPositive(confirm);
        await(() -> find(list, TextView.class, "Bob") == null ? true : null, "Bob's chat leaves the list");
    }
}

/*
 * Follows one public account through its chats and its page. Ada follows Daily Recipes from a card
 * Bob shares, and the server then sends her a text from the account. The test finds the public
 * accounts row in the chat list and opens it. It clears the account's chat from the row's menu and
 * checks that the row stays but loses its message and unread count. After a second message it
 * opens the chat and then the account's page. There it mutes the account and turns its messages
 * off, each confirmed by polling Ada's record on the server. It checks that a send is then
 * refused, and clears the history while Ada still follows.
 */
package com.braranor.cocovoice.activity.publicaccount;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;
import standin.server.StandinState;

/**
 * Public accounts jobs 3 and 9: the followed account's messages gather in the chat list's public
 * accounts row, which lists the accounts' chats; the user clears a chat from its row there (the row
 * drops the message and its unread count); from the account's page the user mutes it, turns its
 * messages off and clears its history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ManageAPublicAccountTest {

    /**
     * A fresh driver for each test, built in setUp and stopped in tearDown.
     */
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
    public void userFindsTheAccountsChatsThenMutesAndClearsOne() throws Exception {
        PublicAccountSteps.account(d, 5201L, "Daily Recipes", "A dinner a day");
        FriendChat chat = new FriendChat(d, "6505550162", "Bob");
        View screen = chat.openChatFromChatList("6505550161", "Ada", "Try this one");
        // Shares the account's card in Bob's chat, follows it from its page, and leaves the
        // account's chat open.
        PublicAccountSteps.followFromCard(d, chat, screen, 5201L);
        // Ada's server record, keyed by the logged-in user's id; the waits below read her
        // subscriptions and mutes from it.
        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        View list = chat.backToChatList();
        // officialSends reports whether the server delivered the text; it is true while Ada
        // receives the account's messages and false once they are off.
        assertTrue(d.server.officialSends(5201L, ada.uid, EChatSubItemType.EChatSubItemType_Text.getValue(),
                ByteString.encodeUtf8("Pasta tonight")));
        // Scans every TextView in the chat list for a user_name view whose text is the public
        // accounts string, since other rows hold TextViews too.
        TextView folder = await(() -> {
            List<TextView> names = new ArrayList<TextView>();
            FriendChat.collect(list, TextView.class, names);
            for (TextView name : names) {
                if (name.getId() == R.id.user_name && d.app.getString(R.string.baba_publicaccounts).equals(name.getText().toString())) {
                    return name;
                }
            }
            return null;
        }, "the chat list shows the public accounts row");
        FriendChat.tapRow(folder);
        TextView pasta = await(() -> {
            TextView last = find(screen, TextView.class, "Pasta tonight");
            // Counts the text only while it is shown, so a copy in a hidden screen does not
            // satisfy the wait.
            return last != null && last.isShown() ? last : null;
        }, "the public accounts' chats list the account's chat with its message");
        View row = pasta;
        // Climbs from the message to its list_recent_item_layout row to read that row's unread
        // badge: one message gives "1".
        while (row.getId() != R.id.list_recent_item_layout) {
            row = (View) row.getParent();
        }
        assertEquals("1", ((TextView) row.findViewById(R.id.chats_unread)).getText().toString());

        // From the row's menu the user clears the chat: the row stays, without the message or its count.
        FriendChat.longPressRow(pasta);
        FriendChat.tapDialogItem(d.awaitDialog("the row's actions"), "Clear chat history");
        AppDriver.tapPositive(d.awaitDialog("the app asks to confirm clearing the chat"));
        // Waits for the Daily Recipes row to be shown while no view holds the cleared text; it
        // returns the row so its fields can be read.
        View cleared = await(() -> {
            TextView name = find(screen, TextView.class, "Daily Recipes");
            View r = name == null ? null : (View) name.getParent();
            while (r != null && r.getId() != R.id.list_recent_item_layout) {
                r = (View) r.getParent();
            }
            return r != null && r.isShown() && find(screen, TextView.class, "Pasta tonight") == null ? r : null;
        }, "the account's row no longer shows the message");
        // After the clear, the row's last-message field is empty text and its unread badge is
        // hidden.
        assertEquals("", ((TextView) cleared.findViewById(R.id.last_msg_content)).getText().toString());
        assertFalse("no unread count", cleared.findViewById(R.id.chats_unread).isShown());

        // A message sent after the clear must show in the same row, which proves the chat survived
        // the clear.
        assertTrue(d.server.officialSends(5201L, ada.uid, EChatSubItemType.EChatSubItemType_Text.getValue(),
                ByteString.encodeUtf8("Salad at noon")));
        TextView recipes = await(() -> {
            TextView last = find(screen, TextView.class, "Salad at noon");
            return last != null && last.isShown() ? last : null;
        }, "the account's row shows its new message");
        FriendChat.tapRow(recipes);
        await(() -> {
            // The action bar title comes from a different R class than the app's other ids.
            TextView title = (TextView) shownWithId(screen, com.norlanex.mdt.R.id.action_bar_title);
            return title != null && "Daily Recipes".equals(title.getText().toString()) ? title : null;
        }, "the account's chat opens");
        assertNotNull(find(screen, TextView.class, "Salad at noon"));

        shownWithId(screen, R.id.title_layout).performClick();
        // Tapping the title starts a MainTabActivity that hosts the account's page; from here on,
        // waits search that activity's decor view.
        MainTabActivity main = d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View page = main.getWindow().getDecorView();
        SwitchCompat mute = await(() -> (SwitchCompat) shownWithId(page, R.id.checkbox_mute), "the account's page offers to mute it");
        SwitchCompat receive = (SwitchCompat) shownWithId(page, R.id.public_account_rece_msg);
        assertTrue("the account's messages are on", receive.isChecked());
        GroupSteps.touch(mute);
        // Muting is recorded on the server as the account's id in Ada's mutedUsers.
        await(() -> ada.mutedUsers.contains(5201L) ? true : null, "the server keeps the account muted for Ada");
        GroupSteps.touch(receive);
        // Turning messages off keeps the account in officialSubscriptions but maps it to false,
        // which is why the later containsKey still holds.
        await(() -> Boolean.FALSE.equals(ada.officialSubscriptions.get(5201L)) ? true : null,
                "the server turns the account's messages off for Ada");
        assertFalse(d.server.officialSends(5201L, ada.uid, EChatSubItemType.EChatSubItemType_Text.getValue(),
                ByteString.encodeUtf8("Soup tomorrow")));

        // Taps item 1 of the page's menu, which asks for confirmation before the history is
        // cleared.
        PublicAccountSteps.tapMenu(page, 1);
        AppDriver.tapPositive(d.awaitDialog("the page asks to confirm clearing the history"));
        // The page closes; the account's chat shows again, without its messages.
        await(() -> shownWithId(page, R.id.checkbox_mute) == null ? true : null, "the account's page closes");
        await(() -> find(page, TextView.class, "Salad at noon") == null ? true : null, "the account's messages are cleared");
        assertTrue("Ada still follows the account", ada.officialSubscriptions.containsKey(5201L));
    }
}

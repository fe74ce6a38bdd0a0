/*
 * Checks blocking and unblocking from the blocked list in the privacy settings. Ada first sends
 * Bob a text so the contact picker offers him. The test then goes from the drawer to the account
 * page, then privacy, then the blocked list, which starts empty. The toolbar's first menu item
 * starts the picker for a result; Bob is tapped, the picker's result is handed back to the list,
 * and Bob must appear in the blocked set of Ada's server record. Tapping his row and confirming
 * must take him out of that set, empty the list and clear the app's own blocked check.
 */
package com.braranor.cocovoice.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.setting.SettingPrivacyActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.contacts.SelectContacts2Activity;
import com.braranor.cocovoice.activity.social.friendcircle.MomentsSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandinState;

/**
 * The blocked list (privacy settings): the user picks Bob, whom he chats with, to block; Bob is listed and the server blocks him; tapping his row and confirming unblocks him,
 * and the list is empty again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BlockListTest {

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
    public void userBlocksAndUnblocksFromTheBlockedList() throws Exception {
        // the picker offers the users the user chats with
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        StandinState.User bob = chat.friend;
        // Ada signs up with the number and name given here; the returned view is searched for the
        // account page's rows below.
        View tabs = chat.openChat("6505550101", "Ada");
        chat.say(tabs, "Hi Bob");
        MainTabActivity main = chat.main;
        // Ada's server record; its blocked set is what the block and unblock waits check.
        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());

        // The test goes back to the chat list before the drawer is opened.
        chat.backToChatList();
        MainDrawer.openSetting(main, R.id.row_account);
        await(() -> shownWithId(tabs, R.id.row_privacy), "the account page shows").performClick();
        // Each screen is opened from the intent the driver saw started, so it gets the extras the
        // app passed.
        SettingPrivacyActivity privacy = d.open(SettingPrivacyActivity.class, d.awaitStarted(SettingPrivacyActivity.class));
        privacy.findViewById(R.id.row_blocked_contacts).performClick();
        BlockListActivity blocked = d.open(BlockListActivity.class, d.awaitStarted(BlockListActivity.class));
        View list = blocked.getWindow().getDecorView();
        await(() -> shownWithId(list, R.id.empty_block), "the blocked list is empty");

        // the action bar's "Block user" item picks whom to block
        Menu menu = find(list, Toolbar.class).getMenu();
        // The item's title is checked before it is fired, so a change in menu order fails here
        // instead of running another action.
        assertEquals("Block user", String.valueOf(menu.getItem(0).getTitle()));
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // The list starts the picker for a result; its intent opens the picker, and the request is
        // kept so the pick can be returned to this request.
        ShadowActivity.IntentForResult asked = MomentsSteps.startedForResult(blocked, SelectContacts2Activity.class);
        SelectContacts2Activity picker = d.open(SelectContacts2Activity.class, asked.intent);
        View pick = picker.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(pick, TextView.class, "Bob"), "the picker offers Bob"));
        // The picker, the list and the kept request go to MomentsSteps.hand, which carries the
        // pick back to the list.
        MomentsSteps.hand(picker, blocked, asked);
        // The block is checked on the server state, not in the app, before the list is expected to
        // show Bob.
        await(() -> ada.blocked.contains(bob.uid) ? true : null, "the server blocks Bob");
        FriendChat.tapRow(await(() -> find(list, TextView.class, "Bob"), "the blocked list shows Bob"));

        AlertDialog confirm = d.awaitDialog("the list asks to confirm the unblock");
        assertEquals("Unblock this user?", messageOf(confirm));
        AppDriver.tapPositive(confirm);
        // The true and null are swapped from the block check, so this waits for Bob to leave the
        // set.
        await(() -> ada.blocked.contains(bob.uid) ? null : true, "the server lets Bob through again");
        await(() -> shownWithId(list, R.id.empty_block), "the blocked list is empty again");
        assertNull(find(list, TextView.class, "Bob"));
        // Besides the server and the list, the app's own BlockListHelper must no longer report Bob
        // as blocked.
        assertFalse(BlockListHelper.isBlocked(bob.uid));
    }
}

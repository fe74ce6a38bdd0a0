/*
 * Creates a call-log entry by placing a call to a friend and hanging up, then blocks that friend
 * from the row's long-press menu and unblocks him from its tap menu. Server state is what the test
 * checks against: blocked reads the user's blocked set under the state lock, and waiting scans the
 * shown dialogs for a loading spinner, so the test moves on only after the app has finished its
 * block request.
 */
package com.braranor.cocovoice.activity.calls;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.tapPositive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.AudioActivity;
import com.braranor.cocovoice.activity.chat.BaseCallActivity;
import com.braranor.cocovoice.activity.chat.CallSteps;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.server.StandinState;

/**
 * Blocking a caller from the call log: the user blocks the friend from the row's menu after
 * confirming, the server keeps the block, and the row then offers only to unblock; unblocking
 * lifts the block on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BlockCallerTest {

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
    public void userBlocksAndUnblocksAFriendFromTheCallLog() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");
        BaseCallActivity call = CallSteps.placeCall(d, chat.main, 0);
        // Each nextCallItem takes the friend's next call message, first the ring and then the
        // hang-up, so the hang-up has gone out before the log is opened.
        CallSteps.nextCallItem(chat.friendPhone);
        call.findViewById(R.id.btn_outcall_hangup).performClick();
        CallSteps.nextCallItem(chat.friendPhone);
        // AppDriver.idle(3000) gives the ended call time to settle before the calls tab is opened.
        AppDriver.idle(3000);
        CallSteps.openCallsTab(chat);
        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());

        // callRow from CallHistoryTest returns the text view that shows the name, scrolling the
        // list if needed, or null while no such row exists.
        CallSteps.longPressRow(await(() -> CallHistoryTest.callRow(screen, "Bob"), "the calls tab lists Bob"));
        CallSteps.tapItem(d.awaitDialog("the row's menu"), d.app.getString(R.string.baba_ios_blockuser));
        AlertDialog confirm = d.awaitDialog("the app asks to confirm the block");
        assertEquals("Block this user? They will not be able to reach you.", AppDriver.messageOf(confirm));
        tapPositive(confirm);
        await(() -> blocked(ada, chat.friend.uid) ? Boolean.TRUE : null, "the server keeps the block");
        // The spinner is checked only after the server holds the block, so the app is not caught
        // between sending the request and handling its answer.
        await(() -> waiting() ? null : Boolean.TRUE, "the please-wait spinner closes once the app has the block");

        FriendChat.tapRow(await(() -> CallHistoryTest.callRow(screen, "Bob"), "the calls tab still lists Bob"));
        AlertDialog menu = d.awaitDialog("the row of a blocked friend offers to unblock");
        // Once the friend is blocked, the tap menu holds only the unblock item instead of the ways
        // to call him.
        assertEquals("a blocked friend is not called", 1, CallSteps.itemsOf(menu).size());
        CallSteps.tapItem(menu, d.app.getString(R.string.unblock_user));
        await(() -> blocked(ada, chat.friend.uid) ? null : Boolean.TRUE, "the server lifts the block");
        assertTrue(!blocked(ada, chat.friend.uid));
    }

    /**
     * True while any LoadingDialog is still showing; the list of shown dialogs is copied first so
     * that dialogs opening or closing during the scan cannot upset the loop.
     */
    private static boolean waiting() {
        for (Dialog shown : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
            if (shown instanceof LoadingDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the user's blocked set under the same lock that guards the rest of the server state.
     */
    private boolean blocked(StandinState.User user, long other) {
        synchronized (d.server.getState()) {
            return user.blocked.contains(other);
        }
    }
}

/*
 * Runs one long scenario over the call log with three users: the signed-in user, a friend set up
 * by FriendChat, and a third user activated and logged in directly on the server, with an address
 * book holding both. Calls are driven from both ends through CallSteps, and each stage waits on
 * the screen or on the call messages that a friend's client receives before the next begins.
 * callRow finds a call-log row by name, scrolling to it if needed, and is also used by
 * BlockCallerTest; callsListed counts the entries in the call detail.
 */
package com.braranor.cocovoice.activity.calls;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.tapPositive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.calls.calldetail.item.CallDetailItem;
import com.braranor.cocovoice.activity.calls.item.CallLogListItemData;
import com.braranor.cocovoice.activity.chat.AudioActivity;
import com.braranor.cocovoice.activity.chat.BaseCallActivity;
import com.braranor.cocovoice.activity.chat.CallSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandinState;

/**
 * The call log: after a call to a friend, the calls tab lists it; the user calls back from the
 * row, opens the call detail, which lists both calls, and removes the friend from the call log.
 * Later calls from two friends, one taken and one missed while the user is on another tab, both
 * show when the user comes back to the calls tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class CallHistoryTest {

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
    public void userSeesTheCallInTheLogCallsBackAndRemovesIt() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        // The third user is made straight on the server and gets her own logged-in client, so she
        // can call the user without going through the app.
        StandinState.User cat = d.server.getState().activate("1", "US", "6505550103", "dev-6505550103");
        cat.name = "Cat";
        StandinClient catPhone = StandinClient.loggedIn(d.server, cat);
        AddressBook.install("Bob", "6505550102", "Cat", "6505550103");
        View screen = chat.openChat("6505550101", "Ada");
        BaseCallActivity call = CallSteps.placeCall(d, chat.main, 0);
        // The first call's room id is kept to prove that the call-back is a new call; the
        // following nextCallItem takes the hang-up.
        int firstRoom = CallSteps.nextCallItem(chat.friendPhone).room_id;
        call.findViewById(R.id.btn_outcall_hangup).performClick();
        CallSteps.nextCallItem(chat.friendPhone);
        AppDriver.idle(3000);

        CallSteps.openCallsTab(chat);
        View row = await(() -> callRow(screen, "Bob"), "the calls tab lists the call to Bob");
        // With a call listed the tab shows no notice of an empty list (its own or another tab's).
        View callsTab = row;
        // The climb goes from the row to its ListView and then one level further, so the notice
        // checks cover the list's container and not only the list.
        while (!(callsTab instanceof ListView)) {
            callsTab = (View) callsTab.getParent();
        }
        callsTab = (View) callsTab.getParent();
        for (String notice : new String[] {"No calls yet", "No contacts yet. Invite your friends to join.", "No favorites yet"}) {
            TextView shown = find(callsTab, TextView.class, notice);
            assertTrue(notice, shown == null || !shown.isShown());
        }
        assertTrue(AppDriver.shownWithId(callsTab, R.id.tell_friends) == null);

        // Calling back from the row.
        FriendChat.tapRow(row);
        AlertDialog menu = d.awaitDialog("the row offers the ways to call Bob");
        // The voice call item is picked by its string; the friend's phone must then receive an
        // Issued item whose room id differs from the first call's.
        CallSteps.tapItem(menu, d.app.getString(R.string.send_voicecall_title));
        AudioActivity again = d.open(AudioActivity.class, d.awaitStarted(AudioActivity.class));
        IMChatRTCItemPB ring = CallSteps.nextCallItem(chat.friendPhone);
        assertEquals(EVoipActionType.EVoipActionType_Issued.getValue(), (int) ring.action_type);
        assertTrue("a new call", ring.room_id != firstRoom);
        again.findViewById(R.id.btn_outcall_hangup).performClick();
        CallSteps.nextCallItem(chat.friendPhone);
        AppDriver.idle(3000);

        // The call detail lists both calls to Bob.
        View arrow = await(() -> callRow(screen, "Bob"), "the calls tab still lists Bob");
        // The climb stops at the view that is, or contains, the row's right-hand arrow; that arrow
        // opens the call detail instead of the row's menu.
        while (arrow.getId() != R.id.item_calllog_right && arrow.findViewById(R.id.item_calllog_right) == null) {
            arrow = (View) arrow.getParent();
        }
        arrow.findViewById(R.id.item_calllog_right).performClick();
        // The detail opens in a new MainTabActivity built from the started intent, so its list is
        // read from that activity's window and not the first one.
        MainTabActivity detailHost = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View detail = detailHost.getWindow().getDecorView();
        ListView calls = await(() -> (ListView) AppDriver.shownWithId(detail, R.id.call_detail_list), "the call detail shows");
        assertEquals("Bob", ((TextView) AppDriver.shownWithId(detail, R.id.contact_name)).getText().toString());
        // Two CallDetailItem entries are expected, the first call and the call-back.
        await(() -> callsListed(calls) == 2 ? true : null, "the call detail lists the two calls");
        assertTrue(AppDriver.textsOf(calls).contains("Voice call"));

        // Removing Bob from the call log.
        View bobRow = await(() -> callRow(screen, "Bob"), "the calls tab still lists Bob");
        CallSteps.longPressRow(bobRow);
        CallSteps.tapItem(d.awaitDialog("the row's menu"), d.app.getString(R.string.baba_calls_rmvfromcllog));
        AlertDialog confirm = d.awaitDialog("the app asks to confirm the removal");
        assertEquals("Delete this call log?", AppDriver.messageOf(confirm));
        tapPositive(confirm);
        // callRow returns null once no row of the log shows Bob.
        await(() -> callRow(screen, "Bob") == null ? Boolean.TRUE : null, "Bob leaves the call log");

        // Away from the calls tab, the user takes a call from Cat, then misses one from Bob: back on
        // the calls tab, both are listed.
        await(() -> find(screen, TextView.class, d.app.getString(R.string.tab_chats)), "the main tabs show").performClick();
        AppDriver.idle(100);
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // friendCalls returns the ring item, and the closing item below is built from it so that
        // it refers to the same call.
        IMChatRTCItemPB catRings = CallSteps.friendCalls(catPhone, cat, ada, 0);
        AudioActivity fromCat = d.open(AudioActivity.class, d.awaitStarted(AudioActivity.class));
        fromCat.findViewById(R.id.btn_accept).performClick();
        CallSteps.friendAnswers(catPhone, cat, ada, CallSteps.nextOffer(catPhone));
        TextView status = (TextView) fromCat.findViewById(R.id.call_status_text);
        // The status text turning into two digits, a colon and two digits, as in 00:05, shows that
        // the call is connected.
        await(() -> status.getText().toString().matches("\\d\\d:\\d\\d") ? true : null, "the call with Cat runs");
        CallSteps.friendSendsCallItem(catPhone, cat, ada, new IMChatRTCItemPB.Builder(catRings)
                .action_type(EVoipActionType.EVoipActionType_Close.getValue()).caller(true).build());
        await(() -> fromCat.isFinishing() ? true : null, "the call screen closes when Cat hangs up");
        // Bob's call is never answered: he sends Cancel as the caller, which closes the call
        // screen and leaves a missed call in the log.
        IMChatRTCItemPB bobRings = CallSteps.friendCalls(chat.friendPhone, chat.friend, ada, 0);
        AudioActivity fromBob = d.open(AudioActivity.class, d.awaitStarted(AudioActivity.class));
        CallSteps.friendSendsCallItem(chat.friendPhone, chat.friend, ada, new IMChatRTCItemPB.Builder(bobRings)
                .action_type(EVoipActionType.EVoipActionType_Cancel.getValue()).caller(true).build());
        await(() -> fromBob.isFinishing() ? true : null, "the call screen closes when Bob gives up");
        await(() -> find(screen, TextView.class, d.app.getString(R.string.main_tab_calls)), "the main tabs show").performClick();
        await(() -> callRow(screen, "Cat"), "the calls tab lists the call from Cat");
        await(() -> callRow(screen, "Bob"), "the calls tab lists the call from Bob");
    }

    /** How many calls the call detail's list holds. */
    private static int callsListed(ListView calls) {
        int n = 0;
        // The adapter may hold entries of other types, so only CallDetailItem entries are counted;
        // a list with none gives 0.
        for (int i = 0; i < calls.getAdapter().getCount(); i++) {
            if (calls.getAdapter().getItem(i) instanceof CallDetailItem) {
                n++;
            }
        }
        return n;
    }

    /** The row of the calls list that shows the name, or null; the list is scrolled through. */
    static View callRow(View screen, String name) {
        // Every ListView under the given view is searched, and only positions whose item is a
        // CallLogListItemData are treated as calls.
        List<ListView> lists = new ArrayList<ListView>();
        FriendChat.collect(screen, ListView.class, lists);
        for (ListView list : lists) {
            for (int position = 0; position < list.getCount(); position++) {
                if (list.getItemAtPosition(position) instanceof CallLogListItemData) {
                    // A position outside the visible range has no child view, so the list is
                    // scrolled with setSelection and AppDriver.idle(0) runs before the children
                    // are read; for example, with positions 0 to 5 visible and position 8 wanted,
                    // if 8 becomes the first visible then getChildAt(8 - 8) reads it.
                    if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
                        list.setSelection(position);
                        AppDriver.idle(0);
                    }
                    View row = list.getChildAt(position - list.getFirstVisiblePosition());
                    // row is still null when the scroll did not bring the position into view; such
                    // a position is then passed over.
                    TextView shown = row == null ? null : find(row, TextView.class, name);
                    if (shown != null) {
                        // The text view with the name is returned, not the row, so callers climb
                        // its parents to reach the row's buttons.
                        return shown;
                    }
                }
            }
        }
        return null;
    }
}

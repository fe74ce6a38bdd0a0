/*
 * Checks the global search's call history when the server has video calls off. The test turns
 * video off on the server before Ada and Bob exist. Ada places a voice call to Bob and hangs up,
 * and the test waits for each call event to reach Bob's phone. It then searches "bob" and taps the
 * call-log row in the results. The dialog that opens must offer exactly voice call and
 * walkie-talkie.
 */
package com.braranor.cocovoice.activity.search.tabs;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.calllog.CallLogListItem;
import com.braranor.cocovoice.activity.chat.AudioActivity;
import com.braranor.cocovoice.activity.chat.CallSteps;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The global search's call history: the server has video calls off; the user calls a friend (by
 * voice, the only kind) and searches the friend's name; the call history lists the call, and its
 * row offers the kinds of call there are, without video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SearchCallHistoryTest {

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
    public void theCallHistoryResultOffersNoVideoWhenVideoCallsAreOff() throws Exception {
        // Set on the server before either user is made, so the app starts with video already off.
        d.server.getState().videoCallsEnabled = false;
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");
        CallSteps.tapAction(screen, d.app.getString(R.string.chats_call));
        AudioActivity call = d.open(AudioActivity.class, d.awaitStarted(AudioActivity.class));
        CallSteps.allowPermissions(d, call, "the call screen explains why it needs the microphone");
        // Bob's phone must first receive the call as issued; after the hang-up, the next call item
        // of any kind is awaited.
        CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Issued.getValue());
        call.findViewById(R.id.btn_outcall_hangup).performClick();
        CallSteps.nextCallItem(chat.friendPhone);
        // Gives the app three seconds after the hang-up before leaving the chat.
        AppDriver.idle(3000);
        chat.backToChatList();

        SearchContactsTest.withDescription(screen, d.app.getString(R.string.Search)).performClick();
        AppDriver.idle(0);
        SearchView field = await(() -> SearchContactsTest.shown(screen), "the search page shows its search field");
        // Fills the query without submitting it; the results update as the text changes.
        field.setQuery("bob", false);
        ListView results = await(() -> (ListView) shownWithId(screen, R.id.search_date), "the search page lists results");
        await(() -> SearchContactsTest.row(results, "Call history"), "the results list the call history");
        FriendChat.tapRow(await(() -> callLogRow(results), "the call history lists the call to Bob"));
        AlertDialog choice = d.awaitDialog("the call's row offers the kinds of call");
        // The whole list is compared in order, so any video entry, or a change of order, fails the
        // test.
        assertEquals(Arrays.asList("Voice call", "Walkie-talkie"), CallSteps.itemsOf(choice));
    }

    /** The call history's row in the results, scrolled into view, or null. */
    static View callLogRow(ListView list) {
        // Returns the first CallLogListItem in the adapter, or null so that await retries.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof CallLogListItem) {
                list.setSelection(i);
                AppDriver.idle(0);
                // A ListView holds child views only for visible rows, so the adapter position is
                // turned into a child index: position 5 with the first visible at 3 gives child 2,
                // once setSelection has scrolled it into view.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }
}

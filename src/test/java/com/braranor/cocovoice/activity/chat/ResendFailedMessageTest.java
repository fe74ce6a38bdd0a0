package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A message sent while the phone has no network: the chat marks it as not sent; the user taps the
 * mark, first cancels, then, the network back, confirms, and Bob's phone gets the message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ResendFailedMessageTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The not-sent mark of the row that shows the text, or null when it does not show. */
    private static View failedMark(View screen, String text) {
        TextView bubble = find(screen, TextView.class, text);
        View row = bubble;
        while (row != null && row.findViewById(R.id.iten_sent_status) == null) {
            row = (View) row.getParent();
        }
        View mark = row == null ? null : row.findViewById(R.id.iten_sent_status);
        return mark != null && mark.isShown() ? mark : null;
    }

    @Test
    public void userResendsAMessageThatFailed() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");
        ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        // The phone loses its network; the text stays unsent.
        shadowOf(cm).setActiveNetworkInfo(null);
        EditText input = (EditText) shownWithId(screen, R.id.textMsgEditText);
        AppDriver.type(input, "Running late");
        shownWithId(screen, R.id.sendTextBtn).performClick();
        View mark = await(() -> failedMark(screen, "Running late"), "the chat marks the text as not sent");
        assertNull("Bob's phone gets nothing", chat.friendGets(1000));

        // The user taps the mark and cancels: nothing is sent.
        mark.performClick();
        AlertDialog ask = d.awaitDialog("the app offers to send it again");
        assertEquals("Not delivered. Resend?", AppDriver.messageOf(ask));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(0);
        assertNotNull("the text is still marked", failedMark(screen, "Running late"));

        // The network is back; the user sends it again.
        shadowOf(cm).setActiveNetworkInfo(network);
        failedMark(screen, "Running late").performClick();
        AppDriver.tapPositive(d.awaitDialog("the app offers to send it again"));
        P2PMessageNotify got = await(() -> chat.friendGets(50), "Bob's phone gets the text");
        assertEquals("Running late", got.data.utf8());
        await(() -> failedMark(screen, "Running late") == null ? true : null, "the mark goes");
    }
}

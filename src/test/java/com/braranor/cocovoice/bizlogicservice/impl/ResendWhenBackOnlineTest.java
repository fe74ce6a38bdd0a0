package com.braranor.cocovoice.bizlogicservice.impl;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.idle;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A message caught by a break in the connection waits in the chat as unsent, and the app sends it
 * by itself once the connection comes back: the friend gets it and the chat shows it as sent. So
 * does a text sent while the phone has no network, once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ResendWhenBackOnlineTest {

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
    public void aMessageCaughtByABreakGoesOutWhenTheConnectionComesBack() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550262", "Bob");
        View screen = chat.openChat("6505550261", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();

        // The phone loses its network just as the message leaves, for longer than the app waits
        // for the server's answer (10 s).
        int httpPort = d.server.getHttpPort();
        int tcpPort = d.server.getTcpPort();
        d.server.stop();
        EditText input = (EditText) shownWithId(screen, R.id.textMsgEditText);
        type(input, "Are you there?");
        shownWithId(screen, R.id.sendTextBtn).performClick();
        network(false);
        // The app waits 10 s for the answer, then keeps the message to send again 5 s later.
        long back = System.currentTimeMillis() + 11000;
        while (System.currentTimeMillis() < back) {
            idle(0);
            Thread.sleep(200);
        }
        awaitMark(screen, "Are you there?", R.drawable.icon_sending_session, "the message waits as unsent");

        d.server.start(httpPort, tcpPort);
        chat.friendPhone.net.logout();
        StandinClient bob = StandinClient.loggedIn(d.server, chat.friend);
        network(true);
        P2PMessageNotify got = null;
        long end = System.currentTimeMillis() + 60000;
        while (got == null && System.currentTimeMillis() < end) {
            idle(200);
            got = FriendChat.p2pOfType(bob, EChatSubItemType.EChatSubItemType_Text.getValue(), 300);
        }
        assertNotNull("Bob gets the message once the connection is back", got);
        assertEquals(ada, (long) got.fromuid);
        assertEquals("Are you there?", got.data.utf8());
        awaitMark(screen, "Are you there?", R.drawable.icon_sent, "the message shows as sent");

        // A text sent while the phone has no network waits as not sent, and goes out by itself
        // once the network is back.
        network(false);
        d.server.setReachable(ada, false);
        type(input, "On my way");
        shownWithId(screen, R.id.sendTextBtn).performClick();
        await(() -> {
            View row = find(screen, TextView.class, "On my way");
            while (row != null && row.findViewById(R.id.iten_sent_status) == null) {
                row = (View) row.getParent();
            }
            View mark = row == null ? null : row.findViewById(R.id.iten_sent_status);
            return mark != null && mark.isShown() ? true : null;
        }, "the chat marks the text as not sent");
        // The app tries again every 5 s while the network is off.
        back = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < back) {
            idle(0);
            Thread.sleep(200);
        }
        assertNull("Bob gets nothing while the phone is offline",
                FriendChat.p2pOfType(bob, EChatSubItemType.EChatSubItemType_Text.getValue(), 10));
        d.server.setReachable(ada, true);
        network(true);
        got = null;
        end = System.currentTimeMillis() + 60000;
        while (got == null && System.currentTimeMillis() < end) {
            idle(200);
            got = FriendChat.p2pOfType(bob, EChatSubItemType.EChatSubItemType_Text.getValue(), 300);
        }
        assertNotNull("Bob gets the text once the network is back", got);
        assertEquals("On my way", got.data.utf8());
        awaitMark(screen, "On my way", R.drawable.icon_sent, "the text shows as sent");
    }

    /** The phone's network goes off or comes back, and the system tells the apps. */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        d.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void awaitMark(View screen, String text, int icon, String what) throws Exception {
        await(() -> {
            TextView bubble = find(screen, TextView.class, text);
            View row = bubble == null ? null : (View) bubble.getParent().getParent().getParent();
            ImageView mark = row == null ? null : (ImageView) row.findViewById(R.id.stamp_status);
            return mark != null && mark.isShown() && mark.getDrawable() != null
                    && shadowOf(mark.getDrawable()).getCreatedFromResId() == icon ? true : null;
        }, what);
    }
}

/*
 * Opens a chat between two users, cuts the phone's network and the server's reach to it, lets the
 * friend write, then restores both and waits for the message and a read receipt. The phone side is
 * faked through the shadow ConnectivityManager plus a connectivity broadcast. The server side is
 * cut separately with setReachable, so both halves are switched together in each direction.
 */
package com.braranor.cocovoice.utils;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Notifications job 6: the phone loses its network while the user is in a chat, and the friend
 * writes meanwhile; when the network comes back the app connects again by itself, the friend's
 * message shows in the open chat and the friend learns it was read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ReconnectAfterNetworkTest {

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
    public void theConnectionComesBackWithTheNetwork() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550197", "Bob");
        View screen = chat.openChat("6505550196", "Ada");
        long me = LoginedUserManager.getCurrentUser().getUserId();

        network(false);
        d.server.setReachable(me, false);
        // Once reach is cut, the server holds no session for the user.
        assertNull("the server lost the phone", d.server.getState().session(me));
        chat.friendSays("Still there?", System.currentTimeMillis());
        // Waits for the server log to show a login from this user refused as out of reach, which
        // proves the app kept trying while it was offline.
        await(() -> d.server.getLog().stream().anyMatch(l -> l.contains("login uid " + me) && l.contains("out of reach")) ? true : null,
                "the app tries to connect while the network is off");

        network(true);
        d.server.setReachable(me, true);
        ListView messages = (ListView) shownWithId(screen, R.id.msgListView);
        await(() -> {
            // A ListView only builds views for visible rows and the new message lands at the end,
            // so each try first scrolls to the last row.
            messages.setSelection(messages.getCount() - 1);
            return AppDriver.find(messages, TextView.class, "Still there?");
        }, "the chat shows Bob's message once the app is connected again");
        // The message alone could be shown from a cache; a live session on the server confirms the
        // reconnect.
        assertNotNull("the phone is connected again", d.server.getState().session(me));
        assertNotNull("Bob learns that Ada read it",
                FriendChat.p2pOfType(chat.friendPhone, EChatSubItemType.EChatSubItemType_READ.getValue(), 30000));
    }

    /** The phone's network goes off or comes back; the system tells the apps. */
    private void network(boolean on) {
        // The active network is set to a connected Wi-Fi one or to none, then the connectivity
        // broadcast is sent so receivers react as they would to a real change.
        ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        d.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle(0);
    }
}

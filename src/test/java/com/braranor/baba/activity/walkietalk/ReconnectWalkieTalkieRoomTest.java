package com.braranor.baba.activity.walkietalk;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A walkie-talkie room across a network loss: the user in a room with a friend loses the
 * network; the room says it is connecting. When the network comes back the app enters the room on
 * the server again by itself and the user may hold to talk again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = {ShadowBibiCodec.class, ShadowTalkieWalkieNs.class})
public class ReconnectWalkieTalkieRoomTest {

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
    public void theRoomIsEnteredAgainWhenTheNetworkComesBack() throws Exception {
        WalkieSteps s = new WalkieSteps(d);
        WalkieTalkieActivity screen = s.inRoom();
        TextView status = (TextView) screen.findViewById(R.id.wt_status);
        String holdToTalk = "Hold to talk";
        await(() -> holdToTalk.equals(status.getText().toString()) ? true : null, "the room offers to hold to talk");
        String entered = "walkie-talkie room " + s.room.roomid + ": uid " + s.ada + " action 1";
        assertEquals("the user entered the room once", 1, enters(entered));

        network(false);
        d.server.setReachable(s.ada, false);
        await(() -> "Connecting…".equals(status.getText().toString()) ? true : null,
                "the room says it is connecting");

        d.server.setReachable(s.ada, true);
        network(true);
        atPhonePace(() -> enters(entered) == 2 && s.inRoomOnServer(s.ada), "the app enters the room on the server again");
        atPhonePace(() -> holdToTalk.equals(status.getText().toString()), "the room offers to hold to talk again");
    }

    /**
     * Waits with the phone's clock at about the real pace (AppDriver.await runs it faster), so the
     * room's 90 s loss limit does not run out while the server's answers are on their way.
     */
    private static void atPhonePace(java.util.concurrent.Callable<Boolean> condition, String what) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            AppDriver.idle(20);
            Thread.sleep(20);
        }
    }

    private long enters(String line) {
        return d.server.getLog().stream().filter(l -> l.contains(line)).count();
    }

    /** The phone's network goes off or comes back; the system tells the apps. */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        d.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle(0);
    }
}

package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;

import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.PeerConnection;

/**
 * The network quality of a call: in a call with a friend the network loses almost a third of the
 * sound; the call screen rates the network poor and the app says the network is unstable. When the
 * network delivers everything again, the call screen rates it excellent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class CallQualityTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        PeerConnection.packetsReceived = 0;
        PeerConnection.packetsLost = 0;
        d.stop();
    }

    @Test
    public void theCallScreenRatesTheNetwork() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        chat.openChat("6505550101", "Ada");
        BaseCallActivity[] screens = new BaseCallActivity[1];
        CallSteps.callRuns(chat, 0, screens);
        TextView quality = (TextView) screens[0].findViewById(R.id.network_quality_value);

        PeerConnection.packetsLost = 300;
        PeerConnection.packetsReceived = 700;
        await(() -> "Poor".equals(quality.getText().toString()) ? true : null,
                "the call screen rates the network poor");
        await(() -> ShadowToast.showedToast("The network is unstable.") ? true : null,
                "the app says the network is unstable");

        PeerConnection.packetsReceived = 1700;
        await(() -> "Excellent".equals(quality.getText().toString()) ? true : null,
                "the call screen rates the network excellent");
    }
}

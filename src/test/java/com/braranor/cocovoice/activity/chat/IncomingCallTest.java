package com.braranor.cocovoice.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.utils.VoipManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Incoming voice calls: a friend's phone calls the user as its app does (a room from the server,
 * the call item sent to the user); the user's app shows the incoming call screen with the
 * caller's name, the user declines, and the caller's phone hears that the call was rejected. The
 * friend calls again, the user takes the call, it runs, and it ends when the friend hangs up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class IncomingCallTest {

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
    public void userDeclinesAFriendsCallThenTakesTheNext() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        AddressBook.install("Bob", "6505550102");
        View contacts = d.activateNewUser("6505550101", "Ada").getWindow().getDecorView();
        AppDriver.await(() -> AppDriver.find(contacts, TextView.class, "Bob"), "the contacts tab lists Bob");
        long ada = LoginedUserManager.getCurrentUser().getUserId();

        IMChatRTCItemPB ring = CallSteps.friendCalls(bobPhone, bob, ada, 0);

        AudioActivity call = d.open(AudioActivity.class, d.awaitStarted(AudioActivity.class));
        CallSteps.allowPermissions(d, call, "the call screen explains why it needs the microphone");
        assertEquals("Bob", ((TextView) call.findViewById(R.id.name_text)).getText().toString());
        assertTrue("the screen offers to accept", call.findViewById(R.id.btn_accept).isShown());
        assertFalse("a ringing call offers no hang-up", call.findViewById(R.id.btn_outcall_hangup).isShown());

        call.findViewById(R.id.btn_incomecall_hangup).performClick();
        IMChatRTCItemPB rejected = CallSteps.nextCallItem(bobPhone, EVoipActionType.EVoipActionType_Reject.getValue());
        assertEquals(ring.room_id, rejected.room_id);
        AppDriver.await(() -> {
            synchronized (d.server.getState()) {
                return d.server.getState().callRooms.get(ring.room_id).closed ? Boolean.TRUE : null;
            }
        }, "the server closes the room");

        // Bob calls again and the user takes the call: the app's call engine sends its offer,
        // Bob's answers, and the call time runs until Bob hangs up.
        AppDriver.idle(3000);
        IMChatRTCItemPB again = CallSteps.friendCalls(bobPhone, bob, ada, 0);
        AudioActivity second = d.open(AudioActivity.class, d.awaitStarted(AudioActivity.class));
        second.findViewById(R.id.btn_accept).performClick();
        IMChatRTCItemPB offer = CallSteps.nextOffer(bobPhone);
        assertEquals(again.room_id, offer.room_id);
        CallSteps.friendAnswers(bobPhone, bob, ada, offer);
        TextView status = (TextView) second.findViewById(R.id.call_status_text);
        AppDriver.await(() -> status.getText().toString().matches("\\d\\d:\\d\\d") ? true : null, "the call time runs");
        assertTrue("the call runs", VoipManager.getInstance().isCallEstablished());
        assertFalse("a running call offers no accept", second.findViewById(R.id.btn_accept).isShown());
        View speaker = second.findViewById(R.id.btn_speaker);
        assertTrue("the speaker can be turned on once the call runs", speaker.isEnabled());
        boolean speakerBefore = VoipManager.getInstance().isSpeakerphoneOn();
        speaker.performClick();
        assertEquals("the speaker switches", !speakerBefore, VoipManager.getInstance().isSpeakerphoneOn());

        CallSteps.friendSendsCallItem(bobPhone, bob, ada, new IMChatRTCItemPB.Builder(again)
                .action_type(EVoipActionType.EVoipActionType_Close.getValue()).caller(true).build());
        AppDriver.await(() -> second.isFinishing() ? true : null, "the call screen closes when Bob hangs up");
    }
}

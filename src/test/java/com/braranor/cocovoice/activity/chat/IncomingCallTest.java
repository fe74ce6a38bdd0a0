package com.braranor.cocovoice.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.GetVoipCallResponse;
import com.selvevik.javaserver.imchatserver.proto.GetVoipChatRoomRequest;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okio.ByteString;
import standin.server.StandinState;
import zus.im.tcplogin.proto.MobRequestBase;

/**
 * An incoming voice call: a friend's phone calls the user as its app does (a room from the
 * server, the call item sent to the user); the user's app shows the incoming call screen with
 * the caller's name, the user declines, and the caller's phone hears that the call was rejected.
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
    public void userDeclinesAFriendsCall() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        AddressBook.install("Bob", "6505550102");
        d.activateNewUser("6505550101", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();

        GetVoipCallResponse room = bobPhone.call("msgproxy.getVoipCall", new GetVoipChatRoomRequest.Builder()
                .uid(bob.uid).to_uid(ada).rtc_type(0).build(), GetVoipCallResponse.class);
        assertEquals("the server makes the room", 0, (int) room.webrtcRsp.ret);
        IMChatRTCItemPB ring = room.webrtcRsp.receiver;
        SendP2PMessageResponse sent = bobPhone.call("msgproxy.SendP2P", new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(bob.uid).touid(ada).msgid(System.currentTimeMillis()).fromnickname(bob.name)
                .type(EChatSubItemType.EChatSubItemType_RTC.getValue())
                .data(ByteString.of(ring.toByteArray())).build(), SendP2PMessageResponse.class);
        assertEquals(0, (int) sent.ret);

        AudioActivity call = d.open(AudioActivity.class, d.awaitStarted(AudioActivity.class));
        CallSteps.allowPermissions(d, call, "the call screen explains why it needs the microphone");
        assertEquals("Bob", ((TextView) call.findViewById(R.id.name_text)).getText().toString());
        assertTrue("the screen offers to accept", call.findViewById(R.id.btn_accept).isShown());

        call.findViewById(R.id.btn_incomecall_hangup).performClick();
        IMChatRTCItemPB rejected = CallSteps.nextCallItem(bobPhone, EVoipActionType.EVoipActionType_Reject.getValue());
        assertEquals(ring.room_id, rejected.room_id);
        AppDriver.await(() -> {
            synchronized (d.server.getState()) {
                return d.server.getState().callRooms.get(ring.room_id).closed ? Boolean.TRUE : null;
            }
        }, "the server closes the room");
    }
}

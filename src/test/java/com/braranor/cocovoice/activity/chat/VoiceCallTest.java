/*
 * Drives an outgoing voice call from Ada's chat to Bob, with one AppDriver per test that is made
 * fresh in setUp and stopped in tearDown. CallSteps places the call from the chat screen, and
 * Bob's logged-in phone receives first a ring item and then a cancel item. The test checks each
 * item against the server's room for that call and against the call screen's views, then hangs up
 * and waits for the room and the screen to close.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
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
 * A voice call from a chat: the user taps the chat's call button, picks a voice call, the call
 * screen asks the server for a room and the friend's phone rings; the user hangs up before the
 * friend answers, and the friend's phone hears that the call was cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class VoiceCallTest {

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
    public void userCallsAFriendFromTheChat() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");

        // The call screen returned here is the one whose views are checked below and whose hang-up
        // button is clicked later.
        BaseCallActivity call = CallSteps.placeCall(d, chat.main, 0);

        // The ring's room_id is the key of the server's room, and the cancel item must carry the
        // same id.
        IMChatRTCItemPB ring = CallSteps.nextCallItem(chat.friendPhone);
        assertEquals(EVoipActionType.EVoipActionType_Issued.getValue(), (int) ring.action_type);
        assertEquals("a voice call", 0, (int) ring.rtc_type);
        // The await below polls the closed flag on this same room object, read once here from the
        // server state.
        StandinState.CallRoom room = d.server.getState().callRooms.get(ring.room_id);
        assertEquals("the room is Ada's call to Bob", chat.friend.uid, room.callee);
        assertEquals("Bob", ((TextView) call.findViewById(R.id.name_text)).getText().toString());
        assertEquals("Calling…", ((TextView) call.findViewById(R.id.call_status_text)).getText().toString());
        assertFalse("an outgoing call offers no accept", call.findViewById(R.id.btn_accept).isShown());
        assertTrue("the user can hang up", call.findViewById(R.id.btn_outcall_hangup).isShown());

        // The user hangs up while the status still reads Calling, before Bob answers, so the next
        // call item Bob's phone gets must be a cancel for the same room.
        call.findViewById(R.id.btn_outcall_hangup).performClick();
        IMChatRTCItemPB cancel = CallSteps.nextCallItem(chat.friendPhone);
        assertEquals("the friend's phone stops ringing", EVoipActionType.EVoipActionType_Cancel.getValue(), (int) cancel.action_type);
        assertEquals(ring.room_id, cancel.room_id);
        // await keeps polling until the lambda gives a non-null value; here that is the room
        // itself, once its closed flag is set.
        await(() -> room.closed ? room : null, "the server closes the room");
        // The app gets idle time (3000 passed to idle) so that the call screen can finish before
        // isFinishing is read.
        AppDriver.idle(3000);
        assertTrue("the call screen closes", call.isFinishing());
    }
}

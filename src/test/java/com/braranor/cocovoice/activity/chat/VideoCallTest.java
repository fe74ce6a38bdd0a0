package com.braranor.cocovoice.activity.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;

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

/**
 * A video call from a chat: the user picks a video call, the video call screen opens and the
 * friend's phone rings for a video call; the user hangs up and the ringing stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class VideoCallTest {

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
    public void userVideoCallsAFriendFromTheChat() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");

        BaseCallActivity call = CallSteps.placeCall(d, chat.main, 1);
        IMChatRTCItemPB ring = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Issued.getValue());
        assertEquals("a video call", 1, (int) ring.rtc_type);
        assertEquals(1, d.server.getState().callRooms.get(ring.room_id).rtcType);

        call.findViewById(R.id.btn_outcall_hangup).performClick();
        IMChatRTCItemPB cancel = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Cancel.getValue());
        assertEquals(ring.room_id, cancel.room_id);
    }
}

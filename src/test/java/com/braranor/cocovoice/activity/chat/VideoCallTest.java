package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.utils.VoipManager;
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
 * friend's phone rings for a video call; the friend takes it, the user switches the call to voice
 * and the friend's phone hears of it; the user hangs up.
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

        // Bob takes the call; the user switches it to voice, and Bob's phone hears of it.
        CallSteps.friendAccepts(chat.friendPhone, chat.friend, LoginedUserManager.getCurrentUser().getUserId(), ring);
        TextView status = (TextView) call.findViewById(R.id.call_status_text);
        await(() -> status.getText().toString().matches("\\d\\d:\\d\\d") ? true : null, "the call time runs");
        View toVoice = call.findViewById(R.id.switch_voice);
        assertTrue("the call can go to voice once it runs", toVoice.isEnabled());
        toVoice.performClick();
        IMChatRTCItemPB voice = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_SwitchToVoice.getValue());
        assertEquals(ring.room_id, voice.room_id);
        assertEquals("the call goes on as a voice call", 0, VoipManager.getInstance().callType);

        call.findViewById(R.id.btn_outcall_hangup).performClick();
        IMChatRTCItemPB closed = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Close.getValue());
        assertEquals(ring.room_id, closed.room_id);
    }
}

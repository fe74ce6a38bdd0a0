package com.braranor.cocovoice.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.utils.VoipManager;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * A video call from a chat: the user picks a video call, the video call screen opens and the
 * friend's phone rings for a video call; the friend takes it. The call films with the front
 * camera and the user switches to the back one; the user switches the call to voice, the friend's
 * phone hears of it, and hears the call closed when the user hangs up.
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
        // The phone has a back camera (0) and a front one (1).
        ShadowCamera.clearCameraInfo();
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        chat.openChat("6505550101", "Ada");

        // Bob's phone rings for a video call and Bob takes it; the user switches it to voice, and
        // Bob's phone hears of it.
        BaseCallActivity[] screens = new BaseCallActivity[1];
        IMChatRTCItemPB ring = CallSteps.callRuns(chat, 1, screens);
        BaseCallActivity call = screens[0];
        assertTrue("the video call screen", call instanceof VideoActivity);
        assertEquals("a video call", 1, (int) ring.rtc_type);
        assertEquals(1, d.server.getState().callRooms.get(ring.room_id).rtcType);
        assertFalse("a running call offers no accept", call.findViewById(R.id.btn_accept).isShown());
        assertEquals("the call films with the front camera", Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        call.findViewById(R.id.btn_switch_camera).performClick();
        assertEquals("the call switches to the back camera", Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());

        View toVoice = call.findViewById(R.id.switch_voice);
        assertTrue("the call can go to voice once it runs", toVoice.isEnabled());
        toVoice.performClick();
        IMChatRTCItemPB voice = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_SwitchToVoice.getValue());
        assertEquals(ring.room_id, voice.room_id);
        assertEquals("the call goes on as a voice call", 0, VoipManager.getInstance().callType);
        call.findViewById(R.id.btn_outcall_hangup).performClick();
        IMChatRTCItemPB closed = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Close.getValue());
        assertEquals(ring.room_id, closed.room_id);

        // Back in the chat, the call's row reads a video call and its duration.
        View screen = chat.main.getWindow().getDecorView();
        TextView duration = AppDriver.await(() -> (TextView) AppDriver.shownWithId(screen, R.id.voip_duration), "the chat shows the call");
        assertTrue(duration.getText().toString(), duration.getText().toString().matches("Duration \\d\\d:\\d\\d"));
        ImageView kind = (ImageView) ((View) duration.getParent()).findViewById(R.id.icon_voip);
        assertEquals("the row's mark reads Video call", R.drawable.icon_chatting_videocall,
                Shadows.shadowOf(kind.getDrawable()).getCreatedFromResId());
        AppDriver.idle(3000);
        String rows = AppDriver.textsOf(screen);
        assertEquals("the call leaves one row, no missed call: " + rows, 1, rows.split("Duration|Missed", -1).length - 1);
    }
}

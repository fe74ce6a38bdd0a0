package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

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
 * A call that the phone interrupts: while the user talks to a friend on the loudspeaker, a headset
 * is plugged in and the sound leaves the loudspeaker; then a phone (GSM) call rings and the app
 * ends the call, which the friend's phone hears.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class InterruptedCallTest {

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
    public void aHeadsetAndAPhoneCallInterruptTheCall() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        chat.openChat("6505550101", "Ada");
        BaseCallActivity[] screens = new BaseCallActivity[1];
        IMChatRTCItemPB ring = CallSteps.callRuns(chat, 0, screens);
        BaseCallActivity call = screens[0];
        AudioManager audio = (AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE);
        if (!audio.isSpeakerphoneOn()) {
            call.findViewById(R.id.btn_speaker).performClick();
        }
        assertTrue(audio.isSpeakerphoneOn());

        // The phone's headset jack reports a headset.
        audio.setWiredHeadsetOn(true);
        d.app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        await(() -> audio.isSpeakerphoneOn() ? null : true, "the sound leaves the loudspeaker");
        assertEquals("the speaker button shows it off", Boolean.FALSE, call.findViewById(R.id.btn_speaker).getTag());

        // The phone rings with a GSM call.
        TelephonyManager phone = (TelephonyManager) d.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        d.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        IMChatRTCItemPB closed = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Close.getValue());
        assertEquals(ring.room_id, closed.room_id);
        await(() -> call.isFinishing() ? true : null, "the call screen closes");
    }
}

package com.braranor.baba.activity.walkietalk;

import static com.braranor.baba.AppDriver.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.walkietalkie.proto.GetSpeakTokenRequest;
import com.selvevik.javaserver.walkietalkie.proto.GetSpeakTokenResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Holding to talk in a walkie-talkie room: while the user holds the talk button the server gives
 * the user the speak token; letting go gives it back. When the friend talks the room shows who
 * speaks; the speaker button moves the sound to the loudspeaker and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = {ShadowBibiCodec.class, ShadowTalkieWalkieNs.class})
public class HoldToTalkTest {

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
    public void userHoldsTheTalkButtonToSpeak() throws Exception {
        WalkieSteps s = new WalkieSteps(d);
        WalkieTalkieActivity screen = s.inRoom();
        assertFalse("no one speaks: no ring pulses", screen.findViewById(R.id.speaking_circle_avatar_0).isShown());
        View talk = screen.findViewById(R.id.btn_talk);
        // The first press asks for the microphone: the room explains why, the user goes on and
        // allows it when the system asks.
        press(talk);
        AppDriver.tapPositive(d.awaitDialog("the room explains it needs the microphone"));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(d.app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            AppDriver.idle(0);
        }

        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        await(() -> s.room.speaker == s.ada ? true : null, "the server gives the user the speak token");
        AppDriver.idle(1000);
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> s.room.speaker == 0 ? true : null, "letting go gives the token back");

        // Bob talks: the room shows who speaks.
        GetSpeakTokenResponse bobs = s.bobPhone.call("walkietalkie.getSpeakToken", new GetSpeakTokenRequest.Builder()
                .uid(s.bob.uid).roomid(s.room.roomid).action(1).build(), GetSpeakTokenResponse.class);
        assertEquals(Long.valueOf(s.bob.uid), bobs.speakUid);
        TextView status = (TextView) screen.findViewById(R.id.wt_status);
        String bobSpeaks = "Bob is speaking";
        await(() -> bobSpeaks.equals(status.getText().toString()) ? true : null, "the room shows that Bob speaks");

        // The speaker button moves the sound to the loudspeaker and back.
        AudioManager audio = (AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE);
        boolean before = audio.isSpeakerphoneOn();
        View speaker = screen.findViewById(R.id.btn_speaker);
        speaker.performClick();
        assertEquals(!before, audio.isSpeakerphoneOn());
        assertEquals(!before, speaker.isSelected());
        speaker.performClick();
        assertEquals(before, audio.isSpeakerphoneOn());
    }

    private static void press(View talk) {
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.idle(0);
    }
}

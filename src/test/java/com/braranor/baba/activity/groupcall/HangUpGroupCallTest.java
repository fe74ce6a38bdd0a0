package com.braranor.baba.activity.groupcall;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.SelectGroupMembersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Receiving a group call: a friend starts a call with the user and another friend; the user's
 * phone rings on the group call screen and the user accepts. In the call the user mutes the
 * microphone, turns the speaker off, turns the camera on and adds a friend to the call, then
 * hangs up; the user is out of the call on the server while the friend who called stays in it.
 * (Real bitmaps, so that a control's drawn look can be read.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HangUpGroupCallTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** How strongly the control is drawn: the sum of its pixels' alpha. */
    private static long drawn(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        long sum = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                sum += Color.alpha(b.getPixel(x, y));
            }
        }
        return sum;
    }

    @Test
    public void userMutesAndHangsUp() throws Exception {
        GroupCallSteps s = new GroupCallSteps(d);
        s.ringing();
        assertEquals("the user's phone rings", Integer.valueOf(2), s.stateOnServer());
        View hide = shownWithId(s.screen, R.id.img_groupcall_hide);
        View add = shownWithId(s.screen, R.id.img_groupcall_add_mumber);
        assertTrue("while it rings, Hide and Add are off", !hide.isEnabled() && !add.isEnabled());
        long hideOff = drawn(hide);
        long addOff = drawn(add);
        s.accept();
        assertTrue("in the call, Hide and Add work", hide.isEnabled() && add.isEnabled());
        assertTrue("Hide is drawn fainter while it is off", hideOff > 0 && hideOff < drawn(hide));
        assertTrue("Add is drawn fainter while it is off", addOff > 0 && addOff < drawn(add));
        assertNull("the call taken offers no accept", shownWithId(s.screen, R.id.img_groupcall_accept));
        CompoundButton mute = (CompoundButton) shownWithId(s.screen, R.id.checkbox_groupcall_mute_audio);
        mute.performClick();
        AppDriver.idle(0);
        assertTrue("the microphone is muted", mute.isChecked());
        CompoundButton speaker = (CompoundButton) shownWithId(s.screen, R.id.checkbox_groupcall_speaker);
        assertTrue("a group call starts on the speaker", speaker.isChecked());
        speaker.performClick();
        AppDriver.idle(0);
        AudioManager audio = (AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue("the call leaves the speaker", !speaker.isChecked() && !audio.isSpeakerphoneOn());

        CompoundButton camera = (CompoundButton) shownWithId(s.screen, R.id.checkbox_groupcall_mute_video);
        assertTrue("a group call starts with the camera off", !camera.isChecked());
        camera.performClick();
        AppDriver.idle(0);
        await(() -> {
            synchronized (d.server.getState()) {
                return s.group.callVideoOn.contains(s.ada) ? true : null;
            }
        }, "the server hears the user's camera is on");

        // Adding Dan to the running call: he is asked to join.
        shownWithId(s.screen, R.id.img_groupcall_add_mumber).performClick();
        SelectGroupMembersActivity picker = d.open(SelectGroupMembersActivity.class,
                d.awaitStarted(SelectGroupMembersActivity.class));
        View pickerScreen = picker.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(pickerScreen, TextView.class, "Dan"), "the picker lists Dan"));
        picker.findViewById(R.id.action_bar_right_function_button).performClick();
        await(() -> {
            synchronized (d.server.getState()) {
                return Integer.valueOf(2).equals(s.group.callMembers.get(s.dan.uid)) ? true : null;
            }
        }, "Dan's phone rings for the call");

        shownWithId(s.screen, R.id.img_groupcall_hangup).performClick();
        await(() -> Integer.valueOf(0).equals(s.stateOnServer()) ? true : null, "the user is out of the call");
        synchronized (d.server.getState()) {
            assertEquals("Bob stays in the call", Integer.valueOf(1), s.group.callMembers.get(s.bob.uid));
        }
    }
}

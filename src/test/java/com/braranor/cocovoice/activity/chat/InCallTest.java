/*
 * Runs a full voice call from a friend chat. CallSteps.callRuns brings the call to the running
 * state, returns the ringing call item and leaves the call screen in the first slot of an array.
 * The test mutes the microphone, switches the speaker and hides the screen. It then checks the
 * notice and the chat's bar back to the call, and taps the bar to reopen the call screen. Hanging
 * up there must send a Close item for the same room to the friend's phone and leave exactly one
 * call row in the chat.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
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
import org.robolectric.annotation.Config;

/**
 * In a call: the user calls a friend from the chat and the friend takes it; the call time runs.
 * The user mutes the microphone and turns the speaker on, then puts the call screen away: the chat
 * shows the bar that returns to the call, with its time, as does a notice; a tap on the bar brings
 * the call screen back. The user hangs up and the friend's phone hears the call closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class InCallTest {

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
    public void userTalksPutsTheCallAwayAndComesBack() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");
        // One-slot array used as an out value: the test reads the call screen from its first slot
        // once callRuns returns.
        BaseCallActivity[] screens = new BaseCallActivity[1];
        // The ringing item is kept for its room_id, which the close item at the end must match.
        IMChatRTCItemPB ring = CallSteps.callRuns(chat, 0, screens);
        BaseCallActivity call = screens[0];

        assertFalse("a running call offers no accept", call.findViewById(R.id.btn_accept).isShown());
        View mute = call.findViewById(R.id.btn_mute);
        assertTrue("the microphone can be muted once the call runs", mute.isEnabled());
        mute.performClick();
        assertFalse("the microphone is off", VoipManager.getInstance().micOn);
        AudioManager audio = (AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE);
        // The speaker state is read first because only the switch is asserted, not a fixed
        // starting value.
        boolean speakerBefore = audio.isSpeakerphoneOn();
        call.findViewById(R.id.btn_speaker).performClick();
        assertEquals("the speaker switches", !speakerBefore, audio.isSpeakerphoneOn());

        call.findViewById(R.id.btn_hide).performClick();
        assertTrue("the call screen goes away", call.isFinishing());
        NotificationManager notices = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification running = shadowOf(notices).getNotification(1028);
        assertTrue("a notice leads back to the call", String.valueOf(running.tickerText)
                .startsWith("Tap to return to the call"));
        assertEquals("SOMA_Running", running.getChannelId());
        View bar = await(() -> shownWithId(screen, R.id.chattip_callitem), "the chat shows the bar back to the call");
        TextView time = (TextView) shownWithId(screen, R.id.chattip_call_time);
        // Matches two-digit minutes and seconds such as "00:07"; the lambda returns null until the
        // timer text has that form.
        await(() -> time.getText().toString().matches("\\d\\d:\\d\\d") ? true : null, "the bar shows the call time");
        bar.performClick();
        BaseCallActivity back = d.open(AudioActivity.class, d.awaitStarted(AudioActivity.class));
        assertEquals("Bob", ((TextView) back.findViewById(R.id.name_text)).getText().toString());

        back.findViewById(R.id.btn_outcall_hangup).performClick();
        // Waits for the friend's phone to receive a call item with the Close action; the room_id
        // check proves it closes this call, not another.
        IMChatRTCItemPB closed = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Close.getValue());
        assertEquals(ring.room_id, closed.room_id);
        await(() -> shownWithId(screen, R.id.voip_duration), "the chat shows the call");
        AppDriver.idle(3000);
        String rows = AppDriver.textsOf(screen);
        // split with limit -1 keeps trailing empty strings, so the part count minus one equals the
        // number of matches. For example, one "Duration" row gives two parts, hence 1, while an
        // added "Missed" row gives three parts, hence 2, and the assertion fails.
        assertEquals("the call leaves one row, no missed call: " + rows, 1, rows.split("Duration|Missed", -1).length - 1);
    }
}

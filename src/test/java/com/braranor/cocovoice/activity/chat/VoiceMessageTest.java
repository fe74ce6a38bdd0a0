package com.braranor.cocovoice.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.item.ChatVoiceItem;
import com.braranor.cocovoice.utils.SoundPlayManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatAudioItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;

/**
 * Voice messages: a tap on the voice button is too short, and a popup says so; the user holds
 * the voice button, speaks for a second and a half and lets go;
 * the app encodes the recording as AMR, uploads it and sends it, and Bob's phone gets a voice
 * message whose file it downloads. Bob answers by voice: the chat downloads the answer, the user
 * plays it by the speaker, then lifts the phone to the ear and it goes on by the earpiece.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class VoiceMessageTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ChatMediaSteps.microphone();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The not-yet-played mark beside the newest voice message. */
    private static View unplayedMark(View screen) throws Exception {
        View bubble = ChatMediaSteps.awaitNewest(screen, ChatVoiceItem.class, 2, "the chat shows Bob's answer");
        View row = bubble;
        while (row.findViewById(R.id.unreadTip) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.unreadTip);
    }

    @Test
    public void userSendsAVoiceMessageAndListensToBobsAnswer() throws Exception {
        // The phone's SD card is in, with room to spare; it has a proximity sensor.
        DeviceMedia.install();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        SensorManager sensors = (SensorManager) d.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        shadowOf(d.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");

        // A tap on the voice button is too short for a message: a popup over it says so.
        View voice = AppDriver.shownWithId(screen, R.id.chat_voice_btn);
        voice.dispatchTouchEvent(ChatMediaSteps.touch(MotionEvent.ACTION_DOWN));
        AppDriver.idle(100);
        voice.dispatchTouchEvent(ChatMediaSteps.touch(MotionEvent.ACTION_UP));
        PopupWindow tooShort = AppDriver.await(() -> {
            PopupWindow shown = shadowOf(d.app).getLatestPopupWindow();
            return shown != null && shown.isShowing() ? shown : null;
        }, "the chat says the recording is too short");
        assertEquals("The recording is too short.",
                String.valueOf(AppDriver.find(tooShort.getContentView(), TextView.class).getText()));
        AppDriver.await(() -> tooShort.isShowing() ? null : true, "the popup goes");

        // The user holds the voice button for a second and a half; the screen counts the time.
        voice.dispatchTouchEvent(ChatMediaSteps.touch(MotionEvent.ACTION_DOWN));
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            AppDriver.idle(100);
            Thread.sleep(50);
        }
        assertEquals("0:01", String.valueOf(((TextView) AppDriver.shownWithId(screen, R.id.voice_note_info)).getText()));
        voice.dispatchTouchEvent(ChatMediaSteps.touch(MotionEvent.ACTION_UP));

        P2PMessageNotify got = AppDriver.await(() -> chat.friendGets(50), "Bob's phone gets the voice message");
        assertEquals(EChatSubItemType.EChatSubItemType_Audio.getValue(), (int) got.type);
        IMChatAudioItemPB sent = new Wire().parseFrom(got.data.toByteArray(), IMChatAudioItemPB.class);
        assertTrue("a second or more, held a second and a half: " + sent.playduration, sent.playduration >= 1000 && sent.playduration < 3000);
        byte[] file = ChatMediaSteps.decrypt(ChatMediaSteps.download(sent.cryptfileurl), sent.fileaes256key, sent.filesize);
        assertEquals("an AMR file", "#!AMR\n", new String(file, 0, 6, "US-ASCII"));
        assertTrue("of a second or more in frames of 20 ms: " + file.length, file.length >= 6 + 50 * 32 && (file.length - 6) % 32 == 0);

        // Bob answers with a voice message of 3 s; the user plays it, first by the speaker, then
        // at the ear.
        ByteArrayOutputStream amr = new ByteArrayOutputStream();
        amr.write("#!AMR\n".getBytes("US-ASCII"));
        amr.write(new byte[150 * 32]);
        String url = PeerText.upload(d.server, chat.friend, "audio", amr.toByteArray());
        ChatMediaSteps.friendSends(chat, EChatSubItemType.EChatSubItemType_Audio.getValue(), new IMChatAudioItemPB.Builder()
                .fileurl(url).filesize((long) amr.size()).playduration(3000).build(), 4201L);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        View answer = AppDriver.await(() -> {
            View bubble = ChatMediaSteps.awaitNewest(screen, ChatVoiceItem.class, 2, "the chat shows Bob's answer");
            return bubble.findViewById(R.id.voiceLenText).isShown() ? bubble : null;
        }, "the chat has downloaded Bob's answer");
        assertEquals("3s", String.valueOf(((TextView) answer.findViewById(R.id.voiceLenText)).getText()));
        assertTrue("the answer shows as not played yet", unplayedMark(screen).isShown());
        answer.performClick();
        SoundPlayManager sound = SoundPlayManager.getInstance();
        AppDriver.await(() -> shadowOf(sound.getM_mediaPlayer()).getState() == ShadowMediaPlayer.State.STARTED ? true : null,
                "Bob's answer plays");
        assertEquals("by the speaker", AudioManager.STREAM_MUSIC, shadowOf(sound.getM_mediaPlayer()).getTheAudioStreamType());
        AppDriver.await(() -> unplayedMark(screen).isShown() ? null : true, "the answer no longer shows as not played");

        // The user lifts the phone to the ear: the answer goes on by the earpiece.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        AudioManager audio = (AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE);
        AppDriver.await(() -> shadowOf(sound.getM_mediaPlayer()).getState() == ShadowMediaPlayer.State.STARTED
                && shadowOf(sound.getM_mediaPlayer()).getTheAudioStreamType() == AudioManager.STREAM_VOICE_CALL ? true : null,
                "Bob's answer goes on by the earpiece");
        assertTrue("the speaker is off", !audio.isSpeakerphoneOn());
    }
}

/*
 * Records a ten-second video in a chat, trims it in the editor by dragging the cut bar's right
 * handle to the middle, sends it, and checks what the friend's client receives. Both the message
 * fields and the MP4 file itself are checked. The length the editor shows comes from media info
 * registered for the intent's video_path before the editor opens. Drag positions are worked out in
 * dp from the view's width, so they follow the screen density.
 */
package com.braranor.baba.activity.videoeditor;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MediaHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
import com.braranor.cocovoice.uiwidget.video.CutVideoSelectorView;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatShortVideoItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Media jobs 2 and 3: in a chat the user records a video with the phone's camera; the editor
 * shows it, she trims its end off and sends it; the friend gets the shorter video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RecordAndTrimVideoTest {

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
    public void userRecordsTrimsAndSendsAVideo() throws Exception {
        MediaSteps.creativeCameraOff(d);
        DeviceMedia.install();
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");

        // The camera app records ten seconds.
        MediaSteps.recordVideoInChat(d, chat, screen, 10);

        // The intent is caught before the editor opens, so that the player's media info can be
        // keyed by its video_path first.
        Intent editorIntent = d.awaitStarted(VideoEditorActivity.class);
        // The phone's player knows the video's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(editorIntent.getStringExtra("video_path")),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoEditorActivity editor = d.open(VideoEditorActivity.class, editorIntent);
        TextView duration = (TextView) editor.findViewById(R.id.edited_video_duration);
        assertEquals("00:10", duration.getText().toString());
        // The right handle is dragged to the middle of the bar.
        CutVideoSelectorView cut = (CutVideoSelectorView) editor.findViewById(R.id.cutvideoselectorview);
        // The bar is the view's width less 30 dp, and the drag starts 15 dp inside it. At density
        // 1 and a 330 px view, bar is 300, so the finger moves from 315 to 165.
        int bar = cut.getWidth() - dp(30);
        drag(cut, bar + dp(15), bar / 2 + dp(15));
        // Halving the bar halves the 10-second clip, which gives 00:05.
        assertEquals("00:05", duration.getText().toString());
        editor.findViewById(R.id.video_send).performClick();
        // Sending closes the editor at once, and the upload is then observed only through the
        // friend's client.
        assertTrue(editor.isFinishing());

        P2PMessageNotify got = await(() -> chat.friendPhone.push("P2PNtf", P2PMessageNotify.class, 50),
                "Bob's phone gets the video");
        // Only short-video messages are accepted, and their data is parsed below as a short-video
        // item.
        assertEquals(EChatSubItemType.EChatSubItemType_ShortVideo.getValue(), (int) got.type);
        IMChatShortVideoItemPB sent = new Wire().parseFrom(got.data.toByteArray(), IMChatShortVideoItemPB.class);
        assertTrue(sent.videourl, sent.videourl.startsWith(d.server.httpBaseUrl() + "files/"));
        // The duration carried in the message must match the trimmed length, not the recorded ten
        // seconds.
        assertEquals(5, (int) sent.playduration);
        assertEquals(320, (int) sent.width);
        // The file Bob's app opens holds the first five seconds of the recording.
        File opened = MediaSteps.opened(sent.videourl, sent.videosize, sent.fileaes256key);
        IsoFile mp4 = new IsoFile(opened.getPath());
        for (TrackBox track : mp4.getMovieBox().getBoxes(TrackBox.class)) {
            MediaHeaderBox header = track.getMediaBox().getMediaHeaderBox();
            // Each track's length in seconds is its duration over its timescale, and 5000 over
            // 1000 gives 5.0, within 0.01.
            assertEquals(5.0, (double) header.getDuration() / header.getTimescale(), 0.01);
        }
        mp4.close();
    }

    private int dp(int value) {
        // The value is rounded to the nearest pixel, so 30 dp at density 1.5 becomes 45.5 and is
        // truncated to 45.
        return (int) (value * d.app.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A finger's drag on the view from x to x at mid-height. */
    private static void drag(View view, int fromX, int toX) {
        // Down, one move at the midpoint and up are sent 50 ms apart at half the view's height,
        // which makes the gesture a drag rather than a tap.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        AppDriver.idle(0);
    }
}

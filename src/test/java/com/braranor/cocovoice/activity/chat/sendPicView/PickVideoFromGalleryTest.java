/*
 * Builds a 4-second 320x240 MP4 with MediaSteps.writeVideo and adds it to the device's camera
 * folder. The screens are then walked in order: the chat's camera menu, the gallery's video tab
 * and its all-videos row, the album grid, and the editor's send button. Each screen is opened from
 * the intent the screen before it started. Results go back from the editor to the album and from
 * the album to the gallery, and each screen is checked to be finishing. Last, the file the server
 * serves for Bob's message is decrypted and compared byte for byte with the picked video.
 */
package com.braranor.cocovoice.activity.chat.sendPicView;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.videoeditor.VideoEditorActivity;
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
import java.nio.file.Files;

/**
 * Sending a video from the phone's albums: the user opens the gallery from the chat's attach
 * menu, its video tab, all videos, and picks one; the editor shows it and she sends it as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PickVideoFromGalleryTest {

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
    public void userPicksAVideoAndTheFriendGetsIt() throws Exception {
        DeviceMedia.install();
        File recorded = File.createTempFile("holiday", ".mp4");
        MediaSteps.writeVideo(recorded, 320, 240, 4);
        File video = DeviceMedia.addVideo("DCIM/Camera", "holiday.mp4", Files.readAllBytes(recorded.toPath()), 4000);
        // The media player is given 4000 ms as the duration for this path, with a 0 ms preparation
        // delay; the grid's 00:04 and the message's playduration of 4 both follow these four
        // seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");

        shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_photo_gallery));
        // Each screen is opened from the intent caught here, so it gets the extras that its caller
        // put into that intent.
        Intent galleryIntent = d.awaitStarted(GalleryActivity.class);
        GalleryActivity gallery = d.open(GalleryActivity.class, galleryIntent);
        gallery.findViewById(R.id.video).performClick();
        View galleryScreen = gallery.getWindow().getDecorView();
        // find gives null until the row with that text exists, so await polls until the list has
        // loaded.
        TextView all = await(() -> find(galleryScreen, TextView.class, d.app.getString(R.string.baba_common_allvideos)),
                "the gallery lists all videos");
        FriendChat.tapRow(all);
        Intent albumIntent = d.awaitStarted(PicMultiSelectActivity.class);
        PicMultiSelectActivity album = d.open(PicMultiSelectActivity.class, albumIntent);
        GridView grid = (GridView) album.findViewById(R.id.grid_view);
        // Only one video was added to the device, so the grid holds exactly one cell.
        assertEquals(1, grid.getCount());
        assertEquals("00:04", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_desc)).getText().toString());
        // Clicks the single cell at position 0, with row id 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        Intent editorIntent = d.awaitStarted(VideoEditorActivity.class);
        VideoEditorActivity editor = d.open(VideoEditorActivity.class, editorIntent);
        editor.findViewById(R.id.video_send).performClick();
        // The editor's result is handed to the album by hand after the send click, and the album
        // must then be finishing.
        FriendChat.returnResult(editor, album, editorIntent);
        assertTrue(album.isFinishing());
        FriendChat.returnResult(album, gallery, albumIntent);
        assertTrue(gallery.isFinishing());

        P2PMessageNotify got = await(() -> chat.friendPhone.push("P2PNtf", P2PMessageNotify.class, 50),
                "Bob's phone gets the video");
        assertEquals(EChatSubItemType.EChatSubItemType_ShortVideo.getValue(), (int) got.type);
        IMChatShortVideoItemPB sent = new Wire().parseFrom(got.data.toByteArray(), IMChatShortVideoItemPB.class);
        // playduration arrives in whole seconds: the 4000 ms duration gives 4.
        assertEquals(4, (int) sent.playduration);
        // The video goes as it was picked.
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                Files.readAllBytes(MediaSteps.opened(sent.videourl, sent.videosize, sent.fileaes256key).toPath()));
    }
}

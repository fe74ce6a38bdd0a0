package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.videoeditor.VideoEditorActivity;
import com.braranor.cocovoice.activity.chat.item.ChatVideoItem;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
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
 * Videos in a chat: the user records one with the phone's camera from the attach menu, the editor
 * sends it, the chat shows it and Bob's phone gets the same file; a video Bob sends is downloaded
 * into the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class VideoMessageTest {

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
    public void userRecordsAVideoAndGetsOneFromBob() throws Exception {
        MediaSteps.creativeCameraOff(d);
        DeviceMedia.install();
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");

        File recorded = MediaSteps.recordVideoInChat(d, chat, screen, 3);

        Intent editorIntent = d.awaitStarted(VideoEditorActivity.class);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(editorIntent.getStringExtra("video_path")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoEditorActivity editor = d.open(VideoEditorActivity.class, editorIntent);
        editor.findViewById(R.id.video_send).performClick();
        FriendChat.returnResult(editor, chat.main, editorIntent);

        P2PMessageNotify got = await(() -> chat.friendPhone.push("P2PNtf", P2PMessageNotify.class, 50),
                "Bob's phone gets the video");
        assertEquals(EChatSubItemType.EChatSubItemType_ShortVideo.getValue(), (int) got.type);
        IMChatShortVideoItemPB sent = new Wire().parseFrom(got.data.toByteArray(), IMChatShortVideoItemPB.class);
        assertEquals(3, (int) sent.playduration);
        assertArrayEquals(Files.readAllBytes(recorded.toPath()),
                Files.readAllBytes(MediaSteps.opened(sent.videourl, sent.videosize, sent.fileaes256key).toPath()));
        View mine = ChatMediaSteps.awaitNewest(screen, ChatVideoItem.class, 1, "the chat shows the video");
        await(() -> mine.findViewById(R.id.video_play).isShown() ? true : null, "the chat shows the video as sent");
        assertEquals("00:03  0.1MB", ((TextView) mine.findViewById(R.id.video_duration)).getText().toString());

        // Bob's video comes in and is downloaded.
        File clip = File.createTempFile("clip", ".mp4");
        MediaSteps.writeVideo(clip, 240, 320, 2);
        byte[] bytes = Files.readAllBytes(clip.toPath());
        String url = PeerText.upload(d.server, chat.friend, "video", bytes);
        ChatMediaSteps.friendSends(chat, EChatSubItemType.EChatSubItemType_ShortVideo.getValue(), new IMChatShortVideoItemPB.Builder()
                .videourl(url).videosize((long) bytes.length).playduration(2).videotype(0).width(240).height(320).build(), 4801L);
        ListView messages = (ListView) shownWithId(screen, R.id.msgListView);
        await(() -> ChatMediaSteps.listed(screen, ChatVideoItem.class).size() == 2 ? true : null, "Bob's video comes in");
        messages.setSelection(messages.getCount() - 1);
        View received = ChatMediaSteps.awaitNewest(screen, ChatVideoItem.class, 2, "the chat shows Bob's video");
        assertEquals("00:02  0.1MB", ((TextView) received.findViewById(R.id.video_duration)).getText().toString());
        // The video waits for the user's tap to come down (the phone is on a mobile network).
        await(() -> received.findViewById(R.id.retry).isShown() ? true : null, "the chat offers to download Bob's video");
        received.findViewById(R.id.retry).performClick();
        await(() -> received.findViewById(R.id.video_play).isShown() ? true : null, "Bob's video is downloaded");
    }
}

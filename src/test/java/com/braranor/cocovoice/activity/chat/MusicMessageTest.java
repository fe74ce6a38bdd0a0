/*
 * Drives the chat screen under Robolectric through two music-message scenarios. The first picks a
 * track from the device's library and checks what Bob's side receives: the music type, the title,
 * the artist, the length in whole seconds and the uploaded bytes. Bob then sends a song back, and
 * the test taps its bubble until a start of MusicPlayerService is recorded. The second makes the
 * server stall a download part-way, cancels it and retries it from the bubble, then compares the
 * cached file with the whole song. Each test builds a fresh AppDriver in setUp, and tearDown ends
 * its session and stops it.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.item.MusicBubble;
import com.braranor.cocovoice.service.MusicPlayerService;
import com.obrilia.android.util.FileCacheStore;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatMusicItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Music: the user picks a song from the phone's music library; it goes up to the file server and
 * Bob's phone gets a music message with its title, artist and length, whose file it downloads.
 * Bob sends a song back: the user downloads it from its bubble and plays it, with the music player
 * service running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MusicMessageTest {

    /**
     * Built anew for each test in setUp; every step reaches the app and the server through it.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // Set before any screen opens, so the screens the tests click through start in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() throws Exception {
        // stop() sits in finally, so the driver is stopped even when ending the session throws.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userSendsASongFromTheLibrary() throws Exception {
        DeviceMedia.install();
        // Registers the external storage with 1<<20 blocks, of which 1<<19 are free and 1<<19
        // available. A free-space check on that directory then sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        byte[] song = new byte[4000];
        Arrays.fill(song, (byte) 0x55);
        // The track lasts 185900 ms; its 4000 bytes are all 0x55, so the bytes Bob receives can be
        // compared one for one.
        DeviceMedia.addTrack("Music", "rain.mp3", song, "Rain Song", "The Clouds", 185900);
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");

        AppDriver.shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_common_music));
        TextView track = await(() -> find(screen, TextView.class, "Rain Song"), "the library lists the song");
        View send = shownWithId(screen, R.id.audiobar_send);
        FriendChat.tapRow(track);
        assertTrue(send.isEnabled());
        send.performClick();

        P2PMessageNotify got = await(() -> chat.friendGets(50), "Bob's phone gets the song");
        assertEquals(EChatSubItemType.EChatSubItemType_Music.getValue(), (int) got.type);
        IMChatMusicItemPB item = new Wire().parseFrom(got.data.toByteArray(), IMChatMusicItemPB.class);
        assertEquals("Rain Song", item.name);
        assertEquals("The Clouds", item.author);
        // 185900 ms truncates to 185 whole seconds in play_time.
        assertEquals(185, (int) item.play_time);
        byte[] file = ChatMediaSteps.download(item.file_url);
        // Only an item with a non-empty key is decrypted, using the key and file_size; without a
        // key the downloaded bytes are compared as they are.
        if (item.fileaes256key != null && !item.fileaes256key.isEmpty()) {
            file = ChatMediaSteps.decrypt(file, item.fileaes256key, item.file_size);
        }
        assertTrue("Bob's phone gets the very song", Arrays.equals(song, file));
        String shown = AppDriver.textsOf(ChatMediaSteps.awaitNewest(screen, MusicBubble.class, 1,
                "the chat shows the song"));
        // 185 s shows as 3:05, that is 3 minutes and 5 seconds.
        assertTrue(shown, shown.contains("Rain Song") && shown.contains("The Clouds") && shown.contains("3:05"));

        // Bob sends a song back: the user downloads it from its bubble and plays it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        // The media info set just above reports 125000 ms, matching the 125 s play_time in Bob's
        // item.
        byte[] answer = new byte[2000];
        Arrays.fill(answer, (byte) 0x33);
        String url = PeerText.upload(d.server, chat.friend, "music", answer);
        ChatMediaSteps.friendSends(chat, EChatSubItemType.EChatSubItemType_Music.getValue(), new IMChatMusicItemPB.Builder()
                .name("Sun Song").author("Bright").file_url(url).play_time(125).file_size((long) answer.length).build(), 5501L);
        View bubble = ChatMediaSteps.awaitNewest(screen, MusicBubble.class, 2, "the chat shows Bob's song");
        assertTrue(AppDriver.textsOf(bubble).contains("Sun Song"));
        // The retry icon is tapped only when it shows, for the case where the bubble has not begun
        // the download on its own.
        if (bubble.findViewById(R.id.icon_retry).isShown()) {
            bubble.findViewById(R.id.icon_retry).performClick();
        }
        // The chat's player starts the song, then the music player service that keeps it going.
        await(() -> {
            // Each attempt taps the bubble again and then drains the recorded service starts. It
            // returns null when none of them is MusicPlayerService, so the next attempt taps once
            // more.
            ChatMediaSteps.awaitNewest(screen, MusicBubble.class, 2, "the chat shows Bob's song").performClick();
            Intent started = shadowOf(d.app).getNextStartedService();
            // Starts with no component, or whose component is another class, are skipped rather
            // than ending the search.
            while (started != null && (started.getComponent() == null
                    || !MusicPlayerService.class.getName().equals(started.getComponent().getClassName()))) {
                started = shadowOf(d.app).getNextStartedService();
            }
            return started;
        }, "the song plays in the music player service");
    }

    @Test
    public void aSongStoppedOnASlowLineIsFetchedWhenTappedAgain() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        byte[] song = new byte[60000];
        Arrays.fill(song, (byte) 0x44);
        String url = PeerText.upload(d.server, chat.friend, "music", song);
        // The state is changed under its own lock, as the GIF test does with its state. With
        // 20000, the download of this 60000-byte song stops after its first third.
        synchronized (d.server.getState()) {
            d.server.getState().downloadStallsAfter = 20000;
        }
        ChatMediaSteps.friendSends(chat, EChatSubItemType.EChatSubItemType_Music.getValue(), new IMChatMusicItemPB.Builder()
                .name("Slow Song").author("Bright").file_url(url).play_time(60).file_size((long) song.length).build(), 5502L);
        View bubble = ChatMediaSteps.awaitNewest(screen, MusicBubble.class, 1, "the chat shows Bob's song");
        if (bubble.findViewById(R.id.icon_retry).isShown()) {
            bubble.findViewById(R.id.icon_retry).performClick();
        }
        // The server's log line is the signal that the stall has begun, so the cancel below lands
        // mid-download.
        await(() -> d.server.getLog().stream().anyMatch(l -> l.contains("stalls after 20000 bytes")) ? true : null,
                "the song starts coming, and the line stalls");

        // The user stops the download and taps it again at once.
        await(() -> shownWithId(screen, R.id.icon_cancel), "the song shows its cancel button").performClick();
        // Cancel and retry are clicked back to back, with no wait between them.
        await(() -> shownWithId(screen, R.id.icon_retry), "the song offers its download again").performClick();
        // The cache path comes back empty until the file is cached; the lambda maps empty to null
        // while it waits.
        String kept = await(() -> {
            String path = FileCacheStore.getCacheFilePathByUrl(url);
            return path.isEmpty() ? null : path;
        }, "the app fetches the song");
        // All 60000 bytes must match, not just the 20000 that came before the stall.
        assertArrayEquals("the whole song", song, Files.readAllBytes(new File(kept).toPath()));
    }
}

/*
 * Sets Bob up directly in the server state, with his own logged-in client, and registers Ada as
 * the app's user. Bob's voice file is 60000 random bytes, and the server is told to stall
 * downloads after 20000 bytes. Bob's client sends the audio message through msgproxy.SendP2P. From
 * then on the app is watched only through the server log and the file cache: first a stalled fetch
 * that leaves nothing cached, then a cached file equal to the upload, with a log line showing that
 * the retry started at byte 20000.
 */
package com.braranor.cocovoice.activity.chat.media;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braranor.baba.AppDriver;
import com.braranor.baba.PeerText;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.obrilia.android.util.FileCacheStore;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatAudioItemPB;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import okio.ByteString;
import standin.server.StandinState;
import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Sync job 4: the app fetches a friend's voice message by itself; the connection dies part way,
 * the app gives up waiting, tries again a little later and asks the file server only for the bytes
 * it is missing, and ends with the whole file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ResumeBrokenDownloadTest {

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
    public void aVoiceMessageCutOffOnTheWayIsFetchedFromWhereItBroke() throws Exception {
        // The same state object is read for setup here and changed under its monitor below.
        StandinState state = d.server.getState();
        StandinState.User bob = state.activate("1", "US", "6505550162", "dev-6505550162");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        d.activateNewUser("6505550161", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();

        // Random(7) is seeded, so the 60000 bytes are the same on every run. Because the content
        // is random, a resume joined at the wrong offset would fail the final assertArrayEquals.
        byte[] voice = new byte[60000];
        new Random(7).nextBytes(voice);
        String url = PeerText.upload(d.server, bob, "audio", voice);
        // The stall threshold is written while holding the shared state's monitor, so the change
        // is made under the same lock as other changes to this state.
        synchronized (state) {
            state.downloadStallsAfter = 20000;
        }
        // The item carries the upload's url and its full length of 60000 bytes.
        byte[] item = new IMChatAudioItemPB.Builder().fileurl(url).filesize((long) voice.length).playduration(4)
                .build().toByteArray();
        // msgid 9301 is the id that hasMessage looks for below.
        SendP2PMessageResponse sent = bobPhone.call("msgproxy.SendP2P", new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(bob.uid).touid(ada).msgid(9301L).fromnickname("Bob")
                .type(EChatSubItemType.EChatSubItemType_Audio.getValue())
                .data(ByteString.of(item)).build(), SendP2PMessageResponse.class);
        // A ret of 0 must hold first, or the waits below could only time out.
        assertEquals(0, (int) sent.ret);
        await(() -> ChatMessageUtil.hasMessage(bob.uid, 9301L) ? true : null, "the app receives Bob's voice message");
        await(() -> logged("stalls after 20000 bytes") ? true : null, "the app starts fetching the voice message, and the connection dies");
        // An empty cache path for the url means the 20000 bytes from the broken fetch were not
        // kept as the message.
        assertTrue("nothing is kept as the voice message yet", FileCacheStore.getCacheFilePathByUrl(url).isEmpty());

        // await polls until the cache gives a non-empty path; the retry is given no time limit of
        // its own here.
        String kept = await(() -> {
            String path = FileCacheStore.getCacheFilePathByUrl(url);
            return path.isEmpty() ? null : path;
        }, "the app fetches the rest of the voice message");
        // This is checked only after the file is kept, so the log already holds the retry's
        // request.
        assertTrue("the app asks only for the bytes it is missing", logged("sent from byte 20000"));
        assertArrayEquals("the whole voice message", voice, Files.readAllBytes(new File(kept).toPath()));
    }

    /**
     * Scans every line the server has logged so far for the substring. It returns true at the
     * first match and false when nothing matches, including when the log is empty.
     */
    private boolean logged(String what) {
        for (String line : d.server.getLog()) {
            if (line.contains(what)) {
                return true;
            }
        }
        return false;
    }
}

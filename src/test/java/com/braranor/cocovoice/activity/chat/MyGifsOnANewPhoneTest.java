/*
 * Seeds the server with two saved GIFs for Ada under an activation on another device, then logs in
 * on this one. The test opens the emoji panel's first tab and waits until both GIFs are listed and
 * bound to views. It then long-presses one, confirms the dialog, and waits for the server map and
 * the tab's adapter to drop to one entry each. The GIF map is only touched under the state's lock,
 * both when seeding and when checking it.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.uiwidget.viewpagerindicator.SomaEmojiTabPageIndicator;
import com.selvevik.javaserver.compgif.proto.GifPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Favourite GIFs job: the GIFs saved on the user's old phone come to the new one at login and
 * show on the emoji panel's GIF tab; a long press and the confirmation delete one, here and on
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MyGifsOnANewPhoneTest {

    /** a GIF of one pixel */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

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
    public void savedGifsComeToTheNewPhoneAndOneIsDeleted() throws Exception {
        StandinState s = d.server.getState();
        // Ada is first activated under the device id "dev-old-phone", so her GIFs belong to an
        // earlier phone before this app logs her in.
        StandinState.User ada = s.activate("1", "US", "6505550101", "dev-old-phone");
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        // Both uploads carry the same one-pixel bytes but are separate uploads, and each GIF gets
        // its own returned URL.
        String cat = PeerText.upload(d.server, chat.friend, "gif", GIF);
        String dog = PeerText.upload(d.server, chat.friend, "gif", GIF);
        // The map is filled under the state's lock, the same lock held below whenever it is read.
        synchronized (s) {
            ada.gifs.put("g1", new GifPB.Builder().gifid("g1").width(320).height(240).url(cat).prevurl(cat).build());
            ada.gifs.put("g2", new GifPB.Builder().gifid("g2").width(200).height(200).url(dog).prevurl(dog).build());
        }
        View screen = chat.openChat("6505550101", "Ada");
        shownWithId(screen, R.id.showEmojiBtn).performClick();
        // idle(0) lets the panel's posted work run before its tab is clicked.
        AppDriver.idle(0);
        ((SomaEmojiTabPageIndicator) shownWithId(screen, R.id.emoji_indicator)).getmTabLayout().getChildAt(0).performClick();
        AppDriver.idle(0);
        RecyclerView saved = await(() -> {
            RecyclerView list = (RecyclerView) shownWithId(shownWithId(screen, R.id.emoji_container), R.id.recycler_view);
            // The list needs two adapter items and two child views, so that getChildAt(0) below
            // has a bound view to long-press.
            return list != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2 ? list : null;
        }, "the GIF tab lists the two GIFs of the old phone");

        saved.getChildAt(0).performLongClick();
        AppDriver.idle(0);
        android.support.v7.app.AlertDialog confirm = d.awaitDialog("the app asks to confirm the deletion");
        assertEquals("Delete this GIF?", AppDriver.messageOf(confirm));
        AppDriver.tapPositive(confirm);
        // The server's map is polled under the lock until it holds one entry.
        await(() -> {
            synchronized (s) {
                return ada.gifs.size() == 1 ? true : null;
            }
        }, "the server drops the GIF");
        await(() -> saved.getAdapter().getItemCount() == 1 ? true : null, "the GIF tab lists one GIF");
        synchronized (s) {
            // Exactly one of g1 and g2 must remain. Which one goes depends on the first child's
            // order, which the test does not fix.
            assertTrue(ada.gifs.containsKey("g1") != ada.gifs.containsKey("g2"));
            assertFalse(ada.gifs.isEmpty());
        }
    }
}

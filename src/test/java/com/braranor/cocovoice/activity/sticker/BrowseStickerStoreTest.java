/*
 * Puts two sticker sets, Cats and Owls, into the server state, with a downloadable zip only for
 * Owls, then reaches the store from a chat's emoji panel. It downloads Owls and waits for two
 * effects: the set added to the user's customStickers on the server, and the row's downloaded mark
 * shown. Then it taps the Owls title and reads the set page's fee and title. storeTitle finds a
 * set's title among the screen's text views, and zip builds the archive served for the set.
 */
package com.braranor.cocovoice.activity.sticker;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandinState;

/**
 * The sticker store: from the chat's emoji panel the user opens the store, which lists the sets
 * the server offers, each with a download button; the user downloads a set, which the store then
 * marks as downloaded and which joins the user's stickers on the server (for the user's other
 * devices); tapping the set opens its page with its title and price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BrowseStickerStoreTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The title of the set in the store's list on screen, or null. */
    static TextView storeTitle(View screen, String title) {
        // FriendChat.collect gathers the text views under the screen; the first whose id is
        // sticker_title and whose text matches exactly is returned, and null lets a wait keep
        // trying.
        List<TextView> titles = new ArrayList<TextView>();
        FriendChat.collect(screen, TextView.class, titles);
        for (TextView t : titles) {
            if (t.getId() == R.id.sticker_title && title.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** A zip of small PNG pictures under the names. */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : names) {
            // Each entry is an 8 by 8 bitmap filled with one colour and written out as a PNG at
            // quality 100, so the archive holds real pictures.
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff886644);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            zip.putNextEntry(new ZipEntry(name));
            zip.write(png.toByteArray());
            zip.closeEntry();
        }
        // Closing the stream writes the zip's central directory; reading the bytes before this
        // would give an incomplete archive.
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void userDownloadsASetFromTheStoreAndOpensItsPage() throws Exception {
        StandinState s = d.server.getState();
        synchronized (s) {
            // Both sets, the sticker time and the files are stored inside one lock on the state.
            s.stickers.put(7L, SyncStickerListTest.set(7L, "Cats", 2, true));
            s.stickers.put(9L, SyncStickerListTest.set(9L, "Owls", 4, true));
            s.stickerTime = s.nextSrvTime();
            Map<String, byte[]> owls = new HashMap<String, byte[]>();
            // The files map is keyed by name, and Owls' only file is android.zip with four
            // pictures; Cats gets no files at all.
            owls.put("android.zip", zip("1.png", "2.png", "3.png", "4.png"));
            s.stickerFiles.put(9L, owls);
        }
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");

        shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(0);
        await(() -> shownWithId(screen, R.id.sticker_add), "the emoji panel offers the store").performClick();
        AppDriver.idle(0);
        View storeRow = await(() -> storeTitle(screen, "Owls"), "the store lists the Owls set");
        View row = storeRow;
        // Walking up from the title stops at the first ancestor that holds a download button,
        // taken as the set's row.
        while (row.findViewById(R.id.btn_sticker_download) == null) {
            row = (View) row.getParent();
        }
        assertEquals("a set not downloaded yet offers its download", View.VISIBLE,
                row.findViewById(R.id.btn_sticker_download).getVisibility());
        assertFalse("and no Downloaded mark", row.findViewById(R.id.sticker_downloaded).isShown());

        row.findViewById(R.id.btn_sticker_download).performClick();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        StandinState.User adaOnServer = s.userByUid(ada);
        // customStickers is read under the state's lock, the same lock used for every server read
        // and write in this test.
        await(() -> {
            synchronized (s) {
                return adaOnServer.customStickers.containsKey(9L) ? true : null;
            }
        }, "the downloaded set joins Ada's stickers on the server");
        // The row is looked up again from the title on each try, and this time walked up to the
        // ancestor holding the downloaded mark.
        await(() -> {
            TextView owls = storeTitle(screen, "Owls");
            View owlsRow = owls;
            while (owlsRow.findViewById(R.id.sticker_downloaded) == null) {
                owlsRow = (View) owlsRow.getParent();
            }
            return owlsRow.findViewById(R.id.sticker_downloaded).getVisibility() == View.VISIBLE ? true : null;
        }, "the store marks the set downloaded");

        // Tapping the title row opens the set's page; its fee must read Free and its own
        // sticker_title view must read Owls.
        FriendChat.tapRow(storeTitle(screen, "Owls"));
        TextView price = await(() -> (TextView) shownWithId(screen, R.id.sticker_fee), "the set's page opens");
        assertEquals("Free", price.getText().toString());
        TextView title = (TextView) shownWithId(screen, R.id.sticker_title);
        assertNotNull(title);
        assertEquals("Owls", title.getText().toString());
    }
}

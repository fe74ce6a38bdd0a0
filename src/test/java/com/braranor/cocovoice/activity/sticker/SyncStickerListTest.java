/*
 * Fills the server with one online set and one offline set, signs a new user in, and waits until
 * the phone holds sticker models. It expects only the online set, with its title and count. set()
 * also builds the store entries that the other sticker tests use.
 */
package com.braranor.cocovoice.activity.sticker;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.selvevik.javaserver.compsticker.proto.StickerPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.StandinState;

/**
 * The sticker list is synced from the server when the user logs in: the sets the store offers are
 * on the phone, with their titles and sizes, and a set the store has taken off is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SyncStickerListTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * The online flag decides whether the store offers the set. Priority is the sid cast to int,
     * the price is zero and download is allowed.
     */
    static StickerPB set(long sid, String title, int count, boolean online) {
        return new StickerPB.Builder().sid(sid).type(1).supportType(1).title(title).description(title + " set")
                .availabilityTime(0).price(0.0).stickerCount(count).online(online).priority((int) sid)
                .inviteTimes(0).downloadPrivilege(true).build();
    }

    @Test
    public void theStoreSetsReachThePhoneAtLogin() throws Exception {
        StandinState s = d.server.getState();
        synchronized (s) {
            s.stickers.put(7L, set(7L, "Cats", 2, true));
            // Set 8 is built with online false; it is the set taken off the store.
            s.stickers.put(8L, set(8L, "Old dogs", 3, false));
            s.stickerTime = s.nextSrvTime();
        }
        d.activateNewUser("6505550101", "Ada");
        List<StickerModel> sets = await(() -> {
            List<StickerModel> l = StickerHelper.getStickerModels();
            // An empty list counts as not synced yet, so await keeps polling.
            return l == null || l.isEmpty() ? null : l;
        }, "the phone has the store's sticker sets");
        // Only set 7 remains, because the offline set 8 is left out.
        assertEquals(1, sets.size());
        assertEquals(7L, sets.get(0).getSid());
        assertEquals("Cats", sets.get(0).getTitle());
        assertEquals(2, sets.get(0).getStickerCount());
    }
}

/*
 * Fills the server with two store sets and with Ada's own list of them, as if built on another
 * phone, then signs Ada in on this phone with the same number. It waits until the phone's custom
 * sets hold both entries and then checks their order. All server setup is done under the state's
 * lock before the sign-in starts.
 */
package com.braranor.cocovoice.activity.sticker;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.selvevik.javaserver.compsticker.proto.StickerCustomizePB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.server.StandinState;

/**
 * The user's sticker sets follow the user to a new phone: sets downloaded on the old phone are in
 * the user's list on the server, and the new phone, once the user signs in with the same number,
 * has them in its own list, in the same order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MyStickersOnANewPhoneTest {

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
    public void theSetsOfTheOldPhoneComeToTheNewOne() throws Exception {
        StandinState s = d.server.getState();
        // Ada's account exists before the phone signs in. It is tied to another device's name, so
        // the later sign-in with the same number must land on this account.
        StandinState.User ada = s.activate("1", "US", "6505550101", "dev-old-phone");
        synchronized (s) {
            s.stickers.put(7L, SyncStickerListTest.set(7L, "Cats", 2, true));
            s.stickers.put(9L, SyncStickerListTest.set(9L, "Owls", 4, true));
            s.stickerTime = s.nextSrvTime();
            // The list of Ada's sets gets its own time, taken after the store's time, and both
            // entries share it.
            long time = s.nextSrvTime();
            // Owls gets indexNO 0 and Cats gets 1, so Owls is first in Ada's order. deleted(0)
            // keeps both sets in her list.
            ada.customStickers.put(9L, new StickerCustomizePB.Builder().uid(ada.uid).sid(9L).time(time).deleted(0).indexNO(0).build());
            ada.customStickers.put(7L, new StickerCustomizePB.Builder().uid(ada.uid).sid(7L).time(time).deleted(0).indexNO(1).build());
            ada.customStickerTime = time;
        }

        d.activateNewUser("6505550101", "Ada");
        // The uid must match the account made above, which shows the sign-in did not create a
        // second account.
        assertEquals("the same account", ada.uid, LoginedUserManager.getCurrentUser().getUserId());
        List<CustomStickerModel> mine = await(() -> {
            List<CustomStickerModel> l = StickerHelper.getCustomStickerModels();
            // A null list or a list of one counts as not synced yet, so await keeps polling until
            // both sets are there.
            return l == null || l.size() < 2 ? null : l;
        }, "the new phone has Ada's sticker sets");
        assertEquals(2, mine.size());
        // The list's order is not relied on; the set with the lower indexNO is taken. For
        // [Cats(1), Owls(0)], 1 < 0 is false, so the second entry's sid, 9, is picked.
        long first = mine.get(0).getIndexNO() < mine.get(1).getIndexNO() ? mine.get(0).getSid() : mine.get(1).getSid();
        assertEquals("Owls come first, as on the old phone", 9L, first);
    }
}

/*
 * Lists set 9 in the store but serves no files for it, so the download the user starts from the
 * store fails. The test waits for the "Network error" toast, finds the set's row again and checks
 * that its download button is shown. It then checks on the server that Ada's custom sets are still
 * empty.
 */
package com.braranor.cocovoice.activity.sticker;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * A sticker set whose files the server cannot give: the download fails, the store says so, offers
 * the download again, and the set does not join the user's stickers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class StickerDownloadFailsTest {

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
    public void aFailedDownloadIsReportedAndOfferedAgain() throws Exception {
        StandinState s = d.server.getState();
        synchronized (s) {
            // Unlike the other sticker tests, no entry is put in stickerFiles for this set, so
            // there is no zip to fetch.
            s.stickers.put(9L, SyncStickerListTest.set(9L, "Owls", 4, true));
            s.stickerTime = s.nextSrvTime();
        }
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(0);
        await(() -> shownWithId(screen, R.id.sticker_add), "the emoji panel offers the store").performClick();
        AppDriver.idle(0);
        View row = await(() -> StickerSteps.storeTitle(screen, "Owls"), "the store lists the Owls set");
        while (row.findViewById(R.id.btn_sticker_download) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_sticker_download).performClick();

        // The toast is polled because the failure comes back after the click returns.
        await(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the store says the download failed");
        View owlsRow = StickerSteps.storeTitle(screen, "Owls");
        // The row is found again, walking up from the title as before, to read the button's state
        // after the failure.
        while (owlsRow.findViewById(R.id.btn_sticker_download) == null) {
            owlsRow = (View) owlsRow.getParent();
        }
        assertEquals("the download is offered again", View.VISIBLE,
                owlsRow.findViewById(R.id.btn_sticker_download).getVisibility());
        // Ada is the user the phone signed in as; her server record is read under the same lock
        // the setup used.
        StandinState.User ada = s.userByUid(LoginedUserManager.getCurrentUser().getUserId());
        synchronized (s) {
            assertTrue("the set is not among Ada's stickers", ada.customStickers.isEmpty());
        }
    }
}

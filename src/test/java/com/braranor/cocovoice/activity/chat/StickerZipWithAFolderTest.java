package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.item.StickerItem;
import com.selvevik.javaserver.compsticker.proto.StickerPB;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatStickerItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.server.StandinState;

/**
 * A set whose zip also holds a folder (with no entry of its own): the user gets it from the store,
 * and a sticker of the set that Bob sends shows in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class StickerZipWithAFolderTest {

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
    public void bobsStickerFromTheSetShows() throws Exception {
        StandinState s = d.server.getState();
        synchronized (s) {
            s.stickers.put(9L, new StickerPB.Builder().sid(9L).type(1).supportType(1).title("Owls")
                    .description("Owls set").availabilityTime(0).price(0.0).stickerCount(3).online(true)
                    .priority(9).inviteTimes(0).downloadPrivilege(true).build());
            s.stickerTime = s.nextSrvTime();
            Map<String, byte[]> owls = new HashMap<String, byte[]>();
            owls.put("android.zip", StickerMessageTest.zip("small/1.gif", "1.gif", "2.gif", "3.gif"));
            s.stickerFiles.put(9L, owls);
        }
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");
        shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(0);
        await(() -> shownWithId(screen, R.id.sticker_add), "the emoji panel offers the store").performClick();
        AppDriver.idle(0);
        View row = await(() -> StickerMessageTest.storeTitle(screen, "Owls"), "the store lists the Owls set");
        while (row.findViewById(R.id.btn_sticker_download) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_sticker_download).performClick();
        View owlsRow = row;
        await(() -> owlsRow.findViewById(R.id.sticker_downloaded).getVisibility() == View.VISIBLE ? true : null,
                "the set is downloaded");
        chat.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        chat.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(0);
        await(() -> shownWithId(screen, R.id.textMsgEditText), "back in the chat");
        shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(200);

        ChatMediaSteps.friendSends(chat, EChatSubItemType.EChatSubItemType_Sticker.getValue(),
                new IMChatStickerItemPB.Builder().setid(9L).stickerid(3L).build(), 4801L);
        View bobs = ChatMediaSteps.awaitNewest(screen, StickerItem.class, 1, "the chat shows Bob's sticker");
        assertEquals("the downloaded set's sticker shows", View.VISIBLE, bobs.findViewById(R.id.gifContent).getVisibility());
    }
}

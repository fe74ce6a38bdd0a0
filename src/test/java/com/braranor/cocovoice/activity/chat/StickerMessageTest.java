package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.item.StickerItem;
import com.braranor.cocovoice.dao.model.chatmessage.StickerChatMessage;
import com.braranor.cocovoice.uiwidget.viewpagerindicator.SomaEmojiTabPageIndicator;
import com.selvevik.javaserver.compsticker.proto.StickerPB;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatStickerItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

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
 * Stickers in a chat: the user gets a set from the store, taps one of its stickers on the emoji
 * panel's page of the set; the chat shows it sent and Bob's phone gets it; a sticker Bob sends
 * shows in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class StickerMessageTest {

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
    public void userAndBobSendStickers() throws Exception {
        StandinState s = d.server.getState();
        synchronized (s) {
            s.stickers.put(9L, new StickerPB.Builder().sid(9L).type(1).supportType(1).title("Owls")
                    .description("Owls set").availabilityTime(0).price(0.0).stickerCount(3).online(true)
                    .priority(9).inviteTimes(0).downloadPrivilege(true).build());
            s.stickerTime = s.nextSrvTime();
            Map<String, byte[]> owls = new HashMap<String, byte[]>();
            owls.put("android.zip", zip("1.gif", "2.gif", "3.gif"));
            s.stickerFiles.put(9L, owls);
        }
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");

        // The user downloads the Owls set from the store and comes back to the chat.
        shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(0);
        await(() -> shownWithId(screen, R.id.sticker_add), "the emoji panel offers the store").performClick();
        AppDriver.idle(0);
        View row = await(() -> storeTitle(screen, "Owls"), "the store lists the Owls set");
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
        View input = await(() -> shownWithId(screen, R.id.textMsgEditText), "back in the chat");
        assertNotNull(input);

        // The panel's page of the set: a tap on its second sticker sends it.
        if (shownWithId(screen, R.id.emoji_container) == null) {
            shownWithId(screen, R.id.showEmojiBtn).performClick();
            AppDriver.idle(0);
        }
        SomaEmojiTabPageIndicator tabs = (SomaEmojiTabPageIndicator) shownWithId(screen, R.id.emoji_indicator);
        await(() -> tabs.getmTabLayout().getChildCount() == 4 ? true : null, "the panel has a tab for the set");
        assertNull("the panel shows one row of tabs", shownWithId(screen, R.id.emojis_tab_1_smile));
        tabs.getmTabLayout().getChildAt(3).performClick();
        AppDriver.idle(0);
        GridView grid = await(() -> {
            List<GridView> grids = new ArrayList<GridView>();
            FriendChat.collect(shownWithId(screen, R.id.emoji_container), GridView.class, grids);
            for (GridView g : grids) {
                if (g.isShown() && g.getCount() == 3 && g.getChildCount() == 3) {
                    return g;
                }
            }
            return null;
        }, "the set's page shows its three stickers");
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppDriver.idle(0);
        P2PMessageNotify got = chat.friendGets(10000);
        assertNotNull("Bob's phone gets the sticker", got);
        assertEquals(EChatSubItemType.EChatSubItemType_Sticker.getValue(), (int) got.type);
        IMChatStickerItemPB sticker = new Wire().parseFrom(got.data.toByteArray(), IMChatStickerItemPB.class);
        assertEquals(9L, (long) sticker.setid);
        assertEquals(2L, (long) sticker.stickerid);
        shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(200);
        View mine = ChatMediaSteps.awaitNewest(screen, StickerItem.class, 1, "the chat shows the sticker");
        assertEquals("the downloaded set's sticker shows", View.VISIBLE, mine.findViewById(R.id.gifContent).getVisibility());

        // Bob's sticker shows.
        ChatMediaSteps.friendSends(chat, EChatSubItemType.EChatSubItemType_Sticker.getValue(),
                new IMChatStickerItemPB.Builder().setid(9L).stickerid(3L).build(), 4801L);
        await(() -> ChatMediaSteps.listed(screen, StickerItem.class).size() == 2 ? true : null, "Bob's sticker comes in");
        ListView messages = (ListView) shownWithId(screen, R.id.msgListView);
        messages.setSelection(messages.getCount() - 1);
        ChatMediaSteps.awaitNewest(screen, StickerItem.class, 2, "the chat shows Bob's sticker");
        StickerItem bobs = ChatMediaSteps.listed(screen, StickerItem.class).get(1);
        assertEquals(3L, ((StickerChatMessage) bobs.getChatMessage()).getBlobObj().stickerID);
    }

    /** The title of the set in the store's list on screen, or null. */
    static TextView storeTitle(View screen, String title) {
        List<TextView> titles = new ArrayList<TextView>();
        FriendChat.collect(screen, TextView.class, titles);
        for (TextView t : titles) {
            if (t.getId() == R.id.sticker_title && title.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** A zip of the one-pixel GIF under the names. */
    static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : names) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(GIF);
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }
}

/*
 * Exercises GIFs in a one-to-one chat against the standin server. Two uploaded files are entered
 * in the server's GIF catalog under search words, then the user sends one through the @gif bot,
 * saves it and resends it from the emoji panel, and finally receives one from Bob. The same bytes
 * back every entry, so results are told apart by catalog words and ids, not by the image. Each
 * send is checked on Bob's side through friendGetsGif, and the chat side through ChatMediaSteps
 * counting GifMessageItem rows: 1, then 2, then 3.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.item.GifMessageItem;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.viewpagerindicator.SomaEmojiTabPageIndicator;
import com.selvevik.javaserver.compgif.proto.GifPB;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatGifItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * GIFs in a chat: the user searches them with the "@gif" bot (a search that finds nothing closes
 * the results), sends one, saves it to her GIFs and sends it again from the emoji panel's GIF
 * tab; a GIF Bob sends is downloaded and shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GifMessageTest {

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
    public void userSearchesSendsAndSavesAGif() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        // Each upload goes through Bob's account and returns a URL that serves as both full and
        // preview URL below.
        String cat = PeerText.upload(d.server, chat.friend, "gif", GIF);
        String dog = PeerText.upload(d.server, chat.friend, "gif", GIF);
        synchronized (d.server.getState()) {
            // The map's value holds the words searches are matched against: "cat" finds g1 alone,
            // "zebra" finds neither.
            d.server.getState().gifCatalog.put(new GifPB.Builder().gifid("g1").width(320).height(240)
                    .url(cat).prevurl(cat).build(), "cat funny");
            d.server.getState().gifCatalog.put(new GifPB.Builder().gifid("g2").width(200).height(200)
                    .url(dog).prevurl(dog).build(), "dog");
        }
        View screen = chat.openChat("6505550101", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        EditText input = (EditText) shownWithId(screen, R.id.textMsgEditText);

        // A search that finds nothing closes the results.
        type(input, "@gif zebra");
        AppDriver.idle(600);
        // The bot's clear button showing marks a finished search, and at that point the results
        // list must be absent.
        await(() -> shownWithId(screen, R.id.bot_clear) != null ? true : null, "the search ends");
        assertFalse("no results show", shownWithId(screen, R.id.chat_mention_list) != null);

        input.setText("");
        type(input, "@gif cat");
        AppDriver.idle(600);
        RecyclerView results = await(() -> {
            RecyclerView list = (RecyclerView) shownWithId(screen, R.id.chat_mention_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1 ? list : null;
        }, "the bot lists the GIF found for cat");
        // The click goes to the gif view inside the row, not the row itself.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gif).performClick();
        AppDriver.idle(0);
        assertEquals("the field is cleared", "", input.getText().toString());
        assertEquals("g1", friendGetsGif(chat).gifid);

        // The chat shows the GIF as sent; the user saves it to her GIFs.
        View bubble = ChatMediaSteps.awaitNewest(screen, GifMessageItem.class, 1, "the chat shows the GIF");
        // The progress circle hides once the image has loaded; the lambda returns null while it
        // shows.
        await(() -> bubble.findViewById(R.id.circle_progress).isShown() ? null : true, "the GIF is loaded");
        bubble.performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the GIF's menu"), d.app.getString(R.string.baba_chats_savetogifs));
        await(() -> "GIF saved".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the chat says the GIF is saved");
        // The user's saved GIFs are read under the same lock the catalog was filled under.
        synchronized (d.server.getState()) {
            assertTrue("the server keeps the user's GIF", d.server.getState().userByUid(ada).gifs.containsKey("g1"));
        }

        // The emoji panel's GIF tab lists it; a tap sends it again.
        shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(0);
        ((SomaEmojiTabPageIndicator) shownWithId(screen, R.id.emoji_indicator)).getmTabLayout().getChildAt(0).performClick();
        AppDriver.idle(0);
        RecyclerView saved = await(() -> {
            RecyclerView list = (RecyclerView) shownWithId(shownWithId(screen, R.id.emoji_container), R.id.recycler_view);
            // Both the adapter count and the laid-out child count must be 1, so the saved GIF's
            // row really exists in the view and can be clicked.
            return list != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1 ? list : null;
        }, "the GIF tab lists the saved GIF");
        saved.getChildAt(0).performClick();
        AppDriver.idle(0);
        assertEquals("g1", friendGetsGif(chat).gifid);
        // Tapping the emoji button again closes the panel before the chat is checked for the
        // second bubble.
        shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(200);
        ChatMediaSteps.awaitNewest(screen, GifMessageItem.class, 2, "the chat shows the second GIF");

        // Bob's GIF is downloaded and shown.
        ChatMediaSteps.friendSends(chat, EChatSubItemType.EChatSubItemType_Gif.getValue(), new IMChatGifItemPB.Builder()
                .gifid("g2").url(dog).prevurl(dog).width(200).height(200).build(), 4701L);
        // Bob's GIF is awaited by count first, and only then is the list scrolled to it.
        ListView messages = (ListView) shownWithId(screen, R.id.msgListView);
        await(() -> ChatMediaSteps.listed(screen, GifMessageItem.class).size() == 3 ? true : null, "Bob's GIF comes in");
        // Jumping to the last position brings Bob's GIF, the third GifMessageItem, into view so it
        // gets laid out and can load.
        messages.setSelection(messages.getCount() - 1);
        View received = ChatMediaSteps.awaitNewest(screen, GifMessageItem.class, 3, "the chat shows Bob's GIF");
        // Neither progress nor retry showing means the download finished rather than failed.
        await(() -> received.findViewById(R.id.circle_progress).isShown() || received.findViewById(R.id.retry).isShown()
                ? null : true, "Bob's GIF is loaded");
    }

    /**
     * Takes the message Bob's phone got, asserts it is a GIF item, and returns its decoded payload
     * so callers can compare the gifid.
     */
    private static IMChatGifItemPB friendGetsGif(FriendChat chat) throws Exception {
        P2PMessageNotify got = chat.friendGets(10000);
        assertNotNull("Bob's phone gets the GIF", got);
        assertEquals(EChatSubItemType.EChatSubItemType_Gif.getValue(), (int) got.type);
        return new Wire().parseFrom(got.data.toByteArray(), IMChatGifItemPB.class);
    }
}

package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.chat.item.StickerItem;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupSteps;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.compsticker.proto.StickerPB;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatShareStickerItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatStickerItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Stickers job 5: Bob sends the user a sticker of a free set; the user forwards it from the
 * sticker's menu to Cleo, and Cleo's phone gets the same sticker; then the user shares the set
 * from its page in the store with Cleo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ForwardStickerTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        // Created in setUp and stopped in tearDown, so each test gets its own driver and server.
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userForwardsBobsStickerToCleo() throws Exception {
        StandinState s = d.server.getState();
        // The set is added while holding the server state's lock.
        synchronized (s) {
            // Set 9 is free (price 0.0), online, downloadable and holds 3 stickers.
            s.stickers.put(9L, new StickerPB.Builder().sid(9L).type(1).supportType(1).title("Owls")
                    .description("Owls set").availabilityTime(0).price(0.0).stickerCount(3).online(true)
                    .priority(9).inviteTimes(0).downloadPrivilege(true).build());
            // Stamps the sticker list with the next server time after adding the set.
            s.stickerTime = s.nextSrvTime();
            // Only sticker 2's file exists, matching the stickerid Bob sends below.
            s.stickerFiles.put(9L, java.util.Collections.singletonMap("2.gif", "GIF89a owl".getBytes()));
        }
        GroupSteps people = new GroupSteps(d);
        View screen = people.bobChat.openChat("6505550101", "Ada");
        // Gives the user a chat with Cleo, which the forward screens list.
        PeerText.send(people.cleoPhone, people.cleo, LoginedUserManager.getCurrentUser().getUserId(), 4700L, "Hi Ada");
        ChatMediaSteps.friendSends(people.bobChat, EChatSubItemType.EChatSubItemType_Sticker.getValue(),
                new IMChatStickerItemPB.Builder().setid(9L).stickerid(2L).build(), 4801L);
        // Bob's sticker is the first StickerItem in the chat.
        View bobs = ChatMediaSteps.awaitNewest(screen, StickerItem.class, 1, "the chat shows Bob's sticker");
        // The bubble is fetched again on each try; the ternary gives null until the picture view
        // is visible, so await keeps waiting.
        await(() -> ChatMediaSteps.awaitNewest(screen, StickerItem.class, 1, "Bob's sticker")
                .findViewById(R.id.gifContent).getVisibility() == View.VISIBLE ? true : null, "the sticker's picture is fetched and shown");
        // Looked up again after the picture shows instead of reusing the earlier reference.
        bobs = ChatMediaSteps.awaitNewest(screen, StickerItem.class, 1, "the chat shows Bob's sticker");
        // A long press opens the sticker's menu; idle lets the dialog come up before it is
        // awaited.
        bobs.performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the sticker's menu"), d.app.getString(R.string.chat_forward));

        Intent started = d.awaitStarted(ForwardActivity.class);
        ForwardActivity forward = d.open(ForwardActivity.class, started);
        View picker = forward.getWindow().getDecorView();
        TextView cleo = await(() -> find(picker, TextView.class, "Cleo"), "the forward screen lists the chat with Cleo");
        FriendChat.tapRow(cleo);
        AlertDialog confirm = d.awaitDialog("the app asks to confirm");
        // Confirming sends the sticker to the chosen chat.
        AppDriver.tapPositive(confirm);

        // Picks the sticker message among what Cleo's phone receives.
        P2PMessageNotify got = FriendChat.p2pOfType(people.cleoPhone, EChatSubItemType.EChatSubItemType_Sticker.getValue(), 10000);
        assertNotNull("Cleo's phone gets the sticker", got);
        // The forwarded sticker comes from the user, not from Bob.
        assertEquals(LoginedUserManager.getCurrentUser().getUserId(), (long) got.fromuid);
        IMChatStickerItemPB sticker = new Wire().parseFrom(got.data.toByteArray(), IMChatStickerItemPB.class);
        // Cleo gets the same set and sticker ids that Bob sent, 9 and 2.
        assertEquals(9L, (long) sticker.setid);
        assertEquals(2L, (long) sticker.stickerid);

        // The user shares the whole set from its page in the store.
        AppDriver.idle(500);
        // The emoji panel is opened from the chat screen; its add button leads to the store.
        AppDriver.shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(0);
        await(() -> AppDriver.shownWithId(screen, R.id.sticker_add), "the emoji panel offers the store").performClick();
        AppDriver.idle(0);
        // The set's row is found by its title in the store list.
        FriendChat.tapRow(await(() -> storeTitle(screen, "Owls"), "the store lists the Owls set"));
        // Taps the set page's menu entry at index 1, which starts the share screen awaited next.
        SocialGroupSteps.tapMenu(screen, 1);
        ForwardActivity sharing = d.open(ForwardActivity.class, d.awaitStarted(ForwardActivity.class));
        View picker2 = sharing.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(picker2, TextView.class, "Cleo"), "the share screen lists the chat with Cleo"));
        AppDriver.tapPositive(d.awaitDialog("the app asks to confirm the share"));
        // Sharing a whole set uses the ShareSticker type, not Sticker.
        P2PMessageNotify set = FriendChat.p2pOfType(people.cleoPhone, EChatSubItemType.EChatSubItemType_ShareSticker.getValue(), 10000);
        assertNotNull("Cleo's phone gets the set", set);
        IMChatShareStickerItemPB shared = new Wire().parseFrom(set.data.toByteArray(), IMChatShareStickerItemPB.class);
        assertEquals(9L, (long) shared.setid);
        // The share carries the set's title as the server stored it.
        assertEquals("Owls", shared.stickertitle);
    }

    /** The title of the set in the store's list on screen, or null. */
    private static TextView storeTitle(View screen, String title) {
        // Collects every TextView under the screen, then keeps only the store's title views.
        java.util.List<TextView> titles = new java.util.ArrayList<TextView>();
        FriendChat.collect(screen, TextView.class, titles);
        for (TextView t : titles) {
            // Matching on the sticker_title id keeps other texts that may read the same from being
            // tapped.
            if (t.getId() == R.id.sticker_title && title.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }
}

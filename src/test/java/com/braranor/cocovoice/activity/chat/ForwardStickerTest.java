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
import com.braranor.cocovoice.dao.LoginedUserManager;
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

import standin.server.StandinState;

/**
 * Stickers job 5: Bob sends the user a sticker of a free set; the user forwards it from the
 * sticker's menu to Cleo, and Cleo's phone gets the same sticker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ForwardStickerTest {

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
    public void userForwardsBobsStickerToCleo() throws Exception {
        StandinState s = d.server.getState();
        synchronized (s) {
            s.stickers.put(9L, new StickerPB.Builder().sid(9L).type(1).supportType(1).title("Owls")
                    .description("Owls set").availabilityTime(0).price(0.0).stickerCount(3).online(true)
                    .priority(9).inviteTimes(0).downloadPrivilege(true).build());
            s.stickerTime = s.nextSrvTime();
        }
        GroupSteps people = new GroupSteps(d);
        View screen = people.bobChat.openChat("6505550101", "Ada");
        PeerText.send(people.cleoPhone, people.cleo, LoginedUserManager.getCurrentUser().getUserId(), 4700L, "Hi Ada");
        ChatMediaSteps.friendSends(people.bobChat, EChatSubItemType.EChatSubItemType_Sticker.getValue(),
                new IMChatStickerItemPB.Builder().setid(9L).stickerid(2L).build(), 4801L);
        View bobs = ChatMediaSteps.awaitNewest(screen, StickerItem.class, 1, "the chat shows Bob's sticker");
        bobs.performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the sticker's menu"), d.app.getString(R.string.chat_forward));

        Intent started = d.awaitStarted(ForwardActivity.class);
        ForwardActivity forward = d.open(ForwardActivity.class, started);
        View picker = forward.getWindow().getDecorView();
        TextView cleo = await(() -> find(picker, TextView.class, "Cleo"), "the forward screen lists the chat with Cleo");
        FriendChat.tapRow(cleo);
        AlertDialog confirm = d.awaitDialog("the app asks to confirm");
        AppDriver.tapPositive(confirm);

        P2PMessageNotify got = FriendChat.p2pOfType(people.cleoPhone, EChatSubItemType.EChatSubItemType_Sticker.getValue(), 10000);
        assertNotNull("Cleo's phone gets the sticker", got);
        assertEquals(LoginedUserManager.getCurrentUser().getUserId(), (long) got.fromuid);
        IMChatStickerItemPB sticker = new Wire().parseFrom(got.data.toByteArray(), IMChatStickerItemPB.class);
        assertEquals(9L, (long) sticker.setid);
        assertEquals(2L, (long) sticker.stickerid);
    }
}

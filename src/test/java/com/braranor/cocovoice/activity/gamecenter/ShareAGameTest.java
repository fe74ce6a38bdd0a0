/*
 * Plays out a round trip of a shared mini-game: the friend sends a game card, the user opens it
 * full-screen, shares it from the game's more menu through the forward screen back to that friend,
 * and the test checks the message that reaches the friend's phone. FriendChat supplies both ends
 * of the chat and the taps on menu items, rows and dialogs. The received message is decoded so
 * that the game's name and URL can be compared with what was sent.
 */
package com.braranor.cocovoice.activity.gamecenter;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatMiniGameItemPB;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okio.ByteString;

/**
 * Games job 4: the user plays the game a friend shared, shares it from the game's menu into the
 * chat with that friend, and the friend's phone gets the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ShareAGameTest {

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
    public void userSharesTheGameBackToTheFriend() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550322", "Bob");
        View screen = chat.openChatFromChatList("6505550321", "Ada", "Hi Ada!");
        String gameUrl = d.server.httpBaseUrl() + "games/owl-run.html";
        // Only the name and the URL are checked after the round trip; the other fields just
        // complete the game.
        MiniGamePB game = new MiniGamePB.Builder().app_id(5L).game_id("g5").name("Owl Run")
                .description("Run, owl, run").game_url(gameUrl).build();
        chat.friendSends(EChatSubItemType.EChatSubItemType_Mini_Game.getValue(),
                ByteString.of(new IMChatMiniGameItemPB.Builder().game(game).build().toByteArray()), 4102L);
        ListView messages = (ListView) AppDriver.shownWithId(screen, R.id.msgListView);
        // Each poll scrolls to the last row and idles the main looper, so the new card's views are
        // bound before find looks for the title.
        View card = await(() -> {
            messages.setSelection(messages.getCount() - 1);
            AppDriver.idle(0);
            return find(screen, TextView.class, "Owl Run");
        }, "the chat shows the game Bob shared");
        // Climbs from the title until it reaches the view holding msgContent, which is the card's
        // tap target.
        while (card.findViewById(R.id.msgContent) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.msgContent).performClick();
        // awaitStarted returns the intent the tap started, and d.open builds the game screen from
        // it.
        MiniGameFsActivity play = d.open(MiniGameFsActivity.class, d.awaitStarted(MiniGameFsActivity.class));

        // game_more opens the game's menu; idling lets the menu show before the Share item is
        // tapped.
        play.findViewById(R.id.game_more).performClick();
        AppDriver.idle(0);
        FriendChat.tapMenuItem(d.app.getString(R.string.Share));
        Intent started = d.awaitStarted(ForwardActivity.class);
        ForwardActivity forward = d.open(ForwardActivity.class, started);
        View picker = forward.getWindow().getDecorView();
        // await is needed because the forward screen fills its list of chats after it opens.
        TextView bob = await(() -> find(picker, TextView.class, "Bob"), "the forward screen lists the chat with Bob");
        FriendChat.tapRow(bob);
        AlertDialog confirm = d.awaitDialog("the app asks to confirm");
        // The confirm dialog names the receiver, so this shows the chat with Bob was picked.
        assertEquals("Send to Bob?", AppDriver.messageOf(confirm));
        AppDriver.tapPositive(confirm);

        // Waits for a message of the mini-game type to reach Bob's phone, with 10000 as the limit.
        P2PMessageNotify got = FriendChat.p2pOfType(chat.friendPhone,
                EChatSubItemType.EChatSubItemType_Mini_Game.getValue(), 10000);
        assertNotNull("Bob's phone gets the game", got);
        // The sender must be the signed-in user, which shows the game was sent from Ada's side.
        assertEquals(LoginedUserManager.getCurrentUser().getUserId(), (long) got.fromuid);
        // The message data is an IMChatMiniGameItemPB, and its game field holds the shared game.
        MiniGamePB shared = WireUtils.parseMessage(got.data.toByteArray(), IMChatMiniGameItemPB.class).game;
        assertEquals("Owl Run", shared.name);
        assertEquals(gameUrl, shared.game_url);
        // The forward screen finishes once the send is confirmed.
        assertTrue("the forward screen closes", forward.isFinishing());
    }
}

/*
 * Tests the @game bot in a one-to-one chat with Bob. Two mini-games are put in the standin
 * server's catalog, the user types the bot command one key at a time, and the suggestion list
 * under the input is watched as the query narrows. Choosing Owl Run must clear the input and send
 * Bob a mini-game item naming g5. Tapping the card the chat then shows must start
 * MiniGameFsActivity loading the game's URL. keyIn and awaitGames are the helpers these steps
 * share.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.item.MiniGameItem;
import com.braranor.cocovoice.activity.gamecenter.MiniGameFsActivity;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatMiniGameItemPB;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A mini-game in a chat: the user searches the games with "@game" (a search that finds nothing
 * closes the list), sends one to Bob and opens it from its card in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GameMessageTest {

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
    public void userSendsAGameAndOpensIt() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        String owlUrl = d.server.httpBaseUrl() + "games/owl-run.html";
        // Both games go in under the state's lock, so other code holding that lock sees either
        // neither game or both.
        synchronized (d.server.getState()) {
            d.server.getState().miniGames.put("g5", new MiniGamePB.Builder().app_id(5L).game_id("g5").name("Owl Run")
                    .description("Run, owl, run").game_url(owlUrl).build());
            d.server.getState().miniGames.put("g6", new MiniGamePB.Builder().app_id(6L).game_id("g6").name("Fish Dive")
                    .description("Dive deep").game_url(d.server.httpBaseUrl() + "games/fish.html").build());
        }
        View screen = chat.openChat("6505550101", "Ada");
        EditText input = (EditText) shownWithId(screen, R.id.textMsgEditText);

        // The bot lists every game; the words typed after it narrow the list, and a word that
        // finds nothing closes it.
        keyIn(input, "@game ");
        // With nothing after "@game " both catalog games, g5 and g6, match, so the list must hold
        // exactly 2 items.
        awaitGames(screen, 2, "the bot lists the games");
        keyIn(input, "zebra");
        // "zebra" matches neither game, so the list view must leave the screen altogether rather
        // than show zero rows.
        await(() -> shownWithId(screen, R.id.chat_mention_list) == null ? true : null, "no games show");

        // Clearing first makes the next query "@game owl" alone, not a continuation of "zebra".
        input.setText("");
        keyIn(input, "@game owl");
        RecyclerView games = awaitGames(screen, 1, "the bot lists the game found for owl");
        assertNotNull(find(games, TextView.class, "Owl Run"));
        // Clicking the first row picks the game, which sends it and empties the input.
        games.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle(0);
        assertEquals("the field is cleared", "", input.getText().toString());

        P2PMessageNotify got = chat.friendGets(10000);
        assertNotNull("Bob's phone gets the game", got);
        assertEquals(EChatSubItemType.EChatSubItemType_Mini_Game.getValue(), (int) got.type);
        // The item's data is an IMChatMiniGameItemPB, decoded here with Wire, and its game must be
        // the one picked, g5.
        assertEquals("g5", new Wire().parseFrom(got.data.toByteArray(), IMChatMiniGameItemPB.class).game.game_id);

        // The chat shows the game's card; a tap opens the game full-screen on its page.
        View card = ChatMediaSteps.awaitNewest(screen, MiniGameItem.class, 1, "the chat shows the game sent");
        assertNotNull(find(card, TextView.class, "Owl Run"));
        card.performClick();
        // The card's tap only asks for MiniGameFsActivity; d.open builds it from the captured
        // intent so its web view exists.
        MiniGameFsActivity play = d.open(MiniGameFsActivity.class, d.awaitStarted(MiniGameFsActivity.class));
        // Unlike a prefix check, this demands the exact URL stored for g5 in the catalog.
        assertEquals(owlUrl, shadowOf((WebView) play.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Types the text a key at a time, as a user does, the screen answering each key. */
    private static void keyIn(EditText input, String text) {
        // "@game " becomes six type calls, the last a space, so the screen reacts to "@", "@g" and
        // each later prefix in turn.
        for (char c : text.toCharArray()) {
            type(input, String.valueOf(c));
        }
    }

    /**
     * Returns the mention list once it is shown, has an adapter and holds exactly count items; any
     * other count counts as not ready, so a list caught part-way through narrowing does not end
     * the wait.
     */
    private static RecyclerView awaitGames(View screen, int count, String what) throws Exception {
        return await(() -> {
            RecyclerView list = (RecyclerView) shownWithId(screen, R.id.chat_mention_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count ? list : null;
        }, what);
    }
}

package com.braranor.cocovoice.activity.gamecenter;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatMiniGameItemPB;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import okio.ByteString;

/**
 * Games job 3: a friend shares an H5 mini-game into the chat; the user taps its card and the game
 * opens full-screen on the game's page; the page asks the app for the player through its script
 * bridge and gets an answer; it asks for a video ad, of which there is none (ads job 5); the close
 * button leaves the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PlayAMiniGameTest {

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
    public void userOpensTheGameAFriendSharedAndPlaysIt() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550312", "Bob");
        View screen = chat.openChatFromChatList("6505550311", "Ada", "Hi Ada!");
        String gameUrl = d.server.httpBaseUrl() + "games/owl-run.html";
        MiniGamePB game = new MiniGamePB.Builder().app_id(5L).game_id("g5").name("Owl Run")
                .description("Run, owl, run").game_url(gameUrl).build();
        chat.friendSends(EChatSubItemType.EChatSubItemType_Mini_Game.getValue(),
                ByteString.of(new IMChatMiniGameItemPB.Builder().game(game).build().toByteArray()), 4002L);

        // The user scrolls the chat down to Bob's new message.
        ListView messages = (ListView) AppDriver.shownWithId(screen, R.id.msgListView);
        View card = await(() -> {
            messages.setSelection(messages.getCount() - 1);
            AppDriver.idle(0);
            return find(screen, TextView.class, "Owl Run");
        }, "the chat shows the game Bob shared");
        while (card.findViewById(R.id.msgContent) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.msgContent).performClick();
        MiniGameFsActivity play = d.open(MiniGameFsActivity.class, d.awaitStarted(MiniGameFsActivity.class));
        WebView page = (WebView) play.findViewById(R.id.webview);
        assertEquals(gameUrl, shadowOf(page).getLastLoadedUrl());
        assertFalse("no error page over the game", play.findViewById(R.id.webview_errorpage).isShown());

        // The game's page asks for the player through the app's "sdk" bridge.
        Object sdk = shadowOf(page).getJavascriptInterface("sdk");
        java.lang.reflect.Method userInfo = sdk.getClass().getMethod("xcgame_userInfo");
        userInfo.setAccessible(true);
        userInfo.invoke(sdk);
        // (the player's data goes encrypted under the game's key, which the first commit leaves
        // as a placeholder: the answer carries nothing here)
        await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:XCGame.userInfo(") ? true : null,
                "the app answers the page");

        // Ads job 5: the game asks whether a video ad would revive the player; the ad service has
        // none, so the app says no and asks for one; the game asks to show it anyway and the app
        // says it failed to load.
        java.lang.reflect.Method adIsAvailable = sdk.getClass().getMethod("xcgame_adIsAvailable");
        adIsAvailable.setAccessible(true);
        adIsAvailable.invoke(sdk);
        await(() -> "javascript:XCGame.adIsAvailable(\"false\")".equals(shadowOf(page).getLastLoadedUrl()) ? true : null,
                "the app tells the page no ad is ready");
        assertTrue("the app asks for the ad", AdsManager.getInstance().findAd("ads.game.resurrection") != null);
        java.lang.reflect.Method advertising = sdk.getClass().getMethod("xcgame_advertising");
        advertising.setAccessible(true);
        advertising.invoke(sdk);
        await(() -> "Loading failed".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the app says the ad failed to load");
        assertFalse(play.isFinishing());

        play.findViewById(R.id.game_close).performClick();
        assertTrue(play.isFinishing());
    }
}

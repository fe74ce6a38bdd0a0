package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.gamecenter.MiniGameFsActivity;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Links in messages: Bob's messages hold a web page and a mini-game link; the chat shows them as
 * links, the web page opens in the phone's browser and the mini-game link opens the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class LinksInMessagesTest {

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
    public void userOpensTheLinksBobSends() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        String owlUrl = d.server.httpBaseUrl() + "games/owl-run.html";
        synchronized (d.server.getState()) {
            d.server.getState().miniGames.put("g5", new MiniGamePB.Builder().app_id(5L).game_id("g5").name("Owl Run")
                    .description("Run, owl, run").game_url(owlUrl).build());
        }
        View screen = chat.openChat("6505550101", "Ada");
        chat.friendSays("Read https://news.example.org/today please", 4901L);
        chat.friendSays("Play https://im-service.example/minigame?appid=5&gameid=g5 now", 4902L);
        ListView messages = (ListView) AppDriver.shownWithId(screen, R.id.msgListView);
        TextView game = await(() -> {
            messages.setSelection(messages.getCount() - 1);
            AppDriver.idle(0);
            return find(screen, TextView.class, "Play https://im-service.example/minigame?appid=5&gameid=g5 now");
        }, "the chat shows Bob's game link");
        TextView page = find(screen, TextView.class, "Read https://news.example.org/today please");

        tapLink(page);
        Intent browser = shadowOf(d.app).getNextStartedActivity();
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(d.app).getNextStartedActivity();
        }
        assertEquals("the phone's browser opens the page", "https://news.example.org/today", String.valueOf(browser.getData()));

        tapLink(game);
        MiniGameFsActivity play = d.open(MiniGameFsActivity.class, d.awaitStarted(MiniGameFsActivity.class));
        assertEquals(owlUrl, shadowOf((WebView) play.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Taps the one link the message shows. */
    private static void tapLink(TextView text) {
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertTrue("the message shows a link", links.length > 0);
        links[0].onClick(text);
        AppDriver.idle(0);
    }
}

package com.braranor.cocovoice.activity.news;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.misc.proto.NS_HTTP_ERRCODE;
import com.selvevik.javaserver.misc.proto.SomaNewsItemPB;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * News job 8: the app reports to the server how the news loads: the feed's request when the user
 * opens the news, its cards' picture loads (one the server has, one it has not) with their
 * addresses and codes, and an article's page load, here one that fails, with its address and code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ReportNewsLoadsTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    private String report(String kind, String text) {
        StandinState s = d.server.getState();
        synchronized (s) {
            for (String line : s.reports) {
                if (line.startsWith(kind) && line.contains(text)) {
                    return line;
                }
            }
        }
        return null;
    }

    /** What the platform does when the card's picture view comes on screen. */
    private static void pictureOnScreen(View feed, String title) {
        View card = find(feed, TextView.class, title);
        while (card.findViewById(R.id.image) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.image).onVisibilityAggregated(true);
    }

    @Test
    public void theAppReportsTheFeedItsPicturesAndAnArticleThatFailsToLoad() throws Exception {
        NewsSteps.newsOpen(d);
        StandinState s = d.server.getState();
        synchronized (s) {
            s.news.add(NewsSteps.news(d, "n9", "Storm closes the harbour", 0, 0, System.currentTimeMillis() - 2000));
            // n10's picture is one the server has (served as its sticker files are); n9's it has not.
            s.news.add(new SomaNewsItemPB.Builder(NewsSteps.news(d, "n10", "Library opens late", 0, 0, System.currentTimeMillis() - 1000))
                    .imgurl(d.server.httpBaseUrl() + "sticker/7/300x300/n10.png").build());
            s.stickerFiles.put(7L, Collections.singletonMap("n10_300x300.jpg", "GIF89a library".getBytes()));
        }
        View feed = NewsSteps.openFeed(d, "6505550332", "Library opens late");
        await(() -> report("news list report", "request_type=0"), "the server gets the feed's load report");

        // The device puts the two cards on screen (the test's windows stay hidden): their pictures load.
        pictureOnScreen(feed, "Storm closes the harbour");
        pictureOnScreen(feed, "Library opens late");
        String loaded = await(() -> report("news list report", "url=" + d.server.httpBaseUrl() + "sticker/7/300x300/n10_300x300.jpg, response_code=200,"),
                "the server gets the loaded picture's report");
        String missing = await(() -> report("news list report", "url=" + d.server.httpBaseUrl() + "news/n9_300x300.jpg, response_code=404,"),
                "the server gets the missing picture's report");
        assertTrue(loaded + missing, loaded.contains("request_type=1,") && missing.contains("request_type=1,"));

        FriendChat.tapRow(find(feed, TextView.class, "Storm closes the harbour"));
        String article = d.server.httpBaseUrl() + "news/n9.html";
        WebView page = await(() -> {
            WebView w = (WebView) shownWithId(feed, R.id.webview);
            return w != null && article.equals(shadowOf(w).getLastLoadedUrl()) ? w : null;
        }, "the article starts loading in the app");
        // The web engine cannot reach the article's host.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", article);
        AppDriver.idle(0);
        String failed = await(() -> report("news detail report", "url=" + article), "the server gets the article's failed load");
        assertTrue(failed, failed.contains("response_code=" + NS_HTTP_ERRCODE.TYPE_HOST_LOOKUP_FAIL.getValue() + ","));
        assertTrue(failed, failed.startsWith("news detail report from uid " + LoginedUserManager.getCurrentUser().getUserId()));
    }
}

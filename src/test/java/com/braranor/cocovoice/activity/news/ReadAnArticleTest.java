/*
 * Checks that tapping a news card opens the article inside the app without an error page, and that
 * the article's "more" menu copies its link and opens it in the browser. Two articles are seeded
 * and the newer one, n8, is opened. The shadow web view does not fire page callbacks by itself, so
 * the test reports the page finish before it checks for an error page. The two menu steps then use
 * that same open article.
 */
package com.braranor.cocovoice.activity.news;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * News job 6: the user taps a news card and reads the article in the app; its menu copies the
 * article's link (to paste into a chat) and opens it in the phone's browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ReadAnArticleTest {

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
    public void userReadsAnArticleCopiesItsLinkAndOpensItInTheBrowser() throws Exception {
        NewsSteps.newsOpen(d);
        StandinState s = d.server.getState();
        synchronized (s) {
            // n8 is 1000 ms newer than n7, so it is the item openFeed waits for and the one
            // tapped.
            s.news.add(NewsSteps.news(d, "n7", "Bridge reopens downtown", 0, 0, System.currentTimeMillis() - 2000));
            s.news.add(NewsSteps.news(d, "n8", "Harvest festival this weekend", 0, 0, System.currentTimeMillis() - 1000));
        }
        View feed = NewsSteps.openFeed(d, "6505550173", "Harvest festival this weekend");
        FriendChat.tapRow(find(feed, TextView.class, "Harvest festival this weekend"));
        String article = d.server.httpBaseUrl() + "news/n8.html";
        WebView page = await(() -> {
            WebView w = (WebView) shownWithId(feed, R.id.webview);
            return w != null && article.equals(shadowOf(w).getLastLoadedUrl()) ? w : null;
        }, "the article opens in the app");
        // Robolectric's web view loads nothing on its own, so the finish callback is sent by hand
        // for the app to settle the page.
        shadowOf(page).getWebViewClient().onPageFinished(page, article);
        assertFalse("no error page over the article", ((View) page.getParent()).findViewById(R.id.webview_errorpage).isShown());
        // Runs the main looper's queued tasks so the menu is ready before it is tapped.
        AppDriver.idle(0);

        // The item is found by its localized title; after the tap the clipboard must hold exactly
        // n8's article URL.
        NewsSteps.tapMore(feed, d.app.getString(R.string.chat_weblink_url));
        ClipboardManager clipboard = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(article, String.valueOf(clipboard.getText()));

        NewsSteps.tapMore(feed, d.app.getString(R.string.com_web_openinbrowser));
        // The browser is started as an ACTION_VIEW intent whose data is the article's URL, and
        // Robolectric records that intent rather than starting an activity.
        Intent browser = shadowOf(d.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(article, browser.getDataString());
    }
}

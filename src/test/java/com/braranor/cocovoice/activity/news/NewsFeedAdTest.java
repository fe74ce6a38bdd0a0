/*
 * Checks that an ad the test server supplies shows among the news and that both its tap and its
 * showing are reported back. The test seeds five news items and one ad into the server's shared
 * state under its lock, then opens the feed and scrolls until the ad's text is shown. Tapping the
 * ad must produce a click report and open the ad's link in a web view. Only after that page is
 * closed and the feed is left with back does the showing report get checked, so these steps must
 * stay in this order.
 */
package com.braranor.cocovoice.activity.news;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.selvevik.javaserver.misc.proto.SomanewsAdInfoPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.server.StandinState;

/**
 * Ads jobs 2 and 8: the server's own ad shows among the news in the feed; the user taps it, the app
 * reports the click to the server and opens the ad's page; leaving the feed reports the ad's showing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class NewsFeedAdTest {

    /**
     * A fresh driver per test, built in setUp and stopped in tearDown, so no app or server state
     * carries over between tests.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Returns the first server report that starts with "ad trace" and contains the text, or null
     * if there is none yet; the null lets await keep polling until the report arrives.
     */
    private String trace(String text) {
        StandinState s = d.server.getState();
        // The server's state is written while the app runs and is read here, so every access takes
        // the state's own lock.
        synchronized (s) {
            for (String line : s.reports) {
                if (line.startsWith("ad trace") && line.contains(text)) {
                    return line;
                }
            }
        }
        return null;
    }

    @Test
    public void theFeedShowsTheServersAdWhoseTapIsReportedAndOpensItsPage() throws Exception {
        NewsSteps.newsOpen(d);
        StandinState s = d.server.getState();
        synchronized (s) {
            // For i from 1 to 5 the times are now-9999 through now-9995, so "Town news 5" is the
            // newest item and the one openFeed waits for.
            for (int i = 1; i <= 5; i++) {
                s.news.add(NewsSteps.news(d, "a" + i, "Town news " + i, 0, 0, System.currentTimeMillis() - 10000 + i));
            }
            // Ad 55 has one picture and an Android link, both on the test server; its introduction
            // text is how the test later finds it on screen.
            s.newsAds.add(new SomanewsAdInfoPB.Builder().ad_id(55L).ad_introduction("Fresh bread daily").button_text("Order")
                    .image_type(0).pic_urls(Arrays.asList(d.server.httpBaseUrl() + "ads/55.png"))
                    .android_link_url(d.server.httpBaseUrl() + "ads/55.html").build());
        }
        View feed = NewsSteps.openFeed(d, "6505550333", "Town news 5");
        ListView list = find(feed, ListView.class);
        assertFalse("no new-news banner before a refresh", feed.findViewById(R.id.ll_loaded_news).isShown());
        // Brings row 4 into view so the ad can come on screen; the test then waits for the ad's
        // text rather than assuming the row it sits in.
        list.setSelection(4);
        TextView ad = await(() -> {
            TextView t = find(feed, TextView.class, "Fresh bread daily");
            return t != null && t.isShown() ? t : null;
        }, "the feed shows the ad among the news");
        FriendChat.tapRow(ad);
        String click = await(() -> trace("adId=55"), "the server gets the ad's click");
        // A click is reported with pageAction=1; the showing report checked at the end carries
        // pageAction=0 at the same position.
        assertTrue(click, click.contains("adPosition=ads.news.soma, adSource=0, pageAction=1,"));
        // The ad's page opens in the app.
        String link = d.server.httpBaseUrl() + "ads/55.html";
        // The ad's page opens through a new start of the main activity; the driver waits for that
        // intent and delivers it to the running activity.
        MainTabActivity main = d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View screen = main.getWindow().getDecorView();
        WebView page = await(() -> {
            // A web view with the id is not enough; its last loaded URL must equal the ad's link.
            WebView w = (WebView) AppDriver.shownWithId(screen, R.id.webview);
            return w != null && link.equals(shadowOf(w).getLastLoadedUrl()) ? w : null;
        }, "the ad's page opens");
        // The user closes the page (its toolbar's close button) and leaves the feed with back: the
        // ad's showing is reported then.
        ViewParent pageRoot = page.getParent();
        // Walks up from the web view until an ancestor holds a Toolbar, which is the page whose
        // close button is pressed next.
        while (find((View) pageRoot, Toolbar.class) == null) {
            pageRoot = pageRoot.getParent();
        }
        find(find((View) pageRoot, Toolbar.class), ImageButton.class).performClick();
        // Having the ad's row shown again confirms the page has closed and the feed is back on top
        // before back is pressed.
        await(() -> ad.isShown() ? true : null, "the feed shows again");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Matches on position, source and pageAction=0 and then checks the ad id, so a report for
        // some other ad would fail the assertion.
        String shown = await(() -> trace("adPosition=ads.news.soma, adSource=0, pageAction=0,"), "the server gets the ad's showing");
        assertTrue(shown, shown.contains("adId=55"));
    }
}

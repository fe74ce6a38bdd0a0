/*
 * Checks that sharing an article to moments posts a web-link moment carrying the article's link,
 * title, description and picture. A custom web view shadow keeps getUrl returning the page's
 * address after the app loads "javascript:" URLs into the view. The test plays the web engine's
 * part: it reports progress and page finish, then calls the page's JavaScript bridge with the
 * picture, description and title. Only after those calls does it fill in and post the composer,
 * then read the stored moment back from the server and decode it with Wire.
 */
package com.braranor.cocovoice.activity.news;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.social.friendcircle.MomentsSteps;
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.snsapp.proto.SnsWebClipTopicPB;
import com.squareup.wire.Wire;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandinState;

/**
 * Moments job 11 for a news item: the user reads an article and shares it on moments from its
 * menu; the composer opens with the article, she adds a line and posts, and the server has a
 * web-link moment with the article's link, title and picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = ShareArticleToMomentsTest.PageEngine.class)
public class ShareArticleToMomentsTest {

    /** The phone's web engine: a script run on the page leaves the page's address as it is. */
    @Implements(WebView.class)
    public static class PageEngine extends ShadowWebView {
        /**
         * Holds the last loaded URL that is not a script; it stays null until the first page load.
         */
        private String pageUrl;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Calls super first so getLastLoadedUrl still records every URL, script ones included,
            // which the test asserts on after the share tap.
            super.loadUrl(url);
            // Any URL with the "javascript:" prefix is treated as a script run on the current
            // page, so it leaves pageUrl unchanged.
            if (!url.startsWith("javascript:")) {
                pageUrl = url;
            }
        }

        @Implementation
        @Override
        protected String getUrl() {
            // Answers with the page's address even after scripts have run, where the last loaded
            // URL would be the script itself.
            return pageUrl;
        }
    }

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
    public void userSharesAnArticleOnMoments() throws Exception {
        NewsSteps.newsOpen(d);
        StandinState s = d.server.getState();
        synchronized (s) {
            s.news.add(NewsSteps.news(d, "n7", "Bridge reopens downtown", 0, 0, System.currentTimeMillis() - 2000));
            s.news.add(NewsSteps.news(d, "n8", "Harvest festival this weekend", 0, 0, System.currentTimeMillis() - 1000));
        }
        View feed = NewsSteps.openFeed(d, "6505550174", "Harvest festival this weekend");
        // The user's uid is read now, while the signed-in user is known, and used later to find
        // her moment on the server.
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        FriendChat.tapRow(find(feed, TextView.class, "Harvest festival this weekend"));
        String article = d.server.httpBaseUrl() + "news/n8.html";
        // This matches the imgurl that NewsSteps.news builds for n8, which is the picture the
        // bridge later supplies.
        String picture = d.server.httpBaseUrl() + "news/n8.png";
        WebView page = await(() -> {
            WebView w = (WebView) shownWithId(feed, R.id.webview);
            return w != null && article.equals(shadowOf(w).getLastLoadedUrl()) ? w : null;
        }, "the article opens in the app");
        // The browser engine tells the page is loaded.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // Both progress 100 and the page finish are sent because the shadow web view sends neither
        // on its own.
        shadowOf(page).getWebViewClient().onPageFinished(page, article);
        AppDriver.idle(0);

        // The share starts the script run, so the assertion below must follow this tap.
        NewsSteps.tapMore(feed, d.app.getString(R.string.share_on_moments));
        // The browser engine runs the app's scripts on the article: its pictures, its text, its title.
        assertEquals("javascript:window.local_obj.setTitle(document.title);", shadowOf(page).getLastLoadedUrl());
        // The bridge is looked up under "local_obj", the name the injected script uses as
        // window.local_obj.
        Object bridge = shadowOf(page).getJavascriptInterface("local_obj");
        // The JSON names the same picture both in its list and as "main", so the moment's imgurl
        // has only one possible value.
        call(bridge, "setImageUrl", "{\"urls\":[\"" + picture + "\"],\"main\":\"" + picture + "\"}");
        // The double space and the newline are there on purpose: the stored description must come
        // out as "Music and food all weekend", with each run of whitespace turned into one space.
        call(bridge, "setDescription", "Music and  food\n all weekend");
        // The title is collapsed the same way, from "Harvest festival\n  this weekend" to "Harvest
        // festival this weekend".
        call(bridge, "setTitle", "Harvest festival\n  this weekend");

        // The composer is opened from the intent the share started.
        SnsUploadActivity composer = d.open(SnsUploadActivity.class, d.awaitStarted(SnsUploadActivity.class));
        type(composer, R.id.sns_edit, "Who comes along?");
        MomentsSteps.post(composer);

        // Waits until the server holds a moment by Ada, as MomentsSteps.latestOf finds it.
        StandinState.Topic moment = await(() -> MomentsSteps.latestOf(s, ada, 0), "the server has Ada's moment");
        // The assertion's message names datatype 17 as the web-link kind.
        assertEquals("a web-link moment", 17, moment.datatype);
        // The moment's content is the serialized SnsWebClipTopicPB, so it is parsed back with Wire
        // to check each field.
        SnsWebClipTopicPB link = new Wire().parseFrom(moment.content.toByteArray(), SnsWebClipTopicPB.class);
        // The line typed in the composer becomes the moment's own desc, apart from the web clip's
        // description.
        assertEquals("Who comes along?", link.desc);
        assertEquals(article, link.webClip.url);
        assertEquals("Harvest festival this weekend", link.webClip.title);
        assertEquals("Music and food all weekend", link.webClip.desc);
        assertEquals(picture, link.webClip.imgurl);
    }

    /**
     * Calls a bridge method that takes one String through reflection, as the web engine would when
     * running the page's script.
     */
    private static void call(Object bridge, String name, String value) throws Exception {
        Method m = bridge.getClass().getMethod(name, String.class);
        // setAccessible lets the call go through even where the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(bridge, value);
        // Runs the tasks the app posts in reply before the next call or check.
        AppDriver.idle(0);
    }
}

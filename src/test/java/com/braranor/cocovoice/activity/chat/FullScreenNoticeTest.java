/*
 * Checks the full-screen notice path end to end: a rich-media message from uid 10000 carrying a
 * URL is stored in the standin server's state and pushed to the logged-in user. The app must then
 * start FullScreenNotificationWebviewActivity with that URL, whose web view loads it and closes on
 * the close link. Robolectric's web view loads nothing by itself, so the PageLoads shadow records
 * each non-script URL and posts onPageFinished to the main looper, letting the app's page-loaded
 * handling run. The test reads the recorded URL back through Shadow.extract.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatRichMediaItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import okio.ByteString;
import standin.server.StandinState;

/**
 * Notifications job 5: the server sends the user a full-screen notice (a web page from the system
 * account); once the page has loaded the app shows it over the screen in use, and the page's close
 * link closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = FullScreenNoticeTest.PageLoads.class)
public class FullScreenNoticeTest {

    /** The phone's web engine: a page it is asked to load has finished loading a moment later. */
    @Implements(WebView.class)
    public static class PageLoads extends ShadowWebView {
        /**
         * Robolectric fills this with the WebView the shadow stands for; onPageFinished needs that
         * view as its first argument.
         */
        @RealObject
        private WebView page;
        /** the last page loaded (scripts run on it aside) */
        String pageUrl;

        /**
         * Calls super first so Robolectric's own record of the load stays intact. URLs starting
         * with javascript: are scripts run on the current page, so they neither change pageUrl nor
         * report a finish: after the notice loads, loadUrl("javascript:x()") leaves pageUrl on the
         * notice. Posting the finish, instead of calling it directly, delivers it on the main
         * looper after loadUrl has returned, as on a device.
         */
        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            // The client is read at load time; with none set, the page is still recorded but no
            // finish is reported.
            final WebViewClient client = getWebViewClient();
            if (!url.startsWith("javascript:")) {
                pageUrl = url;
            }
            if (client != null && !url.startsWith("javascript:")) {
                new Handler(Looper.getMainLooper()).post(() -> client.onPageFinished(page, url));
            }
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
    public void serverNoticeShowsFullScreenAndCloses() throws Exception {
        d.activateNewUser("6505550195", "Ada");
        long uid = LoginedUserManager.getCurrentUser().getUserId();
        // The check further down only asks that the loaded URL start with notice/42, so the app
        // may change what follows, such as the #fullscreen fragment.
        String url = d.server.httpBaseUrl() + "notice/42#fullscreen";
        StandinState state = d.server.getState();
        // The notice is stored as from uid 10000 to the user, with a RichMedia type whose data is
        // an IMChatRichMediaItemPB holding the title and URL.
        StandinState.Message notice = state.storeMessage(10000L, uid, System.currentTimeMillis(), new P2PMessageNotify.Builder()
                .fromuid(10000L).touid(uid).msgid(System.currentTimeMillis()).fromnickname("Team")
                .type(EChatSubItemType.EChatSubItemType_RichMedia.getValue())
                .data(ByteString.of(new IMChatRichMediaItemPB.Builder().title("New features").url(url).urltype(0)
                        .build().toByteArray())));
        // push is retried until it reports true; the lambda turns false into null, which await
        // treats as not done yet.
        await(() -> d.server.push(uid, "P2PNtf", notice.notify.toByteArray()) ? true : null, "the server sends the notice");

        Intent shown = d.awaitStarted(FullScreenNotificationWebviewActivity.class);
        // The activity must receive exactly the URL the server sent, in the KEY_URL extra.
        assertEquals(url, shown.getStringExtra("KEY_URL"));
        FullScreenNotificationWebviewActivity page = d.open(FullScreenNotificationWebviewActivity.class, shown);
        FullScreenWebView web = (FullScreenWebView) AppDriver.find(page.findViewById(R.id.rootview), FullScreenWebView.class);
        String loaded = ((PageLoads) Shadow.extract(web)).pageUrl;
        assertTrue("the page shown is the notice the app loaded: " + loaded, loaded.startsWith(d.server.httpBaseUrl() + "notice/42"));
        // Calls the client's override hook directly with the close link, as the web view would
        // when the page's link is followed; idle(0) then gives the activity its turn to finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cocox://closeweb");
        AppDriver.idle(0);
        assertTrue("the close link closes the notice", page.isFinishing());
    }
}

/*
 * Checks sharing a friend's web page to moments. Bob posts a web-link topic from his own client,
 * and Ada, added as his friend, opens it from her timeline into the in-app page. The test drives
 * the shadowed WebView: it marks loading done, taps "share on moments", and calls the page's
 * script bridge the way the page's scripts would. It then posts from the composer and decodes
 * Ada's topic to check the address, title, description and picture that reached the server. The
 * call and shownWebView helpers carry the reflection and view search.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.news.ShareArticleToMomentsTest;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.snsapp.proto.PostTopicRequest;
import com.selvevik.javaserver.snsapp.proto.PostTopicResponse;
import com.selvevik.javaserver.snsapp.proto.SnsWebClipItemPB;
import com.selvevik.javaserver.snsapp.proto.SnsWebClipTopicPB;
import com.squareup.wire.Wire;

import java.lang.reflect.Method;

import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Moments job 11 for a web page: a friend's web-link moment opens its page in the app, which the
 * user shares on moments from the page's menu; the composer opens with the page and the server has
 * a web-link moment of the page's address (without the app's session values), title and picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = ShareArticleToMomentsTest.PageEngine.class)
public class ShareWebPageToMomentsTest {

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
    public void userSharesAWebPageOnMoments() throws Exception {
        // Bob is made directly in the server state and logged in through his own client, so his
        // moment exists before Ada's app starts.
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550292", "dev-6505550292");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        String story = "https://news.trusted1.example/harvest";
        SnsWebClipTopicPB shared = new SnsWebClipTopicPB.Builder().desc("Worth a read").webClip(new SnsWebClipItemPB.Builder()
                .title("Harvest").url(story).build()).build();
        // Bob's post goes through the same postTopic call the app uses, with the web clip
        // serialised into the content bytes; a ret of 0 is taken as success.
        PostTopicResponse posted = bobPhone.call("snsapp.postTopic", new PostTopicRequest.Builder().uid(bob.uid)
                .clientuuid(1L).datatype(17).shareto(0).content(ByteString.of(shared.toByteArray())).build(),
                PostTopicResponse.class);
        assertEquals(Integer.valueOf(0), posted.ret);

        MainTabActivity main = d.activateNewUser("6505550291", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // Ada is added to Bob's friends before the timeline opens, so the timeline fetch can
        // include Bob's moment.
        bob.friends.add(ada);
        MomentsSteps.openMoments(d, screen);
        View row = await(() -> find(screen, TextView.class, "Worth a read"), "the timeline shows Bob's link");
        // Climbs from the moment's text to its list row so the row's own web_frame is the one
        // clicked.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.web_frame).performClick();
        AppDriver.idle(0);
        // The page opens in a new MainTabActivity, which is taken from the started intent and
        // driven from here on.
        MainTabActivity web = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View pageScreen = web.getWindow().getDecorView();
        WebView page = await(() -> {
            WebView w = shownWebView(pageScreen);
            String loaded = w == null ? null : shadowOf(w).getLastLoadedUrl();
            // The match is on the prefix because the address the app loads may carry more than the
            // story's address; the test later checks that the shared address lacks these
            // additions.
            return loaded != null && loaded.startsWith(story) ? w : null;
        }, "the page opens in the app");
        // The browser engine tells the page is loaded.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        AppDriver.idle(0);

        // The first toolbar item opens the page menu, in which "share on moments" is picked by its
        // text.
        SocialGroupSteps.tapMenu(pageScreen, 0);
        FriendChat.tapMenuItem(d.app.getString(R.string.share_on_moments));
        // The browser engine runs the app's scripts on the page: its pictures, its text, its title.
        Object bridge = shadowOf(page).getJavascriptInterface("local_obj");
        String picture = "https://news.trusted1.example/field.png";
        // The main picture is empty, so the app is expected to fall back to the first of the
        // listed addresses, as the assertion at 216 checks.
        call(bridge, "setImageUrl", "{\"urls\":[\"" + picture + "\"],\"main\":\"\"}");
        // The run of three spaces checks that the description reaches the server with its
        // whitespace collapsed to one.
        call(bridge, "setDescription", "Apples   and pears");
        // The title set by the page replaces the "Harvest" title of Bob's clip; the assertion at
        // 214 expects "Harvest time".
        call(bridge, "setTitle", "Harvest time");

        SnsUploadActivity composer = d.open(SnsUploadActivity.class, d.awaitStarted(SnsUploadActivity.class));
        type(composer, R.id.sns_edit, "Join me");
        MomentsSteps.post(composer);

        StandinState.Topic moment = await(() -> MomentsSteps.latestOf(d.server.getState(), ada, 0), "the server has Ada's moment");
        // Datatype 17 is the one Bob's web-link post used above, so the shared moment must be of
        // the same kind.
        assertEquals("a web-link moment", 17, moment.datatype);
        SnsWebClipTopicPB link = new Wire().parseFrom(moment.content.toByteArray(), SnsWebClipTopicPB.class);
        assertEquals("Join me", link.desc);
        assertEquals("the page's address without the app's session values", story, link.webClip.url);
        assertEquals("Harvest time", link.webClip.title);
        assertEquals("Apples and pears", link.webClip.desc);
        assertEquals("the page's first picture, as none is its main one", picture, link.webClip.imgurl);
    }

    /**
     * Invokes a one-String public method of the bridge by name through reflection, then runs the
     * work it queued. setAccessible lets the call through when the bridge's class itself is not
     * public.
     */
    private static void call(Object bridge, String name, String value) throws Exception {
        Method m = bridge.getClass().getMethod(name, String.class);
        m.setAccessible(true);
        m.invoke(bridge, value);
        AppDriver.idle(0);
    }

    /**
     * Depth-first search, in child order, for the first WebView that isShown, that is, visible
     * along with all its ancestors; null when there is none.
     */
    private static WebView shownWebView(View root) {
        if (root instanceof WebView && root.isShown()) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = shownWebView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

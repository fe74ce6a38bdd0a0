package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.idle;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A web page inside the app opens a second one over itself; once that one is closed, the first
 * page's own buttons work on the first page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class InAppWebPageBackTest {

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
     * The guide's help page opens a second page over itself; once that one is closed, the guide's
     * own back arrow takes the guide back a page.
     */
    @Test
    public void guideGoesBackAfterAPageItOpenedIsClosed() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550193", "Ada");
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.baba_gold_gold)).performClick();
        View guide = await(() -> shownWithId(screen, R.id.gold_miji), "the gold tab shows the mining guide entry");
        guide.performClick();
        WebView page = await(() -> (WebView) shownWithId(screen, R.id.webview), "the guide opens");
        String first = await(() -> shadowOf(page).getLastLoadedUrl(), "the guide loads");

        // The user follows a link inside the guide to the help pages.
        String next = "https://help.trusted1.example/power";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        // The browser engine records the two visits and starts the next part.
        shadowOf(page).pushEntryToHistory(first);
        shadowOf(page).pushEntryToHistory(next);
        shadowOf(page).getWebViewClient().onPageStarted(page, next, null);
        idle(0);
        View back = shownWithId(screen, R.id.webview_back);
        assertTrue("the guide's back arrow is on", back.isEnabled());

        // The help page's script opens the records in a page of their own.
        Object bridge = shadowOf(page).getJavascriptInterface("local_obj");
        bridge.getClass().getMethod("urlGoJump", String.class).invoke(bridge, "https://help.trusted1.example/records");
        idle(0);
        d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        WebView records = await(() -> {
            WebView w = (WebView) shownWithId(screen, R.id.webview);
            return w != null && w != page ? w : null;
        }, "the records page opens");
        InAppWebPageTest.navigationButtonOf(InAppWebPageTest.shownToolbarAbove(records)).performClick();
        idle(500);
        await(() -> shownWithId(screen, R.id.webview) == page ? true : null, "the guide shows again");

        back.performClick();
        idle(0);
        assertEquals("the guide went back a page", 1, shadowOf(page).getGoBackInvocations());
    }
}

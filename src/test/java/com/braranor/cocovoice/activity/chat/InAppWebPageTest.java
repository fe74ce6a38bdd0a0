/*
 * Checks that a new user who taps the gold tab's label and then the mining guide entry gets a
 * WebView over the tabs, that the page loads a URL starting with the mining guide URL, and that
 * the toolbar's navigation button closes it. Each test gets a fresh AppDriver in setUp, which
 * tearDown stops. To reach the close button, shownToolbarAbove climbs from the web view through
 * its parents and searches each one's subtree with shownToolbar. navigationButtonOf then takes
 * that toolbar's first ImageButton child.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.idle;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.gold.GoldUrls;
import com.braranor.cocovoice.activity.tab.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A web page opens inside the app: on the gold tab the user taps the mining guide; the app's own
 * browser page opens over the tabs and loads the guide; its close button closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class InAppWebPageTest {

    /**
     * Created anew for each test and stopped after it, so no test inherits the app or server state
     * of another.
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

    /** The toolbar of the page that holds the view. */
    static Toolbar shownToolbarAbove(View view) {
        // Climbs while the parent is a View; the decor view's parent is not, and instanceof is
        // false for null, so the loop ends at the window root. Searching each ancestor's whole
        // subtree means the nearest ancestor holding a shown toolbar wins, even when the toolbar
        // is a sibling of the web view rather than its parent.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            Toolbar bar = shownToolbar(parent);
            if (bar != null) {
                return bar;
            }
        }
        // No ancestor holds a shown toolbar, which the test turns into the "the page has a
        // toolbar" failure.
        return null;
    }

    /**
     * Depth-first in child order, returning the first match. isShown is true only when the view
     * and every ancestor are visible, so a toolbar on a hidden page behind the web page is
     * skipped.
     */
    private static Toolbar shownToolbar(View root) {
        if (root instanceof Toolbar && root.isShown()) {
            return (Toolbar) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Toolbar bar = shownToolbar(((ViewGroup) root).getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ImageButton child of the toolbar, which the test treats as its navigation
     * (close) button.
     */
    static View navigationButtonOf(Toolbar bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                return bar.getChildAt(i);
            }
        }
        // A toolbar with no ImageButton child fails the test with this message rather than
        // returning null.
        throw new AssertionError("the toolbar has a navigation button");
    }

    @Test
    public void miningGuideOpensInTheAppsBrowser() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550191", "Ada");
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.baba_gold_gold)).performClick();
        View guide = await(() -> shownWithId(screen, R.id.gold_miji), "the gold tab shows the mining guide entry");
        guide.performClick();

        WebView page = await(() -> (WebView) shownWithId(screen, R.id.webview), "the app's browser page opens");
        // The shadow's last loaded URL is null until the WebView loads something, so await keeps
        // waiting until a load happens.
        String loaded = await(() -> shadowOf(page).getLastLoadedUrl(), "the page loads a url");
        // startsWith rather than equals, so the page may add query parameters; the failure message
        // shows the URL that was actually loaded.
        assertTrue(loaded, loaded.startsWith(GoldUrls.getMiningGuildUrl()));

        // The page's close button (the toolbar's navigation button) closes it.
        Toolbar bar = shownToolbarAbove(page);
        assertNotNull("the page has a toolbar", bar);
        navigationButtonOf(bar).performClick();
        idle(500);
        // The lambda gives null while the web view is still shown and true once it is gone.
        await(() -> shownWithId(screen, R.id.webview) == null ? true : null, "the close button closes the page");
        // With the page closed, the gold tab's guide entry shows again.
        assertTrue(shownWithId(screen, R.id.gold_miji) != null);
    }
}

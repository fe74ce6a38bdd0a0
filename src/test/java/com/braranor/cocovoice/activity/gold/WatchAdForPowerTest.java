package com.braranor.cocovoice.activity.gold;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.tapPositive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import standin.server.StandinState;

/**
 * Gold job 6 and ads job 5: on the gold tab the user opens the page to get more power; the page
 * offers a video ad, the user agrees to watch it, and as the ad networks have none the app says
 * the ad failed to load and no power is added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class WatchAdForPowerTest {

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
    public void thePowerPageCopesWithNoVideoAd() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550186", "Ada");
        View screen = main.getWindow().getDecorView();
        // The server-side record for the logged-in user, looked up by id, is read after the flow
        // to check power and watched ads.
        StandinState.User me = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());

        find(screen, TextView.class, d.app.getString(R.string.baba_gold_gold)).performClick();
        // Polls until a view with id gold_view is shown, then casts it for the label search below.
        GoldView gold = await(() -> (GoldView) AppDriver.shownWithId(screen, R.id.gold_view), "the gold tab shows");
        View increase = find(gold, TextView.class, d.app.getString(R.string.gold_get_power));
        // The label may not take clicks itself, so the walk climbs to the first clickable
        // ancestor.
        while (!increase.isClickable()) {
            increase = (View) increase.getParent();
        }
        increase.performClick();

        // The page is found by searching the screen for any shown WebView rather than by id.
        WebView page = await(() -> shownWebView(screen), "the power page opens");
        // The shadow records the last URL given to the page; it stays null until the page loads
        // one, so await keeps polling.
        String url = await(() -> shadowOf(page).getLastLoadedUrl(), "the power page loads");
        // contains lets the loaded URL carry more than the base get-power URL, such as a query.
        assertTrue(url, url.contains(GoldUrls.getGetPowerUrl()));

        // The page asks the app, through its script bridge, to play the gold video ad.
        Object bridge = shadowOf(page).getJavascriptInterface("local_obj");
        // getMethod finds only public methods; setAccessible lets invoke work even when the
        // bridge's class itself is not public.
        Method playad = bridge.getClass().getMethod("playad", String.class);
        playad.setAccessible(true);
        // The argument names the ad slot, just as the page's script would pass it.
        playad.invoke(bridge, "ads.gold.increasepower");
        AlertDialog offer = d.awaitDialog("the app offers the video ad");
        assertEquals("Watch an ad to get more mining power", messageOf(offer));
        tapPositive(offer);

        await(() -> "Loading failed".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the app says the ad failed to load");
        // A new user's power is 0, and it must stay 0 when the ad fails.
        assertEquals(0, me.power);
        assertTrue(me.videoAdsWatched.isEmpty());
        // The main screen's content is still visible after the failure.
        assertTrue(main.findViewById(android.R.id.content).isShown());
    }

    private static WebView shownWebView(View root) {
        // isShown also needs every ancestor visible, so a hidden page is skipped.
        if (root instanceof WebView && root.isShown()) {
            return (WebView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            // Children are searched in order and the first shown WebView wins; null comes back
            // when there is none.
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                WebView found = shownWebView(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Drives the app from a new user's main screen to the games test page, types a padded game address
 * into its field and taps its button. It then checks that the full-screen game activity loaded
 * exactly the unpadded address, and that its close button finishes that activity. A fresh
 * AppDriver is built in setUp and stopped in tearDown, so the one test has it to itself.
 */
package com.braranor.cocovoice.activity.ad.new_game;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Games job 7: on the games test page the user types a game's address (with spaces around it) and
 * opens it; the game opens full-screen on that address, and its close button leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class OpenAGameUrlTest {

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
    public void theTestPageOpensTheTypedGame() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550321", "Ada");
        View screen = main.getWindow().getDecorView();
        MainTabNavigator.open(main, 65);
        EditText field = (EditText) await(() -> AppDriver.shownWithId(screen, R.id.test_edit), "the test page shows");
        String gameUrl = d.server.httpBaseUrl() + "games/owl-run.html";
        // Two leading spaces and one trailing space surround the address; the assertion below
        // compares the loaded URL with the bare gameUrl, so the padding has to be trimmed before
        // the page loads.
        AppDriver.type(field, "  " + gameUrl + " ");
        AppDriver.shownWithId(screen, R.id.test_btn).performClick();

        // awaitStarted hands over the intent that the button started, and open builds the game
        // activity from that intent, so its views exist before they are looked up.
        TestMiniGameFsActivity play = d.open(TestMiniGameFsActivity.class, d.awaitStarted(TestMiniGameFsActivity.class));
        WebView page = (WebView) play.findViewById(R.id.webview);
        // Under Robolectric the WebView fetches nothing; getLastLoadedUrl reports the last address
        // the activity asked it to load.
        assertEquals(gameUrl, shadowOf(page).getLastLoadedUrl());
        play.findViewById(R.id.game_close).performClick();
        // The check is isFinishing and not destruction, because the click only finishes the
        // activity and nothing else runs its lifecycle here.
        assertTrue(play.isFinishing());
    }
}

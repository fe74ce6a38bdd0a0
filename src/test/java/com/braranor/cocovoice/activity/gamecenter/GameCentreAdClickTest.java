/*
 * Checks that tapping a web game in the game centre opens its page in the browser and reports an
 * ad click to the server. The game's link is a plain http page, so its row offers PLAY rather than
 * GET. After the tap the test takes the first VIEW intent, then polls the server state's tracks
 * for a kAdClick entry and checks its key, unit and source.
 */
package com.braranor.cocovoice.activity.gamecenter;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.server.StandinState;

/**
 * Ads job 9 (game centre): the user taps a game-centre ad whose link is a web page; the app reports
 * the click to the server with the ad's unit and opens the page in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GameCentreAdClickTest {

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
    public void userTapsAGameCentreAdAndTheClickIsReported() throws Exception {
        // Game 11 is listed first, so this page is its link with "{id}" replaced.
        String page = d.server.httpBaseUrl() + "games/11/index.html";
        ListView list = GameSteps.openGameCentre(d, "6505550332", 11, d.server.httpBaseUrl() + "games/{id}/index.html",
                "Jelly Jump", "Jump on the jellies", "Game 12", "Jump on the jellies", "Game 13", "Jump on the jellies");
        StandinState state = d.server.getState();
        View row = await(() -> find(list, TextView.class, "Jelly Jump"), "the list shows Jelly Jump");
        // Climbs from the title to the row that holds both the label and the fl_operation tap
        // target.
        while (row.findViewById(R.id.tv_operation) == null) {
            row = (View) row.getParent();
        }
        // A web game is played, not installed.
        assertEquals("PLAY",
                ((TextView) row.findViewById(R.id.tv_operation)).getText().toString());
        // Clears the activity intents left from opening the game centre, so none of them can be
        // taken for the browser.
        shadowOf(d.app).clearNextStartedActivities();
        row.findViewById(R.id.fl_operation).performClick();

        Intent browser = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            // Unlike the other tests, one poll drains every non-VIEW intent and stops at the first
            // VIEW intent or at an empty queue.
            while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, "the browser opens the game's page");
        assertEquals(page, browser.getDataString());
        Map<String, String> click = await(() -> {
            // Reads tracks under the same lock openGameCentre takes to write the server state, so
            // the list is not read while it changes.
            synchronized (state) {
                for (Map<String, String> t : state.tracks) {
                    if ("kAdClick".equals(t.get("page"))) {
                        return t;
                    }
                }
            }
            return null;
        }, "the server hears of the click");
        assertEquals("game.center", click.get("adkey"));
        // The unit is the game's ad id, 11, as a string.
        assertEquals("11", click.get("adunit"));
        assertEquals("soma", click.get("adsource"));
    }
}

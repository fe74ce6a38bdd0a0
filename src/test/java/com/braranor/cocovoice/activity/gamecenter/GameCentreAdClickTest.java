package com.braranor.cocovoice.activity.gamecenter;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.ad.AdSteps;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;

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
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
        AdSteps.noPlayServices(d.app);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userTapsAGameCentreAdAndTheClickIsReported() throws Exception {
        String page = d.server.httpBaseUrl() + "games/11/index.html";
        StandinState state = d.server.getState();
        synchronized (state) {
            state.somaConfig.put("ads.game.center", "true");
            state.somaConfig.put("ads.app.start", "false");
            state.somaConfig.put("ads.game.center.syncInterval", "600");
            for (long id = 11; id <= 13; id++) {
                state.gameCenterAds.add(new GameCenterAdInfoPB.Builder().ad_id(id).app_title(id == 11 ? "Jelly Jump" : "Game " + id)
                        .app_abstract("Jump on the jellies").app_players(500L)
                        .app_logo_url(d.server.httpBaseUrl() + "games/" + id + "/logo.png")
                        .preview_url(d.server.httpBaseUrl() + "games/" + id + "/preview.png")
                        .app_download_url(d.server.httpBaseUrl() + "games/" + id + "/index.html").build());
            }
        }
        d.activateNewUser("6505550332", "Ada");
        await(() -> SomaConfigManager.getInstance().isAdEnabled("ads.game.center") ? true : null, "the app has the server's settings");
        MainTabActivity main = PublicAccountSteps.comeBackLater(d);
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        shownWithId(screen, R.id.social_game_center).performClick();
        ListView list = await(() -> {
            ListView l = (ListView) screen.findViewById(R.id.list);
            return l != null && l.isShown() && l.getCount() == 4 ? l : null;
        }, "the game centre lists the games");
        View row = (View) await(() -> find(list, TextView.class, "Jelly Jump"), "the list shows Jelly Jump").getParent();
        // A web game is played, not installed.
        assertEquals(d.app.getString(R.string.baba_common_play).toUpperCase(),
                ((TextView) row.findViewById(R.id.tv_operation)).getText().toString());
        shadowOf(d.app).clearNextStartedActivities();
        row.findViewById(R.id.fl_operation).performClick();

        Intent browser = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, "the browser opens the game's page");
        assertEquals(page, browser.getDataString());
        Map<String, String> click = await(() -> {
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
        assertEquals("11", click.get("adunit"));
        assertEquals("soma", click.get("adsource"));
    }
}

package com.braranor.cocovoice.activity.gamecenter;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

import standin.server.StandinState;

/**
 * Games job 1: the server lists its games for the game centre; the discover tab shows them in its
 * game strip, and its game centre entry opens the game centre (not the ad screen), which lists the
 * games ranked with their intros and the way to get each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BrowseTheGameCentreTest {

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

    private GameCenterAdInfoPB game(long id, String title, String intro) {
        return new GameCenterAdInfoPB.Builder().ad_id(id).app_title(title).app_abstract(intro).app_players(1000L * id)
                .app_logo_url(d.server.httpBaseUrl() + "games/" + id + "/logo.png")
                .preview_url(d.server.httpBaseUrl() + "games/" + id + "/preview.png")
                .app_download_url("market://details?id=com.example.game" + id).build();
    }

    @Test
    public void userSeesTheGamesOnTheDiscoverTabAndInTheGameCentre() throws Exception {
        StandinState state = d.server.getState();
        synchronized (state) {
            state.somaConfig.put("ads.game.center", "true");
            state.somaConfig.put("ads.app.start", "false");
            state.somaConfig.put("ads.game.center.syncInterval", "600");
            state.gameCenterAds.add(game(1, "Tank Duel", "Shoot the other tank"));
            state.gameCenterAds.add(game(2, "Word Hunt", "Find the hidden words"));
            state.gameCenterAds.add(game(3, "Sky Race", "Fly through the rings"));
        }
        d.activateNewUser("6505550330", "Ada");
        await(() -> SomaConfigManager.getInstance().isAdEnabled("ads.game.center") ? true : null, "the app has the server's settings");
        // The app asks for the game centre's games as its pages come up.
        MainTabActivity main = PublicAccountSteps.comeBackLater(d);
        View screen = main.getWindow().getDecorView();

        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        await(() -> find(screen, TextView.class, "Word Hunt - Find the hidden words"), "the discover tab's strip shows the games");
        shownWithId(screen, R.id.social_game_center).performClick();
        // The game centre opens in the main screen, in place of the discover tab; the user scrolls
        // down its list to the last game.
        ListView list = await(() -> {
            ListView l = (ListView) screen.findViewById(R.id.list);
            return l != null && l.isShown() && l.getCount() == 4 ? l : null;
        }, "the game centre lists the games under their title");
        assertFalse(screen.findViewById(R.id.ll_empty_tv).isShown());
        list.setSelection(3);
        TextView sky = await(() -> find(screen, TextView.class, "Sky Race"), "the list scrolls to the last game");
        View row = sky;
        while (row.findViewById(R.id.tv_index) == null) {
            row = (View) row.getParent();
        }
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_index)).getText().toString());
        assertEquals("Fly through the rings", ((TextView) row.findViewById(R.id.tv_game_des)).getText().toString());
        assertEquals(d.app.getString(R.string.baba_common_get).toUpperCase(),
                ((TextView) row.findViewById(R.id.tv_operation)).getText().toString());
        assertEquals(d.app.getString(R.string.baba_gamecenter_peopledesc, "3000"),
                ((TextView) row.findViewById(R.id.tv_player_number)).getText().toString());
    }
}

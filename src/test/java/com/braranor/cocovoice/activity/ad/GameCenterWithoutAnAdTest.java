package com.braranor.cocovoice.activity.ad;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.SomaConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Ads job 6: the server lists no games of its own for the game centre, so the discover tab's game
 * centre entry opens the game-centre ad screen; the ad networks have no ad, and the screen says the
 * ad failed to load instead of breaking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GameCenterWithoutAnAdTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // The app downloads its settings from the server's config file.
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
        AdSteps.noPlayServices(d.app);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void theGameCentreAdScreenCopesWithNoAd() throws Exception {
        StandinState state = d.server.getState();
        synchronized (state) {
            state.somaConfig.put("ads.game.center", "true");
            state.somaConfig.put("ads.game.center.fban", "100");
            state.somaConfig.put("ads.app.start", "false");
        }
        MainTabActivity main = d.activateNewUser("6505550190", "Ada");
        View screen = main.getWindow().getDecorView();
        await(() -> SomaConfigManager.getInstance().isAdEnabled("ads.game.center") ? true : null, "the app has the server's settings");

        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        View entry = await(() -> AppDriver.shownWithId(screen, R.id.social_game_center), "the discover tab shows the game centre entry");
        entry.performClick();
        GameAdsActivity ads = d.open(GameAdsActivity.class, d.awaitStarted(GameAdsActivity.class));
        View adScreen = ads.getWindow().getDecorView();
        String failed = "Loading failed";
        // The ad round gives up after 20 s.
        await(() -> {
            AppDriver.idle(1000);
            return textsOf(adScreen).contains(failed) ? true : null;
        }, "the ad screen says the ad failed to load");
        assertFalse(ads.isFinishing());
        ads.onBackPressed();
        AppDriver.idle(0);
    }
}

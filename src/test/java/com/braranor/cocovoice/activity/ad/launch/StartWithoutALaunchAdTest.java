package com.braranor.cocovoice.activity.ad.launch;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.activity.ad.AdSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.SomaConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandinState;

/**
 * Ads job 1: the server turns the launch ad on; a user who comes back to the app starts it from
 * the launcher; the ad networks have no ad to give, so no ad screen opens and the main screen
 * shows, also after the ad round has timed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class StartWithoutALaunchAdTest {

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
    public void aReturningUserReachesTheMainScreenWhenNoAdLoads() throws Exception {
        StandinState state = d.server.getState();
        synchronized (state) {
            state.somaConfig.put("ads.app.start", "true");
            state.somaConfig.put("ads.app.start.fban", "50");
            state.somaConfig.put("ads.app.start.admob", "50");
        }
        d.activateNewUser("6505550184", "Ada");
        await(() -> SomaConfigManager.getInstance().isAdEnabled("ads.app.start") ? true : null,
                "the app has the server's settings");

        d.launch();
        List<String> started = new ArrayList<String>();
        Intent mainIntent = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null) {
                started.add(next.getComponent().getClassName());
                if (MainTabActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return null;
        }, "the launcher opens the main screen");
        MainTabActivity main = d.open(MainTabActivity.class, mainIntent);
        assertNotNull(await(() -> find(main.getWindow().getDecorView(), ViewPager.class), "the main screen shows its tabs"));

        // The ad round gives up after 20 s.
        AppDriver.idle(25000);
        for (Intent next = shadowOf(d.app).getNextStartedActivity(); next != null; next = shadowOf(d.app).getNextStartedActivity()) {
            started.add(next.getComponent().getClassName());
        }
        assertFalse("no ad screen opens: " + started, started.contains(LaunchAdsActivity.class.getName()));
        assertFalse(main.isFinishing());
    }
}

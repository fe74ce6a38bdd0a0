package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.selvevik.javaserver.offudbsub.proto.OfficialProfilePB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Deep links that another app opens (VIEW soma://) come to the app's link screen: a web page goes
 * to the phone's browser, an official account's link opens the account's page; the link screen
 * steps aside.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ChatDeepLinkTest {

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
    public void deepLinksOpenTheBrowserAndTheAccountsPage() throws Exception {
        StandinState state = d.server.getState();
        // configUrl is a static field, set before activation to the config path under the server's
        // HTTP base, so the settings seeded below come from there.
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
        synchronized (state) {
            // (the app keeps a settings file of three settings or more)
            state.somaConfig.put("official.openCountries", "US");
            state.somaConfig.put("news.open.langregions", "en_US");
            state.somaConfig.put("news.enablereport", "true");
            state.officials.put(7001L, new OfficialProfilePB.Builder().oid(7001L).type(0).official_type(0)
                    .name("City News").avatar("").description("Daily news from the city").build());
        }
        d.activateNewUser("6505550101", "Ada");
        shadowOf(d.app).clearNextStartedActivities();
        ChatLinkActivity link = d.open(ChatLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("soma://visit?url=https%3A%2F%2Fnews.example.org%2Ftoday")));
        Intent browser = await(() -> shadowOf(d.app).getNextStartedActivity(), "the phone's browser is asked to open the page");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The url parameter arrives percent-encoded (%3A, %2F), and the browser intent must carry
        // it decoded.
        assertEquals("https://news.example.org/today", String.valueOf(browser.getData()));
        await(() -> link.isFinishing() ? true : null, "the link screen steps aside");

        // The account link is opened only after the app reports official accounts open for its
        // region, so it is handled with the server's settings in place.
        await(() -> SomaConfigManager.getInstance().isOfficialOpenForRegion() ? true : null, "the app has the server's settings");
        ChatLinkActivity account = d.open(ChatLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("soma://oa?o=7001")));
        Intent page = d.awaitStarted(MainTabActivity.class);
        // The started intent carries the page to show in key_fragment (14 here) and the account in
        // cocoIdIndex, the 7001 from o=7001.
        assertEquals("the account's page opens", 14, page.getIntExtra("key_fragment", 0));
        assertEquals(7001L, page.getLongExtra("cocoIdIndex", 0));
        // The captured intent is opened as a real activity so the account's page can be checked by
        // its description text.
        View info = d.open(MainTabActivity.class, page).getWindow().getDecorView();
        await(() -> find(info, TextView.class, "Daily news from the city"), "the account's page shows its intro");
        assertTrue(account.isFinishing());
    }
}

package com.braranor.cocovoice.activity.social;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.setting.ScanQRCodeActivity;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.selvevik.javaserver.misc.proto.SomaNewsItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Discover tab's other entries: news (its unread dot lights when news arrives and goes out
 * once read), the VIP centre and the web login scanner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DiscoverEntriesTest {

    /**
     * A fresh harness for each test, stopped in tearDown.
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

    @Test
    public void theDiscoverEntriesOpenTheirPages() throws Exception {
        // The config writes are made while holding the server state's monitor, which other tests
        // also take when they read this state. They happen before the user is activated.
        synchronized (d.server.getState()) {
            // The server offers news to English speakers in the US, and web login on the tab.
            d.server.getState().somaConfig.put("news.open.langregions", "en_US");
            d.server.getState().somaConfig.put("rawnews.open.langregions", "en_US");
            d.server.getState().somaConfig.put("web.socialtab.visible", "true");
        }
        MainTabActivity main = d.activateNewUser("6505550251", "Ada");
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        // The news entry doubles as the sign that the tab has loaded its entries. It is kept so it
        // can be clicked later.
        View news = await(() -> shownWithId(screen, R.id.social_somanews), "the discover tab shows its entries");
        assertNull("no news yet", shownWithId(screen, R.id.social_somanews_unread));

        d.server.publishNews(new SomaNewsItemPB.Builder().news_id("n1").title("Rain expected on Sunday")
                .desc("Take an umbrella").imgurl(d.server.httpBaseUrl() + "news/n1.jpg").url(d.server.httpBaseUrl() + "news/n1").created_time(System.currentTimeMillis())
                .news_type(0).img_show_type(0).build());
        // The unread dot appears only after the published item reaches the app.
        await(() -> shownWithId(screen, R.id.social_somanews_unread), "the news entry shows its unread dot");
        news.performClick();
        // Idles once so the click's effects run before the test checks that the dot is gone.
        AppDriver.idle(0);
        assertNull("the news is read", shownWithId(screen, R.id.social_somanews_unread));
        // The click starts another MainTabActivity. The test waits for its start intent and hands
        // it to deliver to get the running page.
        MainTabActivity newsPage = d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        await(() -> textsOf(newsPage.getWindow().getDecorView()).contains("Rain expected on Sunday") ? true : null,
                "the news page opens with the news");
        // Goes back from the news page before trying the next entry.
        SocialGroupSteps.back(newsPage);

        shownWithId(screen, R.id.social_vip_center).performClick();
        AppDriver.idle(0);
        // The VIP centre's text is searched for under the main screen's decor view.
        await(() -> textsOf(screen).contains("VIP center") ? true : null, "the VIP centre opens");
        SocialGroupSteps.back(main);

        // The web entry may show later than the others, so it is awaited before the click.
        await(() -> shownWithId(screen, R.id.social_web), "the discover tab shows the web login entry").performClick();
        Intent scan = d.awaitStarted(ScanQRCodeActivity.class);
        // The scanner's start intent must carry KEY_IS_SOMAWEB as true.
        assertTrue("the scanner is for a web login", scan.getBooleanExtra("KEY_IS_SOMAWEB", false));
    }
}

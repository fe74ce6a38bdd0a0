/*
 * Checks that a change of the phone's language makes the app load the news list again. The
 * server's config turns news on, and one story is added before Ada signs up. The app then opens
 * Discover and the news list, and shows that story. Then a second story is added on the server
 * only, the default locale becomes French, and ACTION_LOCALE_CHANGED is broadcast. The new story
 * appears only if the app fetches the list from the server again.
 */
package com.braranor.cocovoice.broadcast;

import static com.braranor.baba.AppDriver.await;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.selvevik.javaserver.misc.proto.SomaNewsItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import standin.server.StandinState;

/**
 * Notifications job 7: the phone's language changes while the user reads the news; the app drops
 * the news it kept in the old language and loads the list again from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class LocaleChangeTest {

    private AppDriver d;
    /**
     * Locale.setDefault changes the whole JVM, so tearDown puts this back before later tests run.
     */
    private Locale before;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        before = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(before);
        d.stop();
    }

    @Test
    public void theNewsReloadWhenThePhonesLanguageChanges() throws Exception {
        StandinState state = d.server.getState();
        // The test holds the state's lock while it writes, the same lock other code takes on this
        // shared state.
        synchronized (state) {
            // the app takes a settings file of three entries or more
            state.somaConfig.put("news.open.langregions", "en_US,fr_US");
            // Both config keys name en_US, the language the app starts with, so the news is on
            // before the switch.
            state.somaConfig.put("rawnews.open.langregions", "en_US,fr_US");
            state.somaConfig.put("ads.app.start", "false");
            // A story with created time 1000, the first one the list has to show.
            state.news.add(news("n1", "Harbour opens", 1000L));
        }
        MainTabActivity main = d.activateNewUser("6505550198", "Ada");
        View screen = main.getWindow().getDecorView();
        // Null until the app's config manager reports news on, so the tab is not opened before the
        // server's settings arrive.
        await(() -> SomaConfigManager.getInstance().isSomaNewsEnabled() ? true : null, "the app has the server's settings");
        AppDriver.find(screen, TextView.class, "Discover").performClick();
        await(() -> AppDriver.shownWithId(screen, R.id.social_somanews), "the discover tab shows the news row").performClick();
        // Waits for the start of MainTabActivity that the news row's click causes, before the list
        // is checked.
        d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        await(() -> AppDriver.find(screen, TextView.class, "Harbour opens"), "the news list shows the first story");

        // A story the app has not heard of yet; then the phone switches to French.
        synchronized (state) {
            // Added after the list loaded, so the app can only show it by asking the server again.
            state.news.add(news("n2", "Le port ouvre", 2000L));
        }
        Locale.setDefault(Locale.FRANCE);
        // Only the default locale changes, so the broadcast is what tells the app about it.
        d.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        await(() -> AppDriver.find(screen, TextView.class, "Le port ouvre"), "the news list loads again from the server");
    }

    /**
     * Builds a story whose title is also its description. It has an empty image URL and the given
     * created time, for example 1000 for n1 and 2000 for n2.
     */
    private static SomaNewsItemPB news(String id, String title, long created) {
        return new SomaNewsItemPB.Builder().news_id(id).title(title).desc(title).url("http://news.example/" + id)
                .imgurl("").created_time(created).img_show_type(0).news_type(0).isheadline(false).build();
    }
}

/*
 * Checks that the feed shows each news item as a card chosen by its news and picture types, newest
 * first, and that the app reports the feed's load to the server. After a fourth-less refresh is
 * simulated by adding one newer item and calling the pull-to-refresh listener, the newer item must
 * lead the list with a MoreCard separating it from what was already shown. cards() turns the
 * adapter's items into "ClassName title" strings so that whole lists can be compared at once.
 */
package com.braranor.cocovoice.activity.news;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.news.card.NormalCard;
import com.braranor.cocovoice.activity.news.card.ToutiaoCard;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandinState;

/**
 * News job 5: the user opens the news from the discover tab; the feed shows the server's news as
 * cards of their kinds (big video, video, article, big picture), newest first; pulled down, it adds
 * the news published since on top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ReadTheNewsTest {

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
    public void userReadsTheFeedAndPullsDownForNewerNews() throws Exception {
        NewsSteps.newsOpen(d);
        StandinState s = d.server.getState();
        long now = System.currentTimeMillis();
        synchronized (s) {
            // These are (news_type, img_show_type) pairs: n1 is (0,1), n3 is (0,0), n2 is (1,0)
            // and n4 is (1,1). The expected list maps them to ToutiaoCard, NormalCard, VideoCard
            // and BigVideoCard in that order.
            s.news.add(NewsSteps.news(d, "n1", "Bridge reopens downtown", 0, 1, now - 4000));
            s.news.add(NewsSteps.news(d, "n3", "Harvest festival this weekend", 0, 0, now - 3000));
            s.news.add(NewsSteps.news(d, "n2", "Match highlights", 1, 0, now - 2000));
            // n4 is 1000 ms before now and is the newest, so it heads the feed and is what
            // openFeed waits for.
            s.news.add(NewsSteps.news(d, "n4", "Rocket launch, live", 1, 1, now - 1000));
        }
        View page = NewsSteps.openFeed(d, "6505550171", "Rocket launch, live");
        ListView feed = (ListView) shownWithId(page, R.id.list);
        // News job 8: the app reports how long the feed took to load (the server's news reports).
        await(() -> {
            synchronized (s) {
                for (String report : s.reports) {
                    if (report.startsWith("news list report from uid " + LoginedUserManager.getCurrentUser().getUserId())) {
                        return true;
                    }
                }
                return null;
            }
        }, "the app reports the feed's load to the server");
        // The order follows created time, newest first: n4 (now-1000), n2, n3, then n1 (now-4000).
        assertEquals("each news shows as a card of its kind, newest first",
                Arrays.asList("BigVideoCard Rocket launch, live", "VideoCard Match highlights",
                        "NormalCard Harvest festival this weekend", "ToutiaoCard Bridge reopens downtown"),
                cards(feed));

        synchronized (s) {
            // n5 is stamped at the current time, which makes it newer than all four items already
            // shown.
            s.news.add(NewsSteps.news(d, "n5", "Storm warning for tonight", 0, 0, System.currentTimeMillis()));
        }
        // The user pulls the feed down.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) shownWithId(page, R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // Only the first card is polled here; the full list, with its marker, is checked once it
        // has settled.
        await(() -> cards(feed).get(0).equals("NormalCard Storm warning for tonight") ? true : null,
                "the feed adds the news published since on top");
        // MoreCard sits between the new item and the four older ones, and has no title because
        // cards() records only its class name.
        assertEquals("a card marks where the news already seen starts",
                Arrays.asList("NormalCard Storm warning for tonight", "MoreCard", "BigVideoCard Rocket launch, live",
                        "VideoCard Match highlights", "NormalCard Harvest festival this weekend", "ToutiaoCard Bridge reopens downtown"),
                cards(feed));
    }

    /** The feed's cards: each one's kind and title. */
    private static List<String> cards(ListView feed) {
        // The adapter's items are read directly instead of views, so rows that are scrolled off
        // screen count as well.
        List<String> cards = new ArrayList<String>();
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object card = feed.getAdapter().getItem(i);
            // The expected list gives titles for BigVideoCard and VideoCard, and only this branch
            // adds titles, so those cards pass one of these instanceof checks.
            if (card instanceof NormalCard || card instanceof ToutiaoCard) {
                SomaNewsItemModel item = ReflectionHelpers.getField(card, "newsItem");
                cards.add(card.getClass().getSimpleName() + " " + item.title);
            } else if (card != null) {
                // Any other card, such as MoreCard, is recorded by its simple class name alone,
                // and null items are skipped.
                cards.add(card.getClass().getSimpleName());
            }
        }
        return cards;
    }
}

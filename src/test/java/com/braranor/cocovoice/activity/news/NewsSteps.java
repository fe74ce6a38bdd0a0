package com.braranor.cocovoice.activity.news;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.selvevik.javaserver.misc.proto.SomaNewsItemPB;

import standin.server.StandinState;

/** Steps of the news tests. */
class NewsSteps {

    /**
     * The server's news is open for English readers in the US (the user's region) through its
     * settings file, which the app downloads from the server.
     */
    static void newsOpen(AppDriver d) {
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
        StandinState s = d.server.getState();
        synchronized (s) {
            s.somaConfig.put("news.open.langregions", "en_US");
            s.somaConfig.put("rawnews.open.langregions", "en_US");
            s.somaConfig.put("news.enablereport", "true");
        }
    }

    /**
     * Signs the user up with the news open and opens the feed from the discover tab; returns the
     * feed's screen once it shows the news titled first.
     */
    static View openFeed(AppDriver d, String phone, String first) throws Exception {
        MainTabActivity main = d.activateNewUser(phone, "Ada");
        View screen = main.getWindow().getDecorView();
        await(() -> SomaConfigManager.getInstance().isRawNewsOpen() ? true : null, "the app has the server's settings");
        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        await(() -> shownWithId(screen, R.id.social_somanews), "the discover tab offers the news").performClick();
        AppDriver.idle(0);
        View page = d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class)).getWindow().getDecorView();
        await(() -> find(page, TextView.class, first), "the feed shows " + first);
        return page;
    }

    /** Opens the page's "more" menu (its toolbar's item 0) and taps the item with the title. */
    static void tapMore(View screen, String title) throws Exception {
        tapMenu(screen, 0);
        FriendChat.tapMenuItem(title);
    }

    /** Taps the menu item of the page on top (its toolbar is the one on screen). */
    static void tapMenu(View screen, int itemId) throws Exception {
        Toolbar bar = await(() -> bar(screen, itemId), "the page's menu has item " + itemId);
        bar.getMenu().performIdentifierAction(itemId, 0);
        AppDriver.idle(0);
    }

    private static Toolbar bar(View v, int itemId) {
        if (v instanceof Toolbar && v.isShown() && ((Toolbar) v).getMenu().findItem(itemId) != null) {
            return (Toolbar) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Toolbar t = bar(((ViewGroup) v).getChildAt(i), itemId);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A news item of the kind (news_type 0 an article, 1 a video; img_show_type 1 a big picture). */
    static SomaNewsItemPB news(AppDriver d, String id, String title, int newsType, int imgShowType, long created) {
        return new SomaNewsItemPB.Builder().news_id(id).title(title).desc(title + ", in short")
                .imgurl(d.server.httpBaseUrl() + "news/" + id + ".png").url(d.server.httpBaseUrl() + "news/" + id + ".html")
                .created_time(created).img_show_type(imgShowType).isheadline(false).news_type(newsType).video_len(newsType == 1 ? 95 : 0)
                .build();
    }
}

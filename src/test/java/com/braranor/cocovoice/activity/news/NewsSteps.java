package com.braranor.cocovoice.activity.news;

import com.braranor.baba.AppDriver;
import com.braranor.cocovoice.config.ServerConfig;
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

    /** A news item of the kind (news_type 0 an article, 1 a video; img_show_type 1 a big picture). */
    static SomaNewsItemPB news(AppDriver d, String id, String title, int newsType, int imgShowType, long created) {
        return new SomaNewsItemPB.Builder().news_id(id).title(title).desc(title + ", in short")
                .imgurl(d.server.httpBaseUrl() + "news/" + id + ".png").url(d.server.httpBaseUrl() + "news/" + id + ".html")
                .created_time(created).img_show_type(imgShowType).isheadline(false).news_type(newsType).video_len(newsType == 1 ? 95 : 0)
                .build();
    }
}

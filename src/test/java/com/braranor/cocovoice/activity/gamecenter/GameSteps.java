package com.braranor.cocovoice.activity.gamecenter;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdSteps;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountSteps;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;

import standin.server.StandinState;

/** Steps of the game-centre tests. */
class GameSteps {

    /**
     * The server turns its game centre on and lists a game for each title and intro, with ids from
     * the first one on, each got at the link with its id in place of "{id}". The user signs up
     * under the phone, comes back to the app later, sees the first game in the discover tab's
     * strip and opens the game centre from there. Returns the game centre's list.
     */
    static ListView openGameCentre(AppDriver d, String phone, long firstId, String link, String... titlesAndIntros)
            throws Exception {
        AdSteps.noPlayServices(d.app);
        StandinState state = d.server.getState();
        synchronized (state) {
            state.somaConfig.put("ads.game.center", "true");
            state.somaConfig.put("ads.app.start", "false");
            state.somaConfig.put("ads.game.center.syncInterval", "600");
            for (int i = 0; i < titlesAndIntros.length; i += 2) {
                long id = firstId + i / 2;
                state.gameCenterAds.add(new GameCenterAdInfoPB.Builder().ad_id(id).app_title(titlesAndIntros[i])
                        .app_abstract(titlesAndIntros[i + 1]).app_players(1000L * id)
                        .app_logo_url(d.server.httpBaseUrl() + "games/" + id + "/logo.png")
                        .preview_url(d.server.httpBaseUrl() + "games/" + id + "/preview.png")
                        .app_download_url(link.replace("{id}", String.valueOf(id))).build());
            }
        }
        d.activateNewUser(phone, "Ada");
        await(() -> SomaConfigManager.getInstance().isAdEnabled("ads.game.center") ? true : null, "the app has the server's settings");
        // The app asks for the game centre's games as its pages come up.
        View screen = PublicAccountSteps.comeBackLater(d).getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        await(() -> find(screen, TextView.class, titlesAndIntros[0] + " - " + titlesAndIntros[1]), "the discover tab's strip shows the games");
        shownWithId(screen, R.id.social_game_center).performClick();
        // The game centre opens in the main screen, in place of the discover tab.
        return await(() -> {
            ListView l = (ListView) screen.findViewById(R.id.list);
            return l != null && l.isShown() && l.getCount() == titlesAndIntros.length / 2 + 1 ? l : null;
        }, "the game centre lists the games under their title");
    }
}

package com.braranor.cocovoice.activity.gamecenter;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandinState;

/**
 * Games job 2: from the game centre the user gets a game; the phone's download manager fetches its
 * APK while the game's button shows the progress, and once it is done the installer opens on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DownloadAGameTest {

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

    @Test
    public void userDownloadsAGameFromTheGameCentreAndInstallsIt() throws Exception {
        String apkUrl = d.server.httpBaseUrl() + "games/7/tank.apk";
        StandinState state = d.server.getState();
        synchronized (state) {
            state.somaConfig.put("ads.game.center", "true");
            state.somaConfig.put("ads.app.start", "false");
            state.somaConfig.put("ads.game.center.syncInterval", "600");
            for (long id = 7; id <= 9; id++) {
                state.gameCenterAds.add(new GameCenterAdInfoPB.Builder().ad_id(id).app_title(id == 7 ? "Tank Duel" : "Game " + id)
                        .app_abstract("Shoot the other tank").app_players(700L)
                        .app_logo_url(d.server.httpBaseUrl() + "games/" + id + "/logo.png")
                        .preview_url(d.server.httpBaseUrl() + "games/" + id + "/preview.png")
                        .app_download_url("soma://install?url=" + d.server.httpBaseUrl() + "games/" + id + "/tank.apk").build());
            }
        }
        d.activateNewUser("6505550331", "Ada");
        await(() -> SomaConfigManager.getInstance().isAdEnabled("ads.game.center") ? true : null, "the app has the server's settings");
        MainTabActivity main = PublicAccountSteps.comeBackLater(d);
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        await(() -> find(screen, TextView.class, "Tank Duel - Shoot the other tank"), "the discover tab's strip shows the game");
        shownWithId(screen, R.id.social_game_center).performClick();
        ListView list = await(() -> {
            ListView l = (ListView) screen.findViewById(R.id.list);
            return l != null && l.isShown() && l.getCount() == 4 ? l : null;
        }, "the game centre lists the games");
        View row = (View) find(list, TextView.class, "Tank Duel").getParent();
        assertEquals(d.app.getString(R.string.baba_common_get).toUpperCase(), ((TextView) row.findViewById(R.id.tv_operation)).getText().toString());
        row.findViewById(R.id.fl_operation).performClick();

        // The phone's download manager takes the APK, titled with the game.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) d.app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        long id = 0;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals(apkUrl, request.getUri().toString());
        assertEquals("Tank Duel", request.getTitle().toString());
        // The download runs: the game's button shows how far it has come.
        TextView button = (TextView) row.findViewById(R.id.tv_operation);
        request.setTotalSize(2048);
        request.setBytesSoFar(512);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        await(() -> "25 %".equals(button.getText().toString()) ? true : null, "the button shows the download's progress");
        // The download manager finishes the file: the button offers to install it and the
        // installer opens on the file.
        File apk = new File(request.getDestination().getPath());
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {'P', 'K', 3, 4});
        }
        request.setBytesSoFar(2048);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent installer = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            return next == null || Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }, "the installer opens");
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
        assertEquals(d.app.getString(R.string.baba_common_install), button.getText().toString());
    }
}

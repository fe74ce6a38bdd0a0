package com.braranor.cocovoice.activity.gamecenter;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Games job 2: from the game centre the user gets a game; the phone's download manager fetches its
 * APK while the game's button shows the progress, and once it is done the installer opens on it and
 * the install notification shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DownloadAGameTest {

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
    public void userDownloadsAGameFromTheGameCentreAndInstallsIt() throws Exception {
        String apkUrl = d.server.httpBaseUrl() + "games/7/tank.apk";
        ListView list = GameSteps.openGameCentre(d, "6505550331", 7, "soma://install?url=" + d.server.httpBaseUrl() + "games/{id}/tank.apk",
                "Tank Duel", "Shoot the other tank", "Game 8", "Shoot the other tank", "Game 9", "Shoot the other tank");
        View row = find(list, TextView.class, "Tank Duel");
        while (row.findViewById(R.id.tv_operation) == null) {
            row = (View) row.getParent();
        }
        assertEquals("GET", ((TextView) row.findViewById(R.id.tv_operation)).getText().toString());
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
        assertEquals("Install", button.getText().toString());
        // The system tells the app the download is complete: the app posts the game's install
        // notification.
        d.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Notification shown = await(() -> shadowOf((NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(String.valueOf(id), 1042), "the install notification shows");
        assertEquals("Tank Duel", shadowOf(shown).getContentTitle().toString());
        assertEquals("Download complete", shadowOf(shown).getContentText().toString());
    }
}

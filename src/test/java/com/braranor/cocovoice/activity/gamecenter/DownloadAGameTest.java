/*
 * Plays out getting a game from the game centre under Robolectric, from the tap on a row's action
 * button to the installer and the install notification. GameSteps.openGameCentre seeds the server
 * and returns the game centre's list, and each test climbs from a title view up to its row. The
 * shadowed DownloadManager fetches nothing, so the test plays its part: it writes the file and
 * sets the sizes and status, then checks the button text, the installer intent and the
 * notification. The second test also sends a notification tap through NotificationTransferService
 * to check that each download keeps its own file.
 */
package com.braranor.cocovoice.activity.gamecenter;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.braranor.cocovoice.service.NotificationTransferService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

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
        // The app's download helpers live as long as the process; the ones an earlier test method
        // made hold that method's phone services and folders.
        ReflectionHelpers.setStaticField(GameDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ContentManager.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        // endSession sits inside try so that stop still runs if ending the session throws;
        // otherwise the driver would stay up into the next test method.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userDownloadsAGameFromTheGameCentreAndInstallsIt() throws Exception {
        String apkUrl = d.server.httpBaseUrl() + "games/7/tank.apk";
        // The three games get ids 7, 8 and 9, that is firstId plus half the index, so only the
        // first, Tank Duel, resolves to apkUrl.
        ListView list = GameSteps.openGameCentre(d, "6505550331", 7, "soma://install?url=" + d.server.httpBaseUrl() + "games/{id}/tank.apk",
                "Tank Duel", "Shoot the other tank", "Game 8", "Shoot the other tank", "Game 9", "Shoot the other tank");
        // find returns the title's TextView; the loop climbs its parents until it reaches a view
        // holding tv_operation, which is the row with both the label and the fl_operation tap
        // target.
        View row = find(list, TextView.class, "Tank Duel");
        while (row.findViewById(R.id.tv_operation) == null) {
            row = (View) row.getParent();
        }
        assertEquals("GET", ((TextView) row.findViewById(R.id.tv_operation)).getText().toString());
        // The click goes to the fl_operation container, not to the tv_operation text inside it.
        row.findViewById(R.id.fl_operation).performClick();

        // The phone's download manager takes the APK, titled with the game.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) d.app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request shows that a single tap enqueues a single download.
        assertEquals(1, downloads.getRequestCount());
        // The shadow numbers requests from 0 in the order they are enqueued, so the only request
        // has id 0; the same id goes into the completion broadcast below.
        long id = 0;
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        assertEquals(apkUrl, request.getUri().toString());
        assertEquals("Tank Duel", request.getTitle().toString());
        // The download runs: the game's button shows how far it has come.
        TextView button = (TextView) row.findViewById(R.id.tv_operation);
        // 512 of 2048 bytes with STATUS_RUNNING means a quarter done, so the app's progress query
        // should turn into "25 %" on the button.
        request.setTotalSize(2048);
        request.setBytesSoFar(512);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // await keeps polling while the lambda returns null, so mapping a mismatch to null makes
        // it wait for the text instead of failing at once.
        await(() -> "25 %".equals(button.getText().toString()) ? true : null, "the button shows the download's progress");
        // The download manager finishes the file: the button offers to install it and the
        // installer opens on the file.
        File apk = new File(request.getDestination().getPath());
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {'P', 'K', 3, 4});
        }
        // The bytes now equal the total, so the finished download reads as complete.
        request.setBytesSoFar(2048);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Each poll takes one started activity: a non-VIEW intent is dropped and returns null so
        // the next poll reads the one after it, while a VIEW intent ends the wait.
        Intent installer = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            return next == null || Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }, "the installer opens");
        // The package-archive MIME type is what routes the intent to the system's package
        // installer.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
        // Once the download succeeds, the button's label changes from the percentage to Install.
        assertEquals("Install", button.getText().toString());
        // The system tells the app the download is complete: the app posts the game's install
        // notification.
        d.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The notification is looked up by tag, which is the download id as a string, and by id
        // 1042; await polls until it has been posted.
        Notification shown = await(() -> shadowOf((NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(String.valueOf(id), 1042), "the install notification shows");
        assertEquals("Tank Duel", shadowOf(shown).getContentTitle().toString());
        assertEquals("Download complete", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void userGetsTwoGamesAndTheFirstGamesNotificationInstallsTheFirstGame() throws Exception {
        // Both games are tapped in turn; the third listed game, Game 9, is never tapped.
        String[] games = {"Tank Duel", "Race Day"};
        // "{id}" appears twice in the link, so Tank Duel (id 7) fetches games/7/game7.apk and Race
        // Day (id 8) fetches games/8/game8.apk.
        ListView list = GameSteps.openGameCentre(d, "6505550332", 7, "soma://install?url=" + d.server.httpBaseUrl() + "games/{id}/game{id}.apk",
                games[0], "Shoot the other tank", games[1], "Drive the fastest car", "Game 9", "Shoot the other tank");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) d.app.getSystemService(Context.DOWNLOAD_SERVICE));
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // apks and ids share the index of games, so the first game's notification can later be
        // checked against its own file.
        File[] apks = new File[games.length];
        long[] ids = new long[games.length];
        // The user gets both games; each download finishes and posts its install notification.
        for (int n = 0; n < games.length; n++) {
            View row = find(list, TextView.class, games[n]);
            while (row.findViewById(R.id.tv_operation) == null) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.fl_operation).performClick();
            assertEquals(n + 1, downloads.getRequestCount());
            // With one request per tap, the newest id is the count minus one: 0 for the first
            // game, 1 for the second.
            final long id = downloads.getRequestCount() - 1;
            ids[n] = id;
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            assertEquals(games[n], request.getTitle().toString());
            apks[n] = new File(request.getDestination().getPath());
            try (FileOutputStream out = new FileOutputStream(apks[n])) {
                out.write(new byte[] {'P', 'K', 3, 4});
            }
            // The total and the bytes so far both equal the four bytes written, so the download
            // finishes at once with no running phase.
            request.setTotalSize(4);
            request.setBytesSoFar(4);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The installer intent is consumed here so that it is not taken later for the one the
            // notification tap opens.
            await(() -> {
                Intent next = shadowOf(d.app).getNextStartedActivity();
                return next == null || Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
            }, "the installer opens on " + games[n]);
            d.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Waiting for each notification before the next tap leaves both posted, one under tag
            // "0" and one under tag "1".
            await(() -> shadowOf(nm).getNotification(String.valueOf(id), 1042), "the install notification of " + games[n] + " shows");
        }
        // If both downloads used one file name, opening the first game's file would install
        // whichever game was written last.
        assertFalse("the two games download to two files", apks[0].getName().equals(apks[1].getName()));

        // The user taps the first game's notification: the installer opens on the first game.
        Notification first = shadowOf(nm).getNotification(String.valueOf(ids[0]), 1042);
        assertEquals(games[0], shadowOf(first).getContentTitle().toString());
        // send() fires the notification's PendingIntent; under Robolectric that only records a
        // started service, it does not run it.
        first.contentIntent.send();
        // Other services the app started may be queued first, so the loop skips them until it
        // finds NotificationTransferService or the queue runs dry.
        Intent tapped = shadowOf(d.app).getNextStartedService();
        while (tapped != null && (tapped.getComponent() == null
                || !NotificationTransferService.class.getName().equals(tapped.getComponent().getClassName()))) {
            tapped = shadowOf(d.app).getNextStartedService();
        }
        assertNotNull("the notification's tap reaches the app", tapped);
        // Builds the service from the tapped intent and runs onCreate and then onStartCommand with
        // flags 0 and start id 1, standing in for the system's delivery.
        Robolectric.buildService(NotificationTransferService.class, tapped).create().startCommand(0, 1);
        Intent installer = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            return next == null || Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
        }, "the installer opens");
        // Only the last path segment, the file name, is compared; step 216 has already shown that
        // it differs between the two games.
        assertEquals("the installer opens on " + games[0], apks[0].getName(), installer.getData().getLastPathSegment());
    }
}

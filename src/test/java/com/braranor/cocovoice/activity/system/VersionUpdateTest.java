package com.braranor.cocovoice.activity.system;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;
import com.braranor.cocovoice.uiwidget.numberprogressbar.NumberProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A newer version is out: when the app starts it asks the server and offers the new version; the
 * user downloads it, and once the APK is kept the page hands it to the system's installer; the
 * next time the app is opened it offers to install the downloaded APK, which it hands to the
 * system's installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class VersionUpdateTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // the phone: version 1.0.0 of the app installed, and its storage mounted
        shadowOf(d.app.getPackageManager()).getInternalMutablePackageInfo(d.app.getPackageName()).versionName = "1.0.0";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userDownloadsTheNewVersionAndInstallsIt() throws Exception {
        byte[] apk = new byte[60000];
        Arrays.fill(apk, (byte) 7);
        d.server.setLatestVersion("1.1.0", apk);
        d.launch();
        d.open(CocoActivateStartActivity.class, d.awaitStarted(CocoActivateStartActivity.class));

        // The start screen asks the server for the latest version and offers the new one.
        VersionAvailableActivity offer = d.open(VersionAvailableActivity.class, d.awaitStarted(VersionAvailableActivity.class));
        assertEquals("Version 1.1.0 is available.",
                ((TextView) offer.findViewById(R.id.updatedetail)).getText().toString());
        assertEquals("the user may skip it", "Skip",
                String.valueOf(offer.toolbar.getMenu().findItem(1).getTitle()));
        downloads(d, offer, "1.1.0");

        // Later the user opens the app again: it offers to install the downloaded version.
        offer.finish();
        d.launch();
        VersionAvailableActivity ready = d.open(VersionAvailableActivity.class, d.awaitStarted(VersionAvailableActivity.class));
        Button install = (Button) ready.findViewById(R.id.download);
        assertEquals("Install", install.getText().toString());
        install.performClick();
        Intent installer = awaitInstaller(d, "the installer is opened");
        assertEquals("application/vnd.android.package-archive", installer.getType());
        InputStream in = d.app.getContentResolver().openInputStream(installer.getData());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            got.write(buf, 0, n);
        }
        in.close();
        assertArrayEquals("the installer gets the APK the server offered", apk, got.toByteArray());
    }

    /** The user taps download on the update page: the page shows the progress and the app keeps the APK. */
    static void downloads(AppDriver d, VersionAvailableActivity page, String version) throws Exception {
        Button download = (Button) page.findViewById(R.id.download);
        assertTrue(download.getText().toString(), download.getText().toString().startsWith("Update now"));
        assertFalse("no progress before the download", page.findViewById(R.id.progressbar).isShown());
        download.performClick();
        NumberProgressBar progress = (NumberProgressBar) page.findViewById(R.id.progressbar);
        await(() -> progress.isShown() && progress.getProgress() > 0 ? true : null, "the page shows the download's progress");
        assertTrue(d.server.getLog().stream().anyMatch(l -> l.contains("download of the APK of version " + version)));
        await(() -> BabaApplication.getPreferences().getString("prefence_apk_sdcard_url", "").isEmpty() ? null : true,
                "the app keeps the downloaded APK");
        await(() -> progress.getProgress() == 100 ? true : null, "the page shows the whole APK downloaded");
        // The whole APK is kept: the page the user watched hands it to the system's installer.
        Intent installer = awaitInstaller(d, "the page opens the installer once the APK is kept");
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    /** The next screen started that is the system's installer (an APK to view). */
    static Intent awaitInstaller(AppDriver d, String what) throws Exception {
        return await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, what);
    }
}

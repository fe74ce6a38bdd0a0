package com.braranor.cocovoice.activity.system;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.ui.login.CocoActivateStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The server no longer supports the version the phone runs: when the app starts, the update page
 * replaces the app's screens, offers no skip, and downloads the new version with its progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ForcedUpdateTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        shadowOf(d.app.getPackageManager()).getInternalMutablePackageInfo(d.app.getPackageName()).versionName = "1.0.0";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void aVersionTooOldMustUpdate() throws Exception {
        byte[] apk = new byte[60000];
        d.server.setLatestVersion("1.2.0", apk);
        d.server.setOldestVersion("1.1.0");
        d.launch();
        CocoActivateStartActivity start = d.open(CocoActivateStartActivity.class, d.awaitStarted(CocoActivateStartActivity.class));

        // The update page replaces the app's screens and offers no skip.
        Intent forced = d.awaitStarted(VersionAvailableActivity.class);
        assertTrue((forced.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue("the start screen closes", start.isFinishing());
        VersionAvailableActivity page = d.open(VersionAvailableActivity.class, forced);
        assertNull("no skip", page.toolbar.getMenu().findItem(1));
        VersionUpdateTest.downloads(d, page, "1.2.0");
    }
}

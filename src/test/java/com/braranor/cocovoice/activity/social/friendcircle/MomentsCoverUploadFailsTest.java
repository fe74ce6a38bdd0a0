/*
 * Makes the cover upload fail and checks that the page recovers. After sign-up the upload url is
 * pointed at a closed local port, and the same cover photo steps run as in the passing case. The
 * test waits for the network error toast and then for every shown loading dialog to close.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.uiwidget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Media job 4 for a cover, when the upload fails: the page says so and closes its please-wait
 * spinner, so the user can go on. Beside MomentsCoverTest, as a second sign-up breaks its JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MomentsCoverUploadFailsTest {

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
    public void aCoverThatFailsToUploadLeavesThePageUsable() throws Exception {
        MediaSteps.creativeCameraOff(d);
        DeviceMedia.install();
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainTabActivity main = d.activateNewUser("6505550152", "Ada");
        // Set after sign-up, so only the later upload goes to port 1 on the loopback address,
        // where the connection fails.
        ServerConfig.uploadUrl = "http://127.0.0.1:1/upload";
        MomentsSteps.takeCoverPhoto(d, main);

        String failed = d.app.getString(R.string.network_error);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the page tells the upload failed");
        // Inverted: await gets null while the spinner shows and true once none does.
        await(() -> waiting() ? null : true, "the please-wait spinner closes");
    }

    /**
     * True while any shown dialog is a LoadingDialog still showing; the list is copied before the
     * loop, so dialogs shown meanwhile do not disturb the iteration.
     */
    private static boolean waiting() {
        for (Dialog shown : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
            if (shown instanceof LoadingDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }
}

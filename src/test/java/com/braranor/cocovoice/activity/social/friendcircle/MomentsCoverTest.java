/*
 * Checks that a cover photo taken in the app ends up on the server. With the camera and storage
 * permissions granted and media set up, a new user takes a 200x120 photo through the shared cover
 * step, crops it and saves it. The test then polls the server's record of the user until its cover
 * field is filled. Finally it checks that the url points under the server's files path.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Media job 4 for a cover: from the moments timeline the user opens her own moments, taps the
 * cover, takes a photo with the camera and crops it; the server keeps it as her moments cover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MomentsCoverTest {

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
    public void userTakesAPhotoForHerMomentsCover() throws Exception {
        MediaSteps.creativeCameraOff(d);
        DeviceMedia.install();
        // Granted up front so the camera and storage steps run without permission prompts.
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainTabActivity main = d.activateNewUser("6505550151", "Ada");
        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        MomentsSteps.takeCoverPhoto(d, main);

        // An empty cover means the upload has not landed yet; returning null keeps await polling.
        String cover = await(() -> ada.snsCover.isEmpty() ? null : ada.snsCover, "the server keeps the new cover");
        assertTrue(cover, cover.startsWith(d.server.httpBaseUrl() + "files/"));
    }
}

package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.uiwidget.LoadingDialog;
import com.braranor.cocovoice.utils.crop.CropImage;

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
        View timeline = main.getWindow().getDecorView();
        MomentsSteps.openMoments(d, timeline);
        await(() -> shownWithId(timeline, R.id.moments_head), "the timeline shows her picture").performClick();
        await(() -> shownWithId(timeline, R.id.list_item_self_comment_cover), "her moments show their cover").performClick();
        FriendChat.tapDialogItem(d.awaitDialog("the page asks where the cover comes from"), d.app.getString(R.string.take_photo));

        ServerConfig.uploadUrl = "http://127.0.0.1:1/upload";
        MediaSteps.cameraShoots(d, main, 200, 120);
        Intent cropIntent = d.awaitStarted(CropImage.class);
        CropImage crop = d.open(CropImage.class, cropIntent);
        crop.findViewById(R.id.save).performClick();
        await(() -> crop.isFinishing() ? true : null, "the crop screen saves the picture");
        FriendChat.returnResult(crop, main, cropIntent);

        String failed = d.app.getString(R.string.network_error);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the page tells the upload failed");
        await(() -> waiting() ? null : true, "the please-wait spinner closes");
    }

    private static boolean waiting() {
        for (Dialog shown : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
            if (shown instanceof LoadingDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }
}

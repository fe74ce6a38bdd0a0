/*
 * Sets the profile photo twice against the test server, first from the gallery through the album
 * grid and the crop screen, then from the camera through the crop screen. A friend's client is
 * made at the start so it can read the result at the end. Each screen the app starts is caught
 * from its intent with awaitStarted and opened with open. Its result is then handed back to the
 * screen that started it, innermost first. cropAndUpload serves both passes and takes the previous
 * photo URL, so the second pass only ends once the URL has changed.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.sendPicView.GalleryActivity;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
import com.braranor.cocovoice.activity.chat.sendPicView.PicMultiSelectActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.utils.crop.CropImage;
import com.selvevik.javaserver.accountapp.proto.GetBabaAccountPBFriendRequest;
import com.selvevik.javaserver.accountapp.proto.GetBabaAccountPBFriendResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Settings job 2: on her profile page the user taps her photo, picks a picture from the phone's
 * gallery and crops it; the picture is uploaded and the server keeps it as her profile photo. She
 * replaces it with one from the camera, and her friend's phone gets the new photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ProfilePhotoTest {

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
    public void userSetsAProfilePhotoFromTheGalleryThenFromTheCamera() throws Exception {
        MediaSteps.creativeCameraOff(d);
        // The device media is installed before the picture is added to it.
        DeviceMedia.install();
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A single picture in the camera folder makes the grid's first cell, clicked at position
        // 0, this picture.
        DeviceMedia.addPicture("DCIM/Camera", "me.jpg", 120, 120, 0xff3366cc);
        // The friend's client is created before the user is activated, and later asks the server
        // for her profile.
        FriendChat bob = new FriendChat(d, "6505550292", "Bob");
        MainTabActivity main = d.activateNewUser("6505550291", "Ada");
        StandinState.User user = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        View root = main.getWindow().getDecorView();
        MainDrawer.openSetting(main, R.id.row_profile);
        await(() -> SettingsPages.shownText(root, "Ada"), "the profile page shows");

        choosePhotoSource(root, R.string.baba_photo_gallery);
        Intent galleryIntent = d.awaitStarted(GalleryActivity.class);
        GalleryActivity galleryScreen = d.open(GalleryActivity.class, galleryIntent);
        View galleryView = galleryScreen.getWindow().getDecorView();
        // The album is found by the localised send_photo_camera text, so the gallery has to have
        // listed it first.
        TextView camera = await(() -> find(galleryView, TextView.class, d.app.getString(R.string.send_photo_camera)),
                "the gallery lists the camera album");
        FriendChat.tapRow(camera);
        Intent albumIntent = d.awaitStarted(PicMultiSelectActivity.class);
        PicMultiSelectActivity album = d.open(PicMultiSelectActivity.class, albumIntent);
        GridView grid = (GridView) album.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Because one pick closes the album screen, the result chain can start right away with no
        // confirm tap.
        assertTrue("a single pick returns at once", album.isFinishing());
        // Results travel back album to gallery, then gallery to the main screen, and each screen
        // has to be finishing before its result is passed on.
        FriendChat.returnResult(album, galleryScreen, albumIntent);
        assertTrue(galleryScreen.isFinishing());
        FriendChat.returnResult(galleryScreen, main, galleryIntent);
        // With null as the previous photo, any new URL under the server's files path is accepted.
        String first = cropAndUpload(main, user, null);
        // The upload list is read under the state object's lock, the same lock the tests take
        // around other state reads.
        synchronized (d.server.getState()) {
            assertTrue("the picture goes up as the user's profile photo", d.server.getState().uploads.stream()
                    .anyMatch(u -> "avatar".equals(u.get("type")) && "true".equals(u.get("updateuseravatar"))));
        }

        // Replaced with a photo from the camera.
        choosePhotoSource(root, R.string.send_photo_camera);
        MediaSteps.cameraShoots(d, main, 160, 120);
        // Passing the first URL makes the await inside wait until the server holds a different
        // one.
        String second = cropAndUpload(main, user, first);

        // Bob's phone asks for Ada's profile and gets the new photo.
        GetBabaAccountPBFriendResponse seen = bob.friendPhone.call("accountproxy.getBabaAccountPBFriend",
                new GetBabaAccountPBFriendRequest.Builder().uid(bob.friend.uid).friendUid(user.uid).build(),
                GetBabaAccountPBFriendResponse.class);
        // The friend's request must return the second URL, not the first.
        assertEquals(second, seen.profile.avatar);
    }

    /** Taps the photo on the profile page and picks where the new one comes from. */
    private void choosePhotoSource(View root, int source) throws Exception {
        shownWithId(root, R.id.editprofile_avatar).performClick();
        // The avatar tap opens a dialog, and the source is picked from it by its localised label.
        AlertDialog sheet = d.awaitDialog("the profile page asks where the photo comes from");
        FriendChat.tapDialogItem(sheet, d.app.getString(source));
    }

    /**
     * The crop screen opens on the picture and saves it; the picture is uploaded and the server
     * and the app keep it as the user's photo, in place of the one before.
     */
    private String cropAndUpload(MainTabActivity main, StandinState.User user, String before) throws Exception {
        Intent cropIntent = d.awaitStarted(CropImage.class);
        CropImage crop = d.open(CropImage.class, cropIntent);
        crop.findViewById(R.id.save).performClick();
        // Save is followed by an await, because the crop screen finishes only after its work is
        // done.
        await(() -> crop.isFinishing() ? true : null, "the crop screen saves the picture");
        FriendChat.returnResult(crop, main, cropIntent);

        // Suppose before is the first photo's URL: while user.avatar still equals it, the
        // condition gives null and the await goes on, and only a new URL under files/ is returned.
        String photo = await(() -> user.avatar != null && user.avatar.startsWith(d.server.httpBaseUrl() + "files/")
                && !user.avatar.equals(before) ? user.avatar : null, "the server keeps the uploaded picture as the profile photo");
        // Both the server and the app's logged-in user must hold the same URL before it is
        // returned.
        await(() -> photo.equals(LoginedUserManager.getCurrentUser().getAvatarUrl()) ? true : null,
                "the app keeps the uploaded photo as the user's");
        return photo;
    }
}

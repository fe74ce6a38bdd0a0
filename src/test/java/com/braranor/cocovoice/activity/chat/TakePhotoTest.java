package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.shownWithId;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Taking a photo in a chat: the user picks "take photo", the phone's camera app shoots into the
 * file the app gave it, and the picture goes to the friend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class TakePhotoTest {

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
    public void userTakesAPhotoAndTheFriendGetsIt() throws Exception {
        MediaSteps.creativeCameraOff(d);
        DeviceMedia.install();
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");

        shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.take_photo));
        // The camera app shoots a picture into the place the app asked for.
        MediaSteps.cameraShoots(d, chat.main, 160, 120);

        MediaSteps.friendGetsPicture(d, chat);
    }
}

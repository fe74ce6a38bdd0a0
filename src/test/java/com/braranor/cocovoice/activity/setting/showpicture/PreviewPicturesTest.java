package com.braranor.cocovoice.activity.setting.showpicture;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.PeerText;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.obrilia.android.tcplogin.StandinClient;
import com.obrilia.android.util.FileCacheStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;

import standin.server.StandinState;

/**
 * Settings job 4: the user views a friend's profile picture full-screen; the screen downloads the
 * picture from the file server, keeps it in the cache and shows it. (Nothing in the app opens this
 * screen yet; the test starts it as its callers would, with the friend's uid.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PreviewPicturesTest {

    /**
     * A fresh harness for each test, stopped in tearDown.
     */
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
    public void aFriendsProfilePictureIsDownloadedAndShown() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550202", "dev-6505550202");
        bob.name = "Bob";
        // A 64x48 solid red bitmap compressed to JPEG at quality 90 gives real bytes for the
        // avatar upload.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String avatar = PeerText.upload(d.server, bob, "avatar", jpeg.toByteArray());
        // The uploaded URL is stored as Bob's avatar on his server record before his client logs
        // in and before Ada is activated.
        bob.avatar = avatar;
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);

        d.activateNewUser("6505550201", "Ada");
        // Bob's message, with id 9001, makes the app learn of him. The same id is polled for next.
        PeerText.send(bobPhone, bob, LoginedUserManager.getCurrentUser().getUserId(), 9001L, "See my new photo");
        // The wait needs both the message and a user model whose avatar URL equals the uploaded
        // one. A missing model, or one with another URL, yields null and keeps the wait going.
        UserModel model = await(() -> {
            UserModel m = ChatMessageUtil.hasMessage(bob.uid, 9001L) ? UserHelper.getUserModel(bob.uid) : null;
            return m != null && avatar.equals(m.getAvatarUrl()) ? m : null;
        }, "the app knows Bob and his picture");

        // INTENT_UID names whose picture to preview, and INTENT_INDEX is given as 0.
        PreviewPicturesActivity preview = d.open(PreviewPicturesActivity.class,
                new Intent(d.app, PreviewPicturesActivity.class)
                        .putExtra(PreviewPicturesActivity.INTENT_UID, bob.uid)
                        .putExtra(PreviewPicturesActivity.INTENT_INDEX, 0));
        // An empty path means the avatar is not cached yet, so the lambda yields null for it.
        String cached = await(() -> {
            String path = FileCacheStore.getCacheFilePathByUrl(avatar);
            return path.isEmpty() ? null : path;
        }, "the picture is downloaded to the cache");
        // A file longer than zero bytes shows the download actually wrote data.
        assertTrue(new File(cached).length() > 0);
        // Waits until a PhotoView exists under the preview's decor view and has a drawable set.
        ImageView shown = await(() -> {
            ImageView v = AppDriver.find(preview.getWindow().getDecorView(), com.braranor.cocovoice.uiwidget.photoview.PhotoView.class);
            return v != null && v.getDrawable() != null ? v : null;
        }, "the screen shows the picture");
        // A positive intrinsic width shows the drawable holds a decoded image.
        assertTrue(shown.getDrawable().getIntrinsicWidth() > 0);
    }
}

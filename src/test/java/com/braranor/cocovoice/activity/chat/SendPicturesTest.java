package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.item.ImageItem;
import com.braranor.cocovoice.activity.chat.sendPicView.GalleryActivity;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatImageItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sending pictures: from the chat's attachments the user opens the gallery and sends the two
 * pictures picked there; each is scaled, encrypted and goes up to the server's file store, the
 * chat shows both as sent, and Bob's phone gets two picture messages whose files it downloads and
 * opens with the key they carry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendPicturesTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // The user has touched the phone's screen: the chat scrolls to its newest message.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userSendsTwoPicturesFromTheGallery() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        DeviceMedia.install();
        File beach = DeviceMedia.addPicture("DCIM/Camera", "beach.jpg", 1600, 1200, Color.BLUE);
        File tower = DeviceMedia.addPicture("DCIM/Camera", "tower.jpg", 600, 1200, Color.RED);

        AppDriver.shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_photo_gallery));
        Intent galleryIntent = d.awaitStarted(GalleryActivity.class);
        // The gallery (issue "Media") returns the two pictures the user picked there.
        Intent picked = new Intent().putStringArrayListExtra("KEY_PHOTO_MULTIPLE_FILES",
                new ArrayList<String>(Arrays.asList(beach.getAbsolutePath(), tower.getAbsolutePath())))
                .putExtra("KEY_ORIGINAL", false).putExtra("file_type", 0);
        shadowOf(chat.main).receiveResult(galleryIntent, Activity.RESULT_OK, picked);

        // The phone's clock runs while the app scales and sends the pictures one after another.
        List<P2PMessageNotify> got = new ArrayList<P2PMessageNotify>();
        long end = System.currentTimeMillis() + 60000;
        while (got.size() < 2 && System.currentTimeMillis() < end) {
            AppDriver.idle(1);
            P2PMessageNotify n = chat.friendGets(1);
            if (n != null) {
                got.add(n);
            }
        }
        assertEquals("Bob's phone gets the two pictures", 2, got.size());
        int[][] shapes = {{4, 3}, {1, 2}};
        for (int i = 0; i < 2; i++) {
            assertEquals(EChatSubItemType.EChatSubItemType_Image.getValue(), (int) got.get(i).type);
            IMChatImageItemPB item = new Wire().parseFrom(got.get(i).data.toByteArray(), IMChatImageItemPB.class);
            assertTrue(item.imgurl, item.imgurl.startsWith(d.server.httpBaseUrl() + "files/"));
            assertNotNull("the picture comes with its blurred preview", item.thumb_bytes);
            byte[] file = ChatMediaSteps.decrypt(ChatMediaSteps.download(item.imgurl), item.fileaes256key, item.filesize);
            Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
            assertNotNull("Bob's phone opens the picture", picture);
            assertEquals(item.imgwidth.intValue(), picture.getWidth());
            assertEquals(item.imgheight.intValue(), picture.getHeight());
            assertEquals("picture " + (i + 1) + " keeps its shape", shapes[i][0] * picture.getHeight(), shapes[i][1] * picture.getWidth());
            assertTrue("picture " + (i + 1) + " is scaled down for sending", picture.getWidth() < (i == 0 ? 1600 : 600));
        }
        await(() -> {
            View newest = ChatMediaSteps.awaitNewest(screen, ImageItem.class, 2, "the chat lists the two pictures and shows the newest");
            ImageView mark = (ImageView) newest.findViewById(R.id.stamp_status);
            return mark.isShown() && mark.getDrawable() != null
                    && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.icon_pic_sent ? true : null;
        }, "the newest picture shows as sent");
    }
}

/*
 * Drives the chat screen through the full gallery flow with one AppDriver per test. A 1600 by 1200
 * picture is placed in the camera album, and the user opens the chat with Bob. The user then walks
 * from the camera button through the gallery, album grid and preview screens, and each screen is
 * opened by hand from the intent the one before it started. Results are handed back in reverse
 * order, from preview to album to gallery to chat. The checks then read what Bob's phone received,
 * what the server recorded as an upload, and the stamp on the newest picture bubble.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.item.ImageItem;
import com.braranor.cocovoice.activity.chat.sendPicView.GalleryActivity;
import com.braranor.cocovoice.activity.chat.sendPicView.PicMultiSelectActivity;
import com.braranor.cocovoice.activity.chat.sendPicView.SendPicViewActivity;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatOrigImageItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Sending a picture at its full size: from the chat's gallery the user previews a picture, turns
 * "full image" on and sends it; it goes up encrypted, unscaled, naming the chat it is sent in,
 * the chat shows it as sent, and Bob's phone gets an original-picture message whose file is the
 * very picture. (The scaled path of several pictures: sendPicView.SendPicturesFromGalleryTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SendPicturesTest {

    /**
     * Created anew before each test and stopped after it, so every test drives its own app and
     * server.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // The user has touched the phone's screen: the chat scrolls to its newest message.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods after a failed test too, so the driver is stopped either way.
        d.stop();
    }

    @Test
    public void userSendsAPictureAtFullSize() throws Exception {
        DeviceMedia.install();
        // The 1600 by 1200 size is what the later checks expect back in origimgwidth and
        // origimgheight, and this file is later compared byte for byte with what Bob downloads.
        File beach = DeviceMedia.addPicture("DCIM/Camera", "beach.jpg", 1600, 1200, Color.BLUE);
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        // Logs in as Ada and opens the chat with Bob from the chat list, with "Hi Ada!" as its
        // message; the returned view is the chat screen the final bubble check reads.
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");

        // Gallery, camera album, the picture's preview, "full image", send.
        AppDriver.shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_photo_gallery));
        // Each screen is found through awaitStarted and then created with that same intent through
        // d.open, because under Robolectric a started activity is only recorded, not launched.
        Intent galleryIntent = d.awaitStarted(GalleryActivity.class);
        GalleryActivity gallery = d.open(GalleryActivity.class, galleryIntent);
        View galleryScreen = gallery.getWindow().getDecorView();
        // The lambda is retried until the row carrying the camera album's label is found, since
        // the album list may fill in after the gallery opens.
        FriendChat.tapRow(await(() -> find(galleryScreen, TextView.class, d.app.getString(R.string.send_photo_camera)),
                "the gallery lists the camera album"));
        Intent albumIntent = d.awaitStarted(PicMultiSelectActivity.class);
        PicMultiSelectActivity album = d.open(PicMultiSelectActivity.class, albumIntent);
        GridView grid = (GridView) album.findViewById(R.id.grid_view);
        // Clicks the first grid cell, which is beach.jpg as the only picture this test adds.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Intent previewIntent = d.awaitStarted(SendPicViewActivity.class);
        SendPicViewActivity preview = d.open(SendPicViewActivity.class, previewIntent);
        // Turns full image on; the label check that follows proves the toggle took effect before
        // send is pressed.
        preview.findViewById(R.id.full_view).performClick();
        assertTrue(((TextView) preview.findViewById(R.id.full_size)).getText().toString()
                .startsWith("Full image ("));
        preview.findViewById(R.id.send_text).performClick();
        // Results travel back innermost first: preview to album, album to gallery, then gallery to
        // the chat's main screen.
        FriendChat.returnResult(preview, album, previewIntent);
        FriendChat.returnResult(album, gallery, albumIntent);
        FriendChat.returnResult(gallery, chat.main, galleryIntent);

        // Bob's phone gets the picture as it is on the phone, not scaled.
        P2PMessageNotify got = await(() -> chat.friendGets(50), "Bob's phone gets the picture");
        // The message type must be the original-image kind.
        assertEquals(EChatSubItemType.EChatSubItemType_OrigImage.getValue(), (int) got.type);
        // The payload in got.data is a Wire-encoded IMChatOrigImageItemPB.
        IMChatOrigImageItemPB item = new Wire().parseFrom(got.data.toByteArray(), IMChatOrigImageItemPB.class);
        assertEquals(1600, (int) item.origimgwidth);
        assertEquals(1200, (int) item.origimgheight);
        assertNotNull("the picture comes with its blurred preview", item.thumb_bytes);
        // Downloads the file at origimgurl, decrypts it with the item's AES-256 key and file size,
        // and compares the result with beach.jpg on disk; equal bytes show the picture went up
        // unscaled and unchanged.
        assertTrue("Bob's phone opens the very picture", Arrays.equals(Files.readAllBytes(beach.toPath()),
                ChatMediaSteps.decrypt(ChatMediaSteps.download(item.origimgurl), item.fileaes256key, item.filesize)));
        // The server state is read under its own monitor, the same lock this test code takes
        // wherever it reads that state.
        synchronized (d.server.getState()) {
            // An upload matches when its type is "image" and its toId equals Bob's uid written as
            // a string.
            assertTrue("the picture goes up with the chat it is sent in", d.server.getState().uploads.stream().anyMatch(
                    u -> "image".equals(u.get("type")) && String.valueOf(chat.friend.uid).equals(u.get("toId"))));
        }
        // Finds the newest ImageItem bubble and checks its status stamp; the lambda yields null
        // until the stamp is shown with the icon_pic_sent drawable, so await runs it again.
        await(() -> {
            View bubble = ChatMediaSteps.awaitNewest(screen, ImageItem.class, 1, "the chat shows the picture");
            ImageView mark = (ImageView) bubble.findViewById(R.id.stamp_status);
            return mark.isShown() && mark.getDrawable() != null
                    && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.icon_pic_sent ? true : null;
        }, "the chat shows the picture as sent");
    }
}

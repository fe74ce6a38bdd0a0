/*
 * Drives the app under Robolectric to check sending gallery pictures from a chat. Each case seeds
 * the device's picture store, signs a user into a chat with a friend, and opens the attach menu's
 * gallery. Each activity is built from the intent the previous screen started. The first case
 * picks pictures under the nine-picture limit, previews and sends them, then hands each result
 * back down the chain of activities so the friend receives two distinct pictures. The second case
 * only counts the camera albums listed when two folders hold camera pictures.
 */
package com.braranor.cocovoice.activity.chat.sendPicView;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.imchatserver.proto.IMChatImageItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sending pictures from the phone's albums: the user opens the gallery from the chat's attach
 * menu, opens the camera album, picks two pictures, previews them and sends; the friend's phone
 * gets both as picture messages whose files the server serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
// The first case opens the chat from the contacts tab, which lists the friend only at the JVM's first sign-up.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SendPicturesFromGalleryTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        try {
            // Ending the session sits in try so that stop, in finally, still runs when it throws.
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userPicksTwoPicturesAndTheFriendGetsThem() throws Exception {
        // The picture store is installed before any picture is added and before the chat opens, so
        // the gallery later reads these ten pictures.
        DeviceMedia.install();
        for (int i = 0; i < 10; i++) {
            // Size and fill vary with i so that no two pictures match: i=0 gives sizes 120 and 80,
            // and i=9 gives 84 and 116.
            DeviceMedia.addPicture("DCIM/Camera", "photo" + i + ".jpg", 120 - 4 * i, 80 + 4 * i, 0xff3366cc + i * 0x1020);
        }
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");

        shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_photo_gallery));
        // The menu tap only starts the gallery; it is built when opened with the caught intent,
        // and that intent is kept to return the result later.
        Intent galleryIntent = d.awaitStarted(GalleryActivity.class);
        GalleryActivity gallery = d.open(GalleryActivity.class, galleryIntent);

        View galleryScreen = gallery.getWindow().getDecorView();
        TextView camera = await(() -> find(galleryScreen, TextView.class, d.app.getString(R.string.send_photo_camera)),
                "the gallery lists the camera album");
        FriendChat.tapRow(camera);
        Intent albumIntent = d.awaitStarted(PicMultiSelectActivity.class);
        PicMultiSelectActivity album = d.open(PicMultiSelectActivity.class, albumIntent);
        GridView grid = (GridView) album.findViewById(R.id.grid_view);
        assertEquals(10, grid.getCount());
        TextView send = (TextView) album.findViewById(R.id.send_text);
        TextView limit = (TextView) album.findViewById(R.id.max_toast);
        // Nine pictures at most: the tenth is refused with the screen's note.
        for (int i = 0; i < 10; i++) {
            // Taps cells 0 to 9, idling after each tap so its update runs before the next. The
            // count stops at 9, and the tenth tap shows the limit note.
            grid.getChildAt(i).findViewById(R.id.select_on).performClick();
            AppDriver.idle(0);
        }
        assertEquals("Send(9)", send.getText().toString());
        assertTrue(limit.isShown());
        assertEquals("You can select up to 9 photos.", limit.getText().toString());
        // Tapping cells 2 to 8 again unselects those seven and leaves cells 0 and 1 selected: 9 -
        // 7 = 2.
        for (int i = 2; i < 9; i++) {
            grid.getChildAt(i).findViewById(R.id.select_on).performClick();
        }
        assertEquals("Send(2)", send.getText().toString());

        album.findViewById(R.id.btmbar).performClick();
        Intent previewIntent = d.awaitStarted(SendPicViewActivity.class);
        SendPicViewActivity preview = d.open(SendPicViewActivity.class, previewIntent);
        // The preview titles its page as position over count, here the first of the two pictures
        // picked.
        assertEquals("1/2", preview.getTitle().toString());
        preview.findViewById(R.id.send_text).performClick();
        // Results go back in reverse order of opening: preview to album, album to gallery, then
        // gallery to chat. The album and the gallery finish once they receive theirs.
        FriendChat.returnResult(preview, album, previewIntent);
        assertTrue(album.isFinishing());
        FriendChat.returnResult(album, gallery, albumIntent);
        assertTrue(gallery.isFinishing());
        FriendChat.returnResult(gallery, chat.main, galleryIntent);

        // One call per picture sent. Differing URLs show that two separate files reached the
        // friend.
        IMChatImageItemPB first = MediaSteps.friendGetsPicture(d, chat);
        IMChatImageItemPB second = MediaSteps.friendGetsPicture(d, chat);
        assertNotEquals(first.imgurl, second.imgurl);
    }

    @Test
    public void withTwoCameraAlbumsTheGalleryListsBoth() throws Exception {
        DeviceMedia.install();
        DeviceMedia.addPicture("DCIM/Camera", "phone.jpg", 120, 80, 0);
        DeviceMedia.addPicture("card/DCIM/Camera", "card.jpg", 120, 80, 0);
        FriendChat chat = new FriendChat(d, "6505550104", "Bob", false);
        // This case reaches the chat through the chat list with a first message, not through the
        // contacts tab the first case uses.
        View screen = chat.openChatFromChatList("6505550103", "Ada", "Hi");

        shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_photo_gallery));
        GalleryActivity gallery = d.open(GalleryActivity.class, d.awaitStarted(GalleryActivity.class));

        View galleryScreen = gallery.getWindow().getDecorView();
        // Waiting for the all-photos label makes sure the album list has loaded before its texts
        // are counted.
        await(() -> find(galleryScreen, TextView.class, d.app.getString(R.string.baba_common_allphotos)),
                "the gallery lists all photos");
        String camera = d.app.getString(R.string.send_photo_camera);
        int cameraAlbums = 0;
        // Counts exact matches among the screen's texts, one per line, so each folder must show as
        // its own row with the camera label.
        for (String text : AppDriver.textsOf(galleryScreen).split("\n")) {
            if (text.equals(camera)) {
                cameraAlbums++;
            }
        }
        assertEquals("the phone's and the card's camera albums", 2, cameraAlbums);
    }
}

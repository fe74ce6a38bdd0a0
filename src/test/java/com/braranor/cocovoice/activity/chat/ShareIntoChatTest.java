/*
 * Each share to Bob starts with an intent opened on ChatShareActivity, which must finish at once.
 * shareToBob then opens the ForwardActivity it started, taps Bob's row, confirms the dialog and
 * checks that the forward screen closes. The first test shares a text, builds ten pictures whose
 * widths run from 200 to 290 in steps of 10, sees the ten refused by a toast, then shares two of
 * them through the same path. The video test takes another route and expects the video editor to
 * be started with the file's path.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.videoeditor.VideoEditorActivity;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing from another app into a chat: a text (ACTION_SEND) and two pictures (SEND_MULTIPLE)
 * go through the share screen to the forward screen, the user picks the chat with Bob and Bob's
 * phone gets them; ten pictures at once are refused with the screen's note.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ShareIntoChatTest {

    private AppDriver d;
    /**
     * Set only by the text-and-pictures test; the video test never assigns it.
     */
    private FriendChat chat;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() throws Exception {
        // endSession runs before stop, and the finally block makes sure stop runs even if
        // endSession throws.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    /** Another app shares the intent; the user picks the chat with Bob and confirms. */
    private void shareToBob(Intent share) throws Exception {
        // The share screen must finish at once, leaving the forward screen to pick the chat.
        ChatShareActivity shareScreen = d.open(ChatShareActivity.class, share);
        assertTrue("the share screen hands over and closes", shareScreen.isFinishing());
        ForwardActivity forward = d.open(ForwardActivity.class, d.awaitStarted(ForwardActivity.class));
        View picker = forward.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(picker, TextView.class, "Bob"), "the forward screen lists the chat with Bob"));
        // Pressing the dialog's positive button is what sends, after which the forward screen must
        // be finishing.
        AppDriver.tapPositive(d.awaitDialog("the app asks to confirm"));
        assertTrue("the forward screen closes", forward.isFinishing());
    }

    @Test
    public void anotherAppSharesATextAndPicturesIntoTheChatWithBob() throws Exception {
        DeviceMedia.install();
        chat = new FriendChat(d, "6505550102", "Bob");
        chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");

        shareToBob(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Tickets are out"));
        // The text is shared before any picture is built, so this first message Bob gets is the
        // shared text.
        P2PMessageNotify text = await(() -> chat.friendGets(50), "Bob's phone gets the text");
        assertEquals("Tickets are out", text.data.utf8());

        ArrayList<Uri> pictures = new ArrayList<Uri>();
        for (int i = 0; i < 10; i++) {
            // A width of 200 + 10 * i gives 200 for shared0, 210 for shared1 and 290 for shared9,
            // so a received width tells which file arrived.
            File f = DeviceMedia.addPicture("Download", "shared" + i + ".jpg", 200 + 10 * i, 100, Color.RED);
            pictures.add(Uri.fromFile(f));
        }
        // Ten pictures are one over the limit named in the toast; the check needs only the toast
        // and the screen finishing.
        ChatShareActivity tooMany = d.open(ChatShareActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures));
        assertEquals("You can select up to 9 photos.", ShadowToast.getTextOfLatestToast());
        assertTrue(tooMany.isFinishing());

        // subList(0, 2) is copied into a new ArrayList because putParcelableArrayListExtra takes
        // an ArrayList; it holds shared0 and shared1, so widths 200 and 210 are expected.
        shareToBob(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(pictures.subList(0, 2))));
        List<Integer> widths = new ArrayList<Integer>();
        // The two pictures may arrive in either order, so their widths are collected and checked
        // together afterwards.
        for (int i = 0; i < 2; i++) {
            P2PMessageNotify got = await(() -> chat.friendGets(50), "Bob's phone gets a picture");
            // A picture from the phone goes as it is.
            assertEquals(EChatSubItemType.EChatSubItemType_OrigImage.getValue(), (int) got.type);
            IMChatOrigImageItemPB item = new Wire().parseFrom(got.data.toByteArray(), IMChatOrigImageItemPB.class);
            widths.add(item.origimgwidth);
            // The URL must start under the server's files/ path, showing the picture was uploaded
            // there; the URL itself is the failure message.
            assertTrue(item.origimgurl, item.origimgurl.startsWith(d.server.httpBaseUrl() + "files/"));
        }
        assertTrue("the two pictures shared: " + widths, widths.contains(200) && widths.contains(210));
        // One more wait must return null, so nothing beyond the two pictures follows.
        assertNull("no more than the two pictures", chat.friendGets(500));
    }

    /** Another app shares one video: it opens in the video editor, with no note that it can't be sent. */
    @Test
    public void anotherAppSharesAVideoAndItOpensInTheEditor() throws Exception {
        DeviceMedia.install();
        // Only a login is needed here; no chat is opened before the share.
        d.activateNewUser("6505550111", "Ada");
        File video = DeviceMedia.addVideo("Download", "clip.mp4", new byte[] {0, 0, 0, 24}, 3000);
        ChatShareActivity shareScreen = d.open(ChatShareActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video)));
        assertTrue(shareScreen.isFinishing());
        // The editor must be started with the video's absolute path in its video_path extra.
        assertEquals(video.getAbsolutePath(), d.awaitStarted(VideoEditorActivity.class).getStringExtra("video_path"));
        assertFalse("no note that the video can't be sent",
                ShadowToast.showedToast(d.app.getString(R.string.moments_unable_send)));
    }
}

/*
 * Drives the app end to end on Robolectric against the test server. The friend's JPEG is uploaded
 * and posted as a moment, and the user opens the chat with him. The user then walks from the
 * moments timeline to his page and the full-screen picture. A long press there brings up the
 * action sheet, whose forward item starts ForwardActivity; picking the friend's row and confirming
 * sends the picture as a chat message. The check reads the image message off the friend's phone,
 * opens its sealed file and compares it byte for byte with the uploaded JPEG.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatImageItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A picture of a friend's moment, opened full-screen from his moments page, forwarded to a chat:
 * the user picks the chat with him on the forward screen and his phone gets the picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ForwardMomentPictureTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        // Stops the driver after every test, pass or fail, so the next test starts from a new one.
        d.stop();
    }

    @Test
    public void userForwardsAMomentsPictureToAChat() throws Exception {
        DeviceMedia.install();
        FriendChat chat = new FriendChat(d, "6505550282", "Bob");
        // These exact bytes are what the final assertion expects back from the forwarded message.
        byte[] lake = jpeg(0xff3366cc);
        String url = PeerText.upload(d.server, chat.friend, "avatar", lake);
        MomentsSteps.post(chat.friendPhone, chat.friend, 1L, "Lake view", url);

        chat.openChatFromChatList("6505550281", "Ada", "Look at my moments");
        // Added after the chat is open and before the moments are opened, so the server's friend
        // list already holds the user's id when the timeline loads.
        chat.friend.friends.add(LoginedUserManager.getCurrentUser().getUserId());
        // Taken while the main activity is on top; every later find and await searches this same
        // view tree, which the moments pages also draw into.
        View screen = chat.main.getWindow().getDecorView();
        chat.backToChatList();
        MomentsSteps.openMoments(d, screen);
        View row = await(() -> find(screen, TextView.class, "Lake view"), "the timeline shows Bob's moment");
        // Climbs from the caption to the timeline's list row, the view whose parent is the
        // AdapterView, so the head view found next belongs to this moment.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.friend_circle_topic_headview).performClick();
        AppDriver.idle(0);
        View item = await(() -> find(screen, TextView.class, "Lake view"), "Bob's moments page lists his moment");
        // Climbs to the moment's clickable item on the friend's page, since the caption itself is
        // not the view that opens the picture.
        while (item.getId() != R.id.list_item_self_comment_click_item) {
            item = (View) item.getParent();
        }
        item.performClick();
        AppDriver.idle(0);
        View picture = await(() -> AppDriver.shownWithId(screen, R.id.pic_view), "the picture opens full-screen");

        // A hand-made long press: down, then idle past the long-press timeout (a 500 ms timeout
        // gives a 700 ms wait), then up at the same point; this opens the picture's action sheet.
        long down = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        AppDriver.idle(ViewConfiguration.getLongPressTimeout() + 200);
        picture.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        AppDriver.idle(0);
        MomentsSteps.tapSheetItem(d.app.getString(R.string.chat_forward));
        ForwardActivity forward = d.open(ForwardActivity.class, d.awaitStarted(ForwardActivity.class));
        View picker = forward.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(picker, TextView.class, "Bob"), "the forward screen lists the chat with Bob"));
        AppDriver.tapPositive(d.awaitDialog("the app asks to confirm"));

        P2PMessageNotify got = await(() -> FriendChat.p2pOfType(chat.friendPhone, EChatSubItemType.EChatSubItemType_Image.getValue(), 50),
                "Bob's phone gets the picture");
        // The message's data bytes are parsed as an image item, which carries the sealed url, the
        // size and the key.
        IMChatImageItemPB sent = new Wire().parseFrom(got.data.toByteArray(), IMChatImageItemPB.class);
        // The item's url, size and key open the sealed file; it must hold the uploaded JPEG
        // unchanged, so any re-encoding on the way fails here.
        assertTrue("the moment's picture, sealed as a chat picture is", Arrays.equals(lake,
                Files.readAllBytes(MediaSteps.opened(sent.cryptimgurl, sent.filesize, sent.fileaes256key).toPath())));
        assertTrue("the forward screen closes", forward.isFinishing());
    }

    private static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}

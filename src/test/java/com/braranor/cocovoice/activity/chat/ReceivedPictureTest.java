package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.chat.item.ImageItem;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Pictures Bob sends: the chat shows and downloads them from the file server; the user opens the
 * newest full screen and saves it to the phone, goes on to all the chat's media, opens the other
 * picture from there and forwards it to Cleo, whose phone gets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceivedPictureTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userOpensBobsPictureAndSavesIt() throws Exception {
        // The phone's SD card is in, with room to spare.
        DeviceMedia.install();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        GroupSteps people = new GroupSteps(d);
        FriendChat chat = people.bobChat;
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        PeerText.send(people.cleoPhone, people.cleo, LoginedUserManager.getCurrentUser().getUserId(), 4100L, "Hi Ada");
        byte[] first = ChatMediaSteps.friendSendsPicture(chat, 300, 400, Color.YELLOW, 4101L);
        byte[] picture = ChatMediaSteps.friendSendsPicture(chat, 800, 600, Color.GREEN, 4102L);

        // The chat downloads the picture and shows it.
        await(() -> {
            View bubble = ChatMediaSteps.awaitNewest(screen, ImageItem.class, 2, "the chat shows Bob's picture");
            return bubble.findViewById(R.id.retry).isShown() || bubble.findViewById(R.id.wait_progress).isShown() ? null : true;
        }, "the chat has downloaded Bob's picture");
        ChatMediaSteps.awaitNewest(screen, ImageItem.class, 2, "the chat shows Bob's picture").performClick();

        // The picture opens full screen; the user saves it to the phone.
        Toolbar viewer = ChatMediaSteps.awaitViewer("2 of 2", "the picture opens full screen");
        assertEquals("Save to phone", String.valueOf(viewer.getMenu().findItem(3).getTitle()));
        assertTrue(viewer.getMenu().performIdentifierAction(3, 0));
        String toast = ShadowToast.getTextOfLatestToast();
        String tip = "Photo saved to ";
        assertTrue(toast, toast != null && toast.startsWith(tip));
        File saved = new File(toast.substring(tip.length()));
        assertTrue("the picture is saved to the phone's pictures: " + saved, saved.getAbsolutePath().startsWith(
                Environment.getExternalStorageDirectory().getAbsolutePath()));
        assertTrue("the saved picture is Bob's", Arrays.equals(picture, Files.readAllBytes(saved.toPath())));

        // All the chat's media: the two pictures; the user opens the first one.
        assertTrue(viewer.getMenu().performIdentifierAction(5, 0));
        View main = chat.main.getWindow().getDecorView();
        GridView grid = await(() -> {
            GridView g = (GridView) AppDriver.shownWithId(main, R.id.pic_all_grid);
            return g != null && g.getChildCount() == 2 ? g : null;
        }, "the chat's media page shows the two pictures");
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Toolbar again = ChatMediaSteps.awaitViewer("1 of 2", "the first picture opens full screen");
        assertTrue(again.getMenu().performIdentifierAction(0, 0));

        // The user forwards it to Cleo, whose phone gets the picture as it is on the file server.
        Intent started = d.awaitStarted(ForwardActivity.class);
        ForwardActivity forward = d.open(ForwardActivity.class, started);
        View picker = forward.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(picker, TextView.class, "Cleo"), "the forward screen lists the chat with Cleo"));
        AppDriver.tapPositive(d.awaitDialog("the app asks to confirm"));
        // The picture was downloaded, so it goes on at its full size.
        P2PMessageNotify got = await(() -> FriendChat.p2pOfType(people.cleoPhone, EChatSubItemType.EChatSubItemType_OrigImage.getValue(), 50),
                "Cleo's phone gets the picture");
        IMChatOrigImageItemPB item = new Wire().parseFrom(got.data.toByteArray(), IMChatOrigImageItemPB.class);
        assertEquals(300, (int) item.origimgwidth);
        assertEquals(400, (int) item.origimgheight);
        assertTrue("Cleo's phone opens Bob's first picture", Arrays.equals(first,
                ChatMediaSteps.decrypt(ChatMediaSteps.download(item.origimgurl), item.fileaes256key, item.filesize)));
        assertTrue("the forward screen closes", forward.isFinishing());
    }
}

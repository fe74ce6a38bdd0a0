package com.braranor.cocovoice.activity.setting.cleardata;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.obrilia.android.util.FileCacheStore;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatImageItemPB;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okio.ByteString;
import standin.server.StandinState;
import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Settings job 8 (storage, clear cached data): a friend sent a picture, which the chat downloaded; the
 * clear-data screen lists the cached file with its size, the user selects all and deletes, and
 * the file is gone. (Nothing in the app opens this screen yet; the test starts it.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ClearCachedPicturesTest {

    /**
     * A fresh harness for each test. setUp creates it, and tearDown ends its session and then
     * stops it.
     */
    private AppDriver d;
    /**
     * The activated user's main tab activity. It is null until bobsPictureDownloaded sets it, or
     * until the group test copies it from GroupSteps.
     */
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        // Because of the finally, stop still runs when endSession throws, so the harness is shut
        // down either way.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void aDownloadedPictureIsListedAndDeleted() throws Exception {
        // Each test passes its own pair of phone numbers. The returned path of the cached file is
        // what the final checks test for existence.
        String cached = bobsPictureDownloaded("6505550221", "6505550222");

        ClearDataActivity clear = d.open(ClearDataActivity.class, new Intent(d.app, ClearDataActivity.class));
        ListView list = (ListView) clear.findViewById(R.id.listview);
        // The list can carry header views, so real entries are counted as getCount minus the
        // header count. The lambda yields true once at least one real entry exists, and null
        // otherwise.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() ? true : null,
                "the screen lists the cached picture");
        // Exactly one real entry, for the one downloaded picture.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        View delete = clear.findViewById(R.id.delect_data);
        assertFalse("nothing selected, nothing to delete", delete.isEnabled());

        // The action button selects every entry, and after it the delete button must be enabled.
        clear.getActionButton().performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        // Both conditions must hold together: the file is gone from disk and the list is back to
        // its headers only.
        await(() -> !new File(cached).exists() && list.getAdapter().getCount() == list.getHeaderViewsCount() ? true : null,
                "the picture is deleted and the list is empty");
        // With nothing left, the empty-state text shows, and delete is disabled again because
        // nothing is selected.
        assertTrue(clear.findViewById(R.id.text_em).isShown());
        assertFalse(delete.isEnabled());
    }

    /**
     * Settings job 8 (storage page): the page lists the chat with Bob by his name and the size of
     * his picture, under the cache row that clears everything; the user taps Bob's row and clears
     * it, and the picture is gone and the page reads empty.
     */
    @Test
    public void theStoragePageListsAChatAndClearsIt() throws Exception {
        String cached = bobsPictureDownloaded("6505550223", "6505550224");
        // The storage page is searched for under main's decor view, because the test finds its
        // rows there after navigation.
        View screen = main.getWindow().getDecorView();
        // The user leaves the chat; the settings' usage row opens the storage page.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key is sent as a down event followed by an up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        MainDrawer.openSetting(main, R.id.row_usage);
        TextView name = (TextView) await(() -> shownWithId(screen, R.id.tv_chat_name), "the storage page lists a chat");
        assertEquals("Bob", name.getText().toString());
        // The chat's size and the page total both read 0.1MB, because Bob's picture is the only
        // cached file.
        assertEquals("0.1MB", ((TextView) shownWithId(screen, R.id.tv_chat_size)).getText().toString());
        TextView total = (TextView) shownWithId(screen, R.id.tv_storage_total);
        assertEquals("0.1MB", total.getText().toString());

        ((View) find(screen, TextView.class, "Cache").getParent()).performClick();
        // Clicking the parent of the Cache label opens a dialog for all cached data. Its texts,
        // one per line, are the title, Photos, the size and Clear.
        AlertDialog all = d.awaitDialog("the cache row offers to clear everything");
        assertEquals("Cache\nPhotos\n0.1MB\nClear\n", AppDriver.textsOf(all.getWindow().getDecorView()));
        // The dialog is cancelled without clearing, so the picture is still there for the per-chat
        // clear below.
        all.cancel();

        ((View) name.getParent()).performClick();
        // Bob's row, the parent of his name label, opens the same kind of dialog for his chat
        // only.
        AlertDialog bobs = d.awaitDialog("Bob's row offers to clear his chat");
        assertEquals("Bob\nPhotos\n0.1MB\nClear\n", AppDriver.textsOf(bobs.getWindow().getDecorView()));
        find(bobs.getWindow().getDecorView(), TextView.class, "Clear").performClick();
        // Once nothing is cached, the total label reads Empty instead of a size.
        await(() -> !new File(cached).exists() && "Empty".equals(total.getText().toString()) ? true : null,
                "the picture is deleted and the page reads empty");
        // No chat row is still shown after the clear.
        assertNull(shownWithId(screen, R.id.tv_chat_name));
    }

    /**
     * Settings job 8 (storage page) for a group chat: Bob sent a picture to the group, which its
     * chat downloaded; the page lists the group by its name and the picture's size. The user
     * unticks Photos in the group's dialog and clears: the picture stays.
     */
    @Test
    public void theStoragePageListsAGroupChatAndKeepsAnUntickedPicture() throws Exception {
        // GroupSteps joins Ada to the group, supplies the main activity, and has Bob post a
        // picture to the group with message id 9301, returning its URL.
        GroupSteps steps = new GroupSteps(d);
        StandinState.Group group = steps.joinFriendsGroup("Weekend");
        main = steps.main;
        String url = steps.bobSendsPicture(group, 9301L);
        // The lambda treats an empty path as not yet cached and yields null for it.
        String cached = await(() -> {
            String path = FileCacheStore.getCacheFilePathByUrl(url);
            return path.isEmpty() ? null : path;
        }, "the group's chat downloads the picture");

        View screen = main.getWindow().getDecorView();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        MainDrawer.openSetting(main, R.id.row_usage);
        TextView name = (TextView) await(() -> shownWithId(screen, R.id.tv_chat_name), "the storage page lists a chat");
        assertEquals("Weekend", name.getText().toString());
        TextView total = (TextView) shownWithId(screen, R.id.tv_storage_total);
        assertEquals("0.1MB", total.getText().toString());

        ((View) name.getParent()).performClick();
        AlertDialog weekend = d.awaitDialog("the group's row offers to clear its chat");
        assertEquals("Weekend\nPhotos\n0.1MB\nClear\n", AppDriver.textsOf(weekend.getWindow().getDecorView()));
        ((View) find(weekend.getWindow().getDecorView(), TextView.class, "Photos").getParent()).performClick();
        // Photos was unticked just before, by clicking its label's parent, so Clear runs with the
        // group's picture not selected.
        find(weekend.getWindow().getDecorView(), TextView.class, "Clear").performClick();
        // There is no change to wait for when the file should stay, so the loop calls
        // AppDriver.idle for about three seconds, sleeping 100 ms between calls, to give any
        // deletion time to happen before the checks.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            AppDriver.idle(0);
        }
        assertTrue("the unticked picture stays", new File(cached).exists());
        // The total still reads 0.1MB, since nothing was cleared.
        assertEquals("0.1MB", total.getText().toString());
    }

    /** Bob sent the user a picture, which her chat with him downloaded: the cached file's path. */
    private String bobsPictureDownloaded(String phone, String bobsPhone) throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", bobsPhone, "dev-" + bobsPhone);
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        main = d.activateNewUser(phone, "Ada");
        // Ada's uid is the recipient of Bob's message.
        long ada = LoginedUserManager.getCurrentUser().getUserId();

        // A 64x48 solid green bitmap compressed to JPEG at quality 90 gives real image bytes to
        // upload.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String url = PeerText.upload(d.server, bob, "image", jpeg.toByteArray());
        // The image item points both the full and the preview URL at the uploaded file and records
        // its dimensions and byte size. It is then serialized into the message's data.
        byte[] item = new IMChatImageItemPB.Builder().imgurl(url).imgprevurl(url).imgwidth(64).imgheight(48)
                .filesize((long) jpeg.size()).build().toByteArray();
        // Bob sends the image as a P2P message with id 9201, the id polled for two lines below.
        SendP2PMessageResponse sent = bobPhone.call("msgproxy.SendP2P", new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(bob.uid).touid(ada).msgid(9201L).fromnickname("Bob")
                .type(EChatSubItemType.EChatSubItemType_Image.getValue())
                .data(ByteString.of(item)).build(), SendP2PMessageResponse.class);
        // The server's ret must be 0 before the test waits for delivery.
        assertEquals(0, (int) sent.ret);
        await(() -> ChatMessageUtil.hasMessage(bob.uid, 9201L) ? true : null, "the app receives Bob's picture");

        // The user opens the chat from the chats tab; the chat downloads the picture.
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        // Bob's row appears in the chats tab after his message arrives, and tapping it opens the
        // chat.
        FriendChat.tapRow(await(() -> find(screen, TextView.class, "Bob"), "the chats tab lists Bob"));
        // An empty path from the cache lookup is mapped to null, so waiting continues until the
        // picture is stored.
        String cached = await(() -> {
            String path = FileCacheStore.getCacheFilePathByUrl(url);
            return path.isEmpty() ? null : path;
        }, "the chat downloads the picture");
        return cached;
    }
}

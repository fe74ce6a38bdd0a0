package com.braranor.cocovoice.activity.setting.cleardata;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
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
 * Settings job 8 (clear cached data): a friend sent a picture, which the chat downloaded; the
 * clear-data screen lists the cached file with its size, the user selects all and deletes, and
 * the file is gone. (Nothing in the app opens this screen yet; the test starts it.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ClearCachedPicturesTest {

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
    public void aDownloadedPictureIsListedAndDeleted() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550222", "dev-6505550222");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        MainTabActivity main = d.activateNewUser("6505550221", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();

        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String url = PeerText.upload(d.server, bob, "image", jpeg.toByteArray());
        byte[] item = new IMChatImageItemPB.Builder().imgurl(url).imgprevurl(url).imgwidth(64).imgheight(48)
                .filesize((long) jpeg.size()).build().toByteArray();
        SendP2PMessageResponse sent = bobPhone.call("msgproxy.SendP2P", new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(bob.uid).touid(ada).msgid(9201L).fromnickname("Bob")
                .type(EChatSubItemType.EChatSubItemType_Image.getValue())
                .data(ByteString.of(item)).build(), SendP2PMessageResponse.class);
        assertEquals(0, (int) sent.ret);
        await(() -> ChatMessageUtil.hasMessage(bob.uid, 9201L) ? true : null, "the app receives Bob's picture");

        // The user opens the chat from the chats tab; the chat downloads the picture.
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        FriendChat.tapRow(await(() -> find(screen, TextView.class, "Bob"), "the chats tab lists Bob"));
        String cached = await(() -> {
            String path = FileCacheStore.getCacheFilePathByUrl(url);
            return path.isEmpty() ? null : path;
        }, "the chat downloads the picture");

        ClearDataActivity clear = d.open(ClearDataActivity.class, new Intent(d.app, ClearDataActivity.class));
        ListView list = (ListView) clear.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() ? true : null,
                "the screen lists the cached picture");
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        View delete = clear.findViewById(R.id.delect_data);
        assertFalse("nothing selected, nothing to delete", delete.isEnabled());

        clear.getActionButton().performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        await(() -> !new File(cached).exists() && list.getAdapter().getCount() == list.getHeaderViewsCount() ? true : null,
                "the picture is deleted and the list is empty");
        assertTrue(clear.findViewById(R.id.text_em).isShown());
        assertFalse(delete.isEnabled());
    }
}

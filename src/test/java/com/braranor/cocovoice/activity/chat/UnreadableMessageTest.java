package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okio.ByteString;
import zus.im.tcplogin.proto.MobRequestBase;

/**
 * A message the app cannot read (sealed for a key version the phone does not hold) is not shown
 * as garbage: the chat shows the expired-message notice in its place, after the readable one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class UnreadableMessageTest {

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
    public void aMessageSealedForAnUnknownKeyShowsTheExpiredNotice() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550202", "Bob");
        View screen = chat.openChatFromChatList("6505550201", "Ada", "Readable hello");

        SendP2PMessageResponse sent = chat.friendPhone.call("msgproxy.SendP2P", new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(chat.friend.uid).touid(LoginedUserManager.getCurrentUser().getUserId()).msgid(4401L)
                .fromnickname("Bob").type(EChatSubItemType.EChatSubItemType_Text.getValue())
                .eccversion(987654L).publickey(ByteString.encodeUtf8("not a key of Ada's"))
                .data(ByteString.encodeUtf8("\u0001\u0002sealed")).build(), SendP2PMessageResponse.class);
        assertEquals(0, (int) sent.ret);

        await(() -> find(screen, TextView.class, "This message can no longer be read."),
                "the chat shows the expired-message notice");
        assertTrue(find(screen, TextView.class, "Readable hello") != null);
        assertTrue("the sealed bytes are not shown", find(screen, TextView.class, "\u0001\u0002sealed") == null);
    }
}

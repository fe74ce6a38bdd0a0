package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okio.ByteString;

/**
 * The typing indicator: while the friend types, the user's chat shows "typing" under the
 * friend's name; while the user types, the friend's phone is told so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class TypingIndicatorTest {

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
    public void eachSideSeesTheOtherTyping() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550182", "Bob");
        View screen = chat.openChatFromChatList("6505550181", "Ada", "One question");
        String typing = "typing…";

        chat.friendSends(EChatSubItemType.EChatSubItemType_TYPING.getValue(), ByteString.EMPTY, 4301L);
        await(() -> textsOf(screen).contains(typing) ? true : null, "the chat shows that Bob is typing");

        type((EditText) shownWithId(screen, R.id.textMsgEditText), "Sure");
        P2PMessageNotify notice = FriendChat.p2pOfType(chat.friendPhone, EChatSubItemType.EChatSubItemType_TYPING.getValue(), 10000);
        assertNotNull("Bob's phone hears that Ada is typing", notice);
        assertEquals(EChatSubItemType.EChatSubItemType_TYPING.getValue(), (int) notice.type);
    }
}

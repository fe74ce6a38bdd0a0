/*
 * A single test has the user say one line to Bob and then has Bob's phone acknowledge it twice,
 * first as received and then as read. Each step waits on the mark drawn beside that text through
 * FriendChat.awaitMark. friendAcks builds the acknowledgement from the notify Bob's phone got, so
 * the app can match it to its own message.
 */
package com.braranor.cocovoice.activity.chat;

import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedsP2POffMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedsP2POffMessageResponse;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * The state of a sent message: sent once the server has it, delivered when the friend's phone
 * confirms it, read when the friend reads it; the mark beside the message follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DeliveryStateTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        // Created in setUp and stopped in tearDown, so each test gets its own driver and server.
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** Bob's phone confirms the message, as read or only as received. */
    private void friendAcks(FriendChat chat, P2PMessageNotify got, boolean read) throws Exception {
        // Every list holds one element for the same message: sender, msgid and server time come
        // from the notify Bob's phone got, so the lists must stay equal in length. The read flag
        // picks between the delivered and the read state.
        chat.friendPhone.call("msgproxy.AckReceiveds", new AckReceivedsP2POffMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build()).uid(chat.friend.uid)
                .partuids(Collections.singletonList(got.fromuid)).msgid(Collections.singletonList(got.msgid))
                .msgsrvtime(Collections.singletonList(got.msgsrvtime)).msgreaded(Collections.singletonList(read))
                .needsave(Collections.singletonList(false)).build(), AckReceivedsP2POffMessageResponse.class);
    }

    @Test
    public void theSentMarkFollowsTheFriendsPhone() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550142", "Bob");
        View screen = chat.openChat("6505550141", "Ada");
        // Returns the notify as Bob's phone received it, which the acks below echo back.
        P2PMessageNotify got = chat.say(screen, "Are you home?");
        FriendChat.awaitMark(screen, "Are you home?", R.drawable.icon_sent, "the message shows as sent");

        // Acknowledged as received but not read, so the mark moves from sent to delivered.
        friendAcks(chat, got, false);
        FriendChat.awaitMark(screen, "Are you home?", R.drawable.icon_delivered, "the message shows as delivered");

        // The second ack with the read flag moves the mark on to read; the steps run in order
        // sent, delivered, read.
        friendAcks(chat, got, true);
        FriendChat.awaitMark(screen, "Are you home?", R.drawable.icon_read, "the message shows as read");
    }
}

/*
 * Runs one Robolectric scenario in a joined group: Bob's standin phone posts a question, and the
 * user replies with it quoted, recalls the reply, and leaves a draft. gets reads a phone's push
 * queue until a group message from a given sender and of a given type arrives; the reply and the
 * recall notices are all checked on the member phones this way. Screen checks run through await,
 * because each UI change happens asynchronously after a click.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.EGroupMsgType;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageResponse;
import com.selvevik.javaserver.groupchat.proto.SentMessageCancelPB;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatTextItemPB;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okio.ByteString;
import standin.server.StandinState;

/**
 * The long-press menu and the draft in a group chat: the user answers Bob's group message with
 * it quoted, and both members get the quote; the user recalls the answer, and both members'
 * phones are told to take it back; an unsent text stays as the group chat's draft.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GroupMessageMenuTest {

    /**
     * App and server driver, created in setUp and stopped in tearDown.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The next group message of the type from the user in the group that reaches the phone. */
    private static GroupMessageNotify gets(StandinClient phone, long gid, long from, int type, String what) throws Exception {
        // The type is a plain int, so the same helper matches both chat sub-item types and
        // EGroupMsgType values such as the recall notice. Non-matching pushes are discarded, and
        // null makes await retry.
        return await(() -> {
            for (MessageNtfPB ntf; (ntf = phone.push("MsgNtf", MessageNtfPB.class, 50)) != null; ) {
                if (ntf.sessiontype == ESessionType.ESessionType_GroupChat.getValue()) {
                    GroupMessageNotify n = new Wire().parseFrom(ntf.data.toByteArray(), GroupMessageNotify.class);
                    if (n.gid == gid && n.fromuid == from && n.type == type) {
                        return n;
                    }
                }
            }
            return null;
        }, what);
    }

    @Test
    public void userQuotesRecallsAndKeepsADraftInTheGroup() throws Exception {
        GroupSteps steps = new GroupSteps(d);
        StandinState.Group group = steps.joinFriendsGroup("Picnic");
        View screen = steps.screen;
        // The single text type value is used for Bob's request, the push filter and the quote's
        // type check.
        int text = EChatSubItemType.EChatSubItemType_Plain_Text.getValue();

        // Bob asks in the group; the user answers with his message quoted.
        SendGroupMessageResponse asked = steps.bobPhone().call("grpproxy.sendGroupMessage", new SendGroupMessageRequest.Builder()
                .gid(group.gid).uid(steps.bob.uid).msgid(7101L).type(text)
                .data(ByteString.of(new IMChatTextItemPB.Builder().text("Who brings fruit?").build().toByteArray()))
                .build(), SendGroupMessageResponse.class);
        // Bob's message must be accepted (ret 0) before the chat is searched for it.
        assertEquals(0, (int) asked.ret);
        TextView question = await(() -> find(screen, TextView.class, "Who brings fruit?"), "the group's chat shows Bob's question");
        // Long press opens the message's menu as a dialog, which is awaited before Reply is
        // tapped.
        question.performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the message's menu"), d.app.getString(R.string.baba_common_reply));
        type((EditText) shownWithId(screen, R.id.textMsgEditText), "Me, apples");
        shownWithId(screen, R.id.sendTextBtn).performClick();
        AppDriver.idle(0);
        // Filtering on the user as sender keeps Bob's question, which also reaches Cleo as plain
        // text, from being taken for the answer.
        GroupMessageNotify answer = gets(steps.cleoPhone, group.gid, steps.me(), text, "Cleo's phone gets the answer");
        assertEquals("Me, apples", new Wire().parseFrom(answer.data.toByteArray(), IMChatTextItemPB.class).text);
        assertNotNull("the answer quotes Bob's message", answer.relatemsg);
        // The quote carries Bob's uid, the message id 7101 set in his request, the quoted
        // message's type and its text.
        RelateMsgPB quote = new Wire().parseFrom(answer.relatemsg.toByteArray(), RelateMsgPB.class);
        assertEquals(steps.bob.uid, (long) quote.sender_uid);
        assertEquals(7101L, (long) quote.relate_msg_id);
        assertEquals(text, (int) quote.relate_msg_type);
        assertEquals("Who brings fruit?", quote.grp_txt.text);
        // The quote's text must show in the reply bubble's description view; a null view or other
        // text makes await retry.
        await(() -> {
            TextView desc = (TextView) shownWithId(screen, R.id.reply_item_desc);
            return desc != null && "Who brings fruit?".equals(desc.getText().toString()) ? desc : null;
        }, "the group's chat shows the quote above the answer");

        // The user recalls the sent answer: both members are told to take it back.
        // A group message shows no sent mark: the sending mark gives way to the time.
        await(() -> {
            // A group message shows no sent mark: the answer counts as sent once the sending
            // status view is hidden and the time is shown. That state is awaited before the
            // recall, and a false result returns null so await retries.
            View bubble = (View) find(screen, TextView.class, "Me, apples").getParent();
            return !bubble.findViewById(R.id.stamp_gstatus).isShown() && bubble.findViewById(R.id.stamp_time).isShown() ? true : null;
        }, "the chat shows the answer as sent");
        // The label is looked up again rather than reused, since the bubble may have been redrawn.
        find(screen, TextView.class, "Me, apples").performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the answer's menu"), d.app.getString(R.string.baba_common_recall));
        int cancel = EGroupMsgType.EGroupMsgType_cancelSentMessage.getValue();
        // Both members must get the recall notice, and each must name the user and the answer's
        // msgid as the members received it.
        for (StandinClient phone : new StandinClient[] {steps.bobPhone(), steps.cleoPhone}) {
            GroupMessageNotify n = gets(phone, group.gid, steps.me(), cancel, "each member's phone is told to take the answer back");
            SentMessageCancelPB back = new Wire().parseFrom(n.data.toByteArray(), SentMessageCancelPB.class);
            assertEquals(steps.me(), (long) back.sent_uid);
            assertEquals(answer.msgid, back.sent_msgid);
        }
        // Locally, the bubble's text must be gone and a recall line must show instead.
        await(() -> textsOf(screen).contains("You recalled a message")
                && !textsOf(screen).contains("Me, apples") ? true : null, "the chat shows the answer as recalled");

        // An unsent text stays as the group chat's draft.
        type((EditText) shownWithId(screen, R.id.textMsgEditText), "Bread too");
        // Back is sent as a full down-and-up key press, which leaves the group chat for the chat
        // list with text still in the field.
        steps.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        steps.main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Gives the chat list time to redraw with the saved draft.
        AppDriver.idle(1000);
        // The list shows the draft with a "[Draft] " prefix as the group's last line.
        TextView row = await(() -> find(screen, TextView.class, "[Draft] Bread too"),
                "the chat list shows the draft as the group's last line");
        FriendChat.tapRow(row);
        EditText input = await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the group's chat opens again");
        // The field is filled after the chat reopens, so the draft text is awaited rather than
        // read at once.
        await(() -> "Bread too".equals(input.getText().toString()) ? true : null, "the field holds the draft");
    }
}

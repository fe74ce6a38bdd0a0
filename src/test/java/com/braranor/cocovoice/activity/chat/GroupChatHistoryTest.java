package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.chat.item.TextChatItem;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.CreateGroupRequest;
import com.selvevik.javaserver.groupchat.proto.CreateGroupResponse;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageResponse;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatTextItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.ByteString;
import standin.server.StandinState;

/**
 * The history of a group chat: Bob and Cleo write many notes to the group while the user is
 * away; the group's chat opens on the newest with a tip counting them, and the tip takes the user
 * up to the first unread one. Opened again later, the chat holds its newest page only, and
 * scrolling to the top loads the older notes. Then the user deletes one note from its menu,
 * forwards two at once to Cleo, and deletes the newest two at once.
 * (Group chats show no typing line and send no typing notice: ChatBaseActivity and
 * ChatMessageHelper keep both to one-to-one chats.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GroupChatHistoryTest {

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

    /** The member's phone writes the text to the group. */
    private static void memberSays(StandinClient phone, StandinState.User from, long gid, long msgid, String text) throws Exception {
        SendGroupMessageResponse sent = phone.call("grpproxy.sendGroupMessage", new SendGroupMessageRequest.Builder()
                .gid(gid).uid(from.uid).msgid(msgid).type(EChatSubItemType.EChatSubItemType_Plain_Text.getValue())
                .data(ByteString.of(new IMChatTextItemPB.Builder().text(text).build().toByteArray()))
                .build(), SendGroupMessageResponse.class);
        assertEquals("the server takes " + from.name + "'s note", 0, (int) sent.ret);
    }

    /** Note i comes from Bob when odd, from Cleo when even. */
    private static void note(GroupSteps steps, long gid, int i) throws Exception {
        if (i % 2 == 1) {
            memberSays(steps.bobPhone(), steps.bob, gid, 8000L + i, "Note " + i);
        } else {
            memberSays(steps.cleoPhone, steps.cleo, gid, 8000L + i, "Note " + i);
        }
    }

    /** Waits until the chat list's row of the group shows its last note, and taps it. */
    private static void openFromChatList(View screen, String last) throws Exception {
        FriendChat.tapRow(await(() -> {
            View list = shownWithId(screen, R.id.scroll_listview);
            List<TextView> texts = new ArrayList<TextView>();
            if (list != null) {
                FriendChat.collect(list, TextView.class, texts);
            }
            for (TextView text : texts) {
                if (text.isShown() && text.getText().toString().endsWith(last)) {
                    return text;
                }
            }
            return null;
        }, "the chat list shows the group's " + last));
        await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the group's chat opens");
    }

    private void menuOf(View screen, String text, int item) throws Exception {
        await(() -> {
            TextView bubble = find(screen, TextView.class, text);
            return bubble != null && bubble.isShown() ? bubble : null;
        }, "the chat shows " + text).performLongClick();
        AppDriver.idle(0);
        FriendChat.tapDialogItem(d.awaitDialog("the menu of " + text), d.app.getString(item));
    }

    @Test
    public void userReadsDeletesAndForwardsTheGroupsNotes() throws Exception {
        GroupSteps steps = new GroupSteps(d);
        steps.main = d.activateNewUser("6505550101", "Ada");
        View screen = steps.screen = steps.main.getWindow().getDecorView();
        CreateGroupResponse made = steps.bobPhone().call("grpproxy.createGroup", new CreateGroupRequest.Builder()
                .uid(steps.bob.uid).name("Trail").friend(Arrays.asList(steps.me(), steps.cleo.uid)).build(), CreateGroupResponse.class);
        assertEquals(Integer.valueOf(0), made.ret);
        long gid = made.groupFullInfo.group.gid;
        PeerText.send(steps.cleoPhone, steps.cleo, steps.me(), 4800L, "Hi Ada");
        for (int i = 1; i <= 25; i++) {
            note(steps, gid, i);
        }
        await(() -> find(screen, TextView.class, d.app.getString(R.string.tab_chats)), "the main tabs show").performClick();
        AppDriver.idle(100);
        openFromChatList(screen, "Note 25");
        await(() -> ChatMediaSteps.listed(screen, TextChatItem.class).size() == 25 ? true : null, "the group's chat holds the unread notes");
        assertTrue("it shows the newest", find(screen, TextView.class, "Note 25").isShown());

        TextView tip = (TextView) await(() -> shownWithId(screen, R.id.chat_unreadtip), "the chat shows the unread tip");
        assertEquals("25 new messages", tip.getText().toString());
        tip.performClick();
        await(() -> {
            TextView first = find(screen, TextView.class, "Note 1");
            return first != null && first.isShown() ? true : null;
        }, "the chat goes up to the first unread note");
        assertNull("the tip goes", shownWithId(screen, R.id.chat_unreadtip));

        // Later: three more notes; the chat opens on its newest page, and scrolling to the top
        // loads the older ones.
        steps.bobChat.main = steps.main;
        steps.bobChat.backToChatList();
        for (int i = 26; i <= 28; i++) {
            note(steps, gid, i);
        }
        openFromChatList(screen, "Note 28");
        await(() -> ChatMediaSteps.listed(screen, TextChatItem.class).size() == 20 ? true : null, "the group's chat holds its newest 20 notes");
        ListView messages = (ListView) shownWithId(screen, R.id.msgListView);
        messages.setSelection(0);
        await(() -> ChatMediaSteps.listed(screen, TextChatItem.class).size() == 28 ? true : null, "the chat loads the older notes");
        messages.setSelection(0);
        AppDriver.idle(100);
        await(() -> {
            TextView first = find(screen, TextView.class, "Note 1");
            return first != null && first.isShown() ? true : null;
        }, "the first note shows at the top");

        // One note deleted from its menu.
        menuOf(screen, "Note 2", R.string.Delete);
        AlertDialog confirm = d.awaitDialog("the app asks before deleting");
        assertEquals("Delete this message?", AppDriver.messageOf(confirm));
        AppDriver.tapPositive(confirm);
        await(() -> textsOf(screen).contains("Note 2\n") ? null : true, "the chat no longer shows the deleted note");
        assertEquals(27, ChatMediaSteps.listed(screen, TextChatItem.class).size());

        // Two notes forwarded at once to Cleo.
        menuOf(screen, "Note 3", R.string.baba_menu_moreoption);
        TextView count = (TextView) shownWithId(screen, R.id.chatbar_select_text);
        assertEquals("1 selected", count.getText().toString());
        FriendChat.tapRow(find(screen, TextView.class, "Note 1"));
        assertEquals("2 selected", count.getText().toString());
        shownWithId(screen, R.id.chatbar_select_forward).performClick();
        Intent started = d.awaitStarted(ForwardActivity.class);
        ForwardActivity forward = d.open(ForwardActivity.class, started);
        View picker = forward.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(picker, TextView.class, "Cleo"), "the forward screen lists the chat with Cleo"));
        AppDriver.tapPositive(d.awaitDialog("the app asks to confirm"));
        for (String text : new String[] {"Note 1", "Note 3"}) {
            // a group text keeps its kind: it reaches Cleo as the text item it is
            P2PMessageNotify got = await(() -> FriendChat.p2pOfType(steps.cleoPhone, EChatSubItemType.EChatSubItemType_Plain_Text.getValue(), 50),
                    "Cleo's phone gets " + text);
            assertEquals(text, new Wire().parseFrom(got.data.toByteArray(), IMChatTextItemPB.class).text);
        }
        assertTrue("the forward screen closes", forward.isFinishing());
        FriendChat.returnResult(forward, steps.main, started);
        assertNull("the chat leaves the selection", shownWithId(screen, R.id.chat_select_bar));

        // Back from the forward screen the chat shows its newest notes; two of them are deleted at once.
        menuOf(screen, "Note 28", R.string.baba_menu_moreoption);
        FriendChat.tapRow(find(screen, TextView.class, "Note 27"));
        shownWithId(screen, R.id.chatbar_select_delete).performClick();
        confirm = d.awaitDialog("the app asks before deleting");
        assertEquals("Delete the selected messages?", AppDriver.messageOf(confirm));
        AppDriver.tapPositive(confirm);
        await(() -> textsOf(screen).contains("Note 27\n") || textsOf(screen).contains("Note 28\n") ? null : true,
                "the chat no longer shows the two notes");
        assertTrue("the note before them stays", textsOf(screen).contains("Note 26\n"));
        assertEquals(25, ChatMediaSteps.listed(screen, TextChatItem.class).size());
        assertNull("the chat leaves the selection", shownWithId(screen, R.id.chat_select_bar));
    }
}

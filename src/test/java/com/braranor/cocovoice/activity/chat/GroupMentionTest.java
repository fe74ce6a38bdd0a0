/*
 * Runs one Robolectric scenario in a joined group chat. Typing "@Cl" must bring up the mention
 * list with Cleo in it, and clicking her row puts "@Cleo " in the field. After the rest is typed
 * and sent, Cleo's standin phone is read until a plain-text group message arrives, and its text
 * and atUids are checked. Last, the sent text must also show in the user's own chat.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatTextItemPB;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.server.StandinState;

/**
 * An @mention in a group chat: typing "@" lists the other members, picking one puts the name in
 * the field, and the text reaches the group with the picked member named as mentioned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GroupMentionTest {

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

    @Test
    public void userMentionsAMemberInTheGroupChat() throws Exception {
        GroupSteps steps = new GroupSteps(d);
        // Joins the group and leaves its chat open on steps.screen.
        StandinState.Group group = steps.joinFriendsGroup("Weekend");
        View screen = steps.screen;
        EditText input = (EditText) shownWithId(screen, R.id.textMsgEditText);

        type(input, "@Cl");
        // The mention list may not exist yet, so null is returned and await tries again.
        TextView cleo = await(() -> {
            View list = shownWithId(screen, R.id.chat_mention_list);
            return list == null ? null : find(list, TextView.class, "Cleo");
        }, "typing @ lists the members");
        // Climbs from the label to the list's direct child, so the click lands on the whole row
        // entry.
        View row = cleo;
        while (row.getParent() != shownWithId(screen, R.id.chat_mention_list)) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppDriver.idle(0);
        // The app adds a space after the picked name, ready for the rest of the text.
        assertEquals("@Cleo ", input.getText().toString());
        // The typed text is appended after "@Cleo ", which the full-text check below relies on.
        type(input, "bring the map");
        shownWithId(screen, R.id.sendTextBtn).performClick();
        AppDriver.idle(0);

        GroupMessageNotify got = null;
        // Each pull waits up to 10000 for a push. The loop ends at the first plain-text group
        // message or when no more pushes come, leaving got null and failing the next assertion.
        for (MessageNtfPB ntf; got == null && (ntf = steps.cleoPhone.push("MsgNtf", MessageNtfPB.class, 10000)) != null; ) {
            if (ntf.sessiontype == ESessionType.ESessionType_GroupChat.getValue()) {
                GroupMessageNotify n = new Wire().parseFrom(ntf.data.toByteArray(), GroupMessageNotify.class);
                // the group's own notices (made, joined) come first
                got = n.type == EChatSubItemType.EChatSubItemType_Plain_Text.getValue() ? n : null;
            }
        }
        assertNotNull("Cleo's phone gets the group message", got);
        // The cast unboxes gid so the long overload of assertEquals is used.
        assertEquals(group.gid, (long) got.gid);
        IMChatTextItemPB text = new Wire().parseFrom(got.data.toByteArray(), IMChatTextItemPB.class);
        assertEquals("@Cleo bring the map", text.text);
        // atUids must list exactly one uid, Cleo's; Bob, who was not picked, must not appear.
        assertEquals(Collections.singletonList(steps.cleo.uid), text.atUids);
        await(() -> find(screen, TextView.class, "@Cleo bring the map"), "the group's chat shows the message");
    }
}

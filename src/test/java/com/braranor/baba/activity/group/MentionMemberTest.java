package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.IMChatTextItemPB;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.braranor.cocovoice.proto.WireUtils;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Mentioning a member in a group chat: typing "@" lists the group's other members and the
 * letters after it narrow the list; picking one puts the mention into the message, which reaches
 * the group with the member marked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MentionMemberTest {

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
    public void userMentionsAMemberFromTheList() throws Exception {
        GroupSteps s = new GroupSteps(d);
        StandinState.Group g = s.joinFriendsGroup("Trip");
        EditText input = (EditText) shownWithId(s.screen, R.id.textMsgEditText);
        AppDriver.type(input, "hi @");
        View list = await(() -> shownWithId(s.screen, R.id.mention_view_wrapper), "typing @ lists the members");
        AppDriver.type(input, "Cl");
        TextView cleo = await(() -> find(list, TextView.class, "Cleo"), "the list narrows to Cleo");
        assertNull("Bob is left out", find(list, TextView.class, "Bob"));
        View row = cleo;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppDriver.idle(0);
        assertEquals("hi @Cleo ", input.getText().toString());

        shownWithId(s.screen, R.id.sendTextBtn).performClick();
        IMChatTextItemPB text = await(() -> {
            MessageNtfPB n = s.cleoPhone.push("MsgNtf", MessageNtfPB.class, 100);
            if (n == null || n.sessiontype != ESessionType.ESessionType_GroupChat.getValue()) {
                return null;
            }
            GroupMessageNotify m = WireUtils.parseMessage(n.data.toByteArray(), GroupMessageNotify.class);
            return m.fromuid == s.me() ? WireUtils.parseMessage(m.data.toByteArray(), IMChatTextItemPB.class) : null;
        }, "Cleo's phone gets the message");
        assertEquals("hi @Cleo ", text.text);
        assertEquals(Collections.singletonList(s.cleo.uid), text.atUids);
        synchronized (d.server.getState()) {
            assertEquals(1, g.messages.size());
        }
    }
}

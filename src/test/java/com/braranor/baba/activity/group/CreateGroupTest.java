package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.proto.WireUtils;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.EGroupMsgType;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Creating a group: from the chat with a friend, its info page's "add member" picks another
 * friend; the server makes the group of the three, the group's chat opens and both friends'
 * phones hear of the group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class CreateGroupTest {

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
    public void userMakesAGroupFromAChatWithAFriend() throws Exception {
        GroupSteps s = new GroupSteps(d);
        StandinState.Group g = s.makeGroup();
        assertEquals("the user made it", s.me(), g.creator);
        for (StandinClient phone : new StandinClient[] {s.bobPhone(), s.cleoPhone}) {
            GroupMessageNotify created = await(() -> {
                MessageNtfPB n = phone.push("MsgNtf", MessageNtfPB.class, 100);
                return n == null || n.sessiontype != ESessionType.ESessionType_GroupChat.getValue() ? null
                        : WireUtils.parseMessage(n.data.toByteArray(), GroupMessageNotify.class);
            }, "each member hears of the group");
            assertEquals(Integer.valueOf(EGroupMsgType.EGroupMsgType_GroupCreate.getValue()), created.type);
            assertEquals(Long.valueOf(g.gid), created.gid);
            assertEquals(s.me(), (long) created.fromuid);
        }
    }
}

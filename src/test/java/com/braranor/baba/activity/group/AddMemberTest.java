package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;

import com.braranor.baba.AddressBook;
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
 * A member adds a friend to the group: the group info page's "add member" opens the picker, the
 * user picks a friend from the address book and confirms; the friend joins on the server, hears
 * of it on his phone, and the info page lists him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AddMemberTest {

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
    public void memberAddsAFriendToTheGroup() throws Exception {
        GroupSteps s = new GroupSteps(d);
        // Eve exists only on the server and on her own client; Ada is the only user the app itself
        // runs.
        StandinState.User eve = d.server.getState().activate("1", "US", "6505550105", "dev-6505550105");
        eve.name = "Eve";
        StandinClient evePhone = StandinClient.loggedIn(d.server, eve);
        // Eve is listed alongside Bob and Cleo so that the picker has a row with her name to tap.
        AddressBook.install("Bob", "6505550102", "Cleo", "6505550103", "Eve", "6505550105");
        // Leaves Ada in the "Trip" chat, which openGroupInfo needs as its starting screen.
        StandinState.Group g = s.joinFriendsGroup("Trip");
        s.openGroupInfo();
        // pickMembers taps chatinfo_addMember_layout, so the group info page must offer the same
        // add-member row as a one-to-one chat's info page.
        s.pickMembers("Eve");

        await(() -> g.members.contains(eve.uid) ? true : null, "Eve joins the group on the server");
        // Each poll takes the next MsgNtf push off Eve's phone. A push of another session type
        // yields null, so the wait goes on until a group-chat notice arrives, which is then
        // decoded from its data bytes.
        GroupMessageNotify entered = await(() -> {
            MessageNtfPB n = evePhone.push("MsgNtf", MessageNtfPB.class, 100);
            return n == null || n.sessiontype != ESessionType.ESessionType_GroupChat.getValue() ? null
                    : WireUtils.parseMessage(n.data.toByteArray(), GroupMessageNotify.class);
        }, "Eve's phone hears of the group");
        // The notice's fields are boxed, so the expected values are wrapped before the equality
        // checks.
        assertEquals(Integer.valueOf(EGroupMsgType.EGroupMsgType_MemberEnter.getValue()), entered.type);
        assertEquals(Long.valueOf(g.gid), entered.gid);
        assertEquals(s.me(), (long) entered.fromuid);
        // The server's membership alone does not show that the page refreshed, so the test also
        // waits on the visible texts.
        await(() -> textsOf(s.screen).contains("Eve") ? true : null, "the info page lists Eve");
    }
}

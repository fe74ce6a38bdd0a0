/*
 * GroupSteps joins the user to a friend's group, then Bob's client makes the user a manager before
 * the info page opens. The removal goes through two dialogs in turn: the member's menu, where the
 * item is matched by its string resource, then a confirmation. The server's member set is then
 * polled until Cleo's id is gone.
 */
package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.groupchat.proto.SetManagerRequest;
import com.selvevik.javaserver.groupchat.proto.SetManagerResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * An admin removes a member: on the group info page the admin taps the member's row, picks
 * "remove from group" in its menu and confirms; the member is out of the group on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RemoveMemberTest {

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
    public void adminRemovesAMember() throws Exception {
        GroupSteps s = new GroupSteps(d);
        StandinState.Group g = s.joinFriendsGroup("Trip");
        // Done through Bob's client before the page opens, so the page loads with the user already
        // a manager; a ret of 0 is success.
        SetManagerResponse admin = s.bobPhone().call("grpproxy.setManager",
                new SetManagerRequest.Builder().uid(s.bob.uid).gid(g.gid).friend(s.me()).build(), SetManagerResponse.class);
        assertEquals(Integer.valueOf(0), admin.ret);
        s.openGroupInfo();
        s.tapMemberRow("Cleo");
        // The menu item is matched by the app's own string resource rather than a fixed text.
        GroupSteps.tapItem(d.awaitDialog("the member's menu shows"), d.app.getString(R.string.baba_group_removefromgroup));
        AppDriver.tapPositive(d.awaitDialog("the page asks to confirm the removal"));
        AppDriver.idle(1000);
        // The lambda is inverted: it yields null while Cleo is still a member.
        await(() -> g.members.contains(s.cleo.uid) ? null : true, "Cleo is out of the group on the server");
        // Only Cleo is removed; the user and Bob must both stay.
        assertTrue(g.members.contains(s.me()) && g.members.contains(s.bob.uid));
    }
}

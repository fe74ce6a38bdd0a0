package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.ChatLinkActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.CreateGroupRequest;
import com.selvevik.javaserver.groupchat.proto.CreateGroupResponse;
import com.selvevik.javaserver.groupchat.proto.GetGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupShareLinkResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.server.StandinState;

/**
 * Joining a group from an invite link: a friend's group invite link, tapped on the phone, opens
 * the app's link screen, which shows the group's invitation page; the user joins and is a member
 * on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class JoinGroupByLinkTest {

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
    public void userJoinsAGroupFromItsInviteLink() throws Exception {
        // Users are activated straight in the server state, so they exist without any app screens;
        // each gets its own number and device id.
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        StandinState.User cleo = d.server.getState().activate("1", "US", "6505550103", "dev-6505550103");
        cleo.name = "Cleo";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        CreateGroupResponse made = bobPhone.call("grpproxy.createGroup", new CreateGroupRequest.Builder()
                .uid(bob.uid).name("Trip").friend(Arrays.asList(cleo.uid)).build(), CreateGroupResponse.class);
        // The group id from the create response is used both for the link request and, later, to
        // find the group in the server state.
        long gid = made.groupFullInfo.group.gid;
        GetGroupShareLinkResponse link = bobPhone.call("grpproxy.getGroupShareLink",
                new GetGroupShareLinkRequest.Builder().uid(bob.uid).gid(gid).build(), GetGroupShareLinkResponse.class);
        // A ret of 0 is taken as the link having been made; link.link is the URI given to the app
        // below.
        assertEquals(Integer.valueOf(0), link.ret);

        d.activateNewUser("6505550101", "Ada");
        // Read right after activation, this is the id the server should add to the group's members
        // once the join goes through.
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // A VIEW intent with the link's URI is how a tapped link reaches the app; the invitation
        // screen it starts is what awaitStarted waits for.
        d.open(ChatLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.link)));
        InviteJoinGroupActivity invitation = d.open(InviteJoinGroupActivity.class,
                d.awaitStarted(InviteJoinGroupActivity.class));
        assertEquals("Trip", ((TextView) invitation.findViewById(R.id.group_name)).getText().toString());
        invitation.findViewById(R.id.join_group).performClick();
        // g is the live server object, so the await below sees its member set change without
        // fetching it again.
        StandinState.Group g = d.server.getState().groups.get(gid);
        await(() -> g.members.contains(ada) ? true : null, "the user joins the group on the server");
        // Joining by link must add Ada without dropping the creator or the friend the group was
        // made with.
        assertTrue(g.members.contains(bob.uid) && g.members.contains(cleo.uid));
    }
}

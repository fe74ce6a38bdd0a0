package com.braranor.baba.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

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
import com.selvevik.javaserver.groupchat.proto.RevokeGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.RevokeGroupShareLinkResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.server.StandinState;

/**
 * A revoked invite link lets nobody in: the user taps the group's old link after its admin
 * revoked it; the link screen says the link is void and the user does not join.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RevokedInviteLinkTest {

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
    public void aRevokedLinkIsRefused() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        StandinState.User cleo = d.server.getState().activate("1", "US", "6505550103", "dev-6505550103");
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        CreateGroupResponse made = bobPhone.call("grpproxy.createGroup", new CreateGroupRequest.Builder()
                .uid(bob.uid).name("Trip").friend(Arrays.asList(cleo.uid)).build(), CreateGroupResponse.class);
        long gid = made.groupFullInfo.group.gid;
        // The link is kept from before the revoke; this old link, not a fresh one, is what the app
        // is given.
        GetGroupShareLinkResponse old = bobPhone.call("grpproxy.getGroupShareLink",
                new GetGroupShareLinkRequest.Builder().uid(bob.uid).gid(gid).build(), GetGroupShareLinkResponse.class);
        RevokeGroupShareLinkResponse revoked = bobPhone.call("grpproxy.revokeGroupShareLink",
                new RevokeGroupShareLinkRequest.Builder().uid(bob.uid).gid(gid).build(), RevokeGroupShareLinkResponse.class);
        // Only the revoke's ret is checked; 0 means the server accepted it.
        assertEquals(Integer.valueOf(0), revoked.ret);

        // The app's user is made only after the revoke, so nothing the app does runs while the
        // link is still valid.
        d.activateNewUser("6505550101", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        d.open(ChatLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(old.link)));
        // The message is matched exactly, so any change to the wording of this dialog fails the
        // test.
        assertEquals("This link is no longer valid.",
                AppDriver.messageOf(d.awaitDialog("the link screen says the link is void")));
        // Reading inside a block synchronized on the state object keeps the check from overlapping
        // other code that holds the same lock; the set is read once, after the dialog shows, not
        // polled.
        synchronized (d.server.getState()) {
            assertFalse("the user did not join", d.server.getState().groups.get(gid).members.contains(ada));
        }
    }
}

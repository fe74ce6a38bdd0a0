package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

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
 * A group's invite link: an admin opens "invite by link" on the group's info page and sees the
 * link the server made; revoking it shows a new one and the old one no longer lets anybody in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class InviteLinkTest {

    /**
     * Made anew in setUp and stopped in tearDown, so no screen or server state carries over
     * between tests.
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
    public void adminSeesAndRevokesTheInviteLink() throws Exception {
        GroupSteps s = new GroupSteps(d);
        StandinState.Group g = s.joinFriendsGroup("Trip");
        // The request goes through Bob's client, so Bob asks for the user under test to become a
        // manager; the next line takes a ret of 0 as success.
        SetManagerResponse admin = s.bobPhone().call("grpproxy.setManager",
                new SetManagerRequest.Builder().uid(s.bob.uid).gid(g.gid).friend(s.me()).build(), SetManagerResponse.class);
        assertEquals(Integer.valueOf(0), admin.ret);
        s.openGroupInfo();
        // The row is awaited rather than looked up once, and its click starts the link page that
        // the next line waits for.
        await(() -> shownWithId(s.screen, R.id.chatinfo_invitebylink_layout), "an admin is offered the invite link")
                .performClick();
        InviteLinkActivity page = d.open(InviteLinkActivity.class, d.awaitStarted(InviteLinkActivity.class));
        TextView link = (TextView) page.findViewById(R.id.link_txt);
        // The lambda yields null until the server has a share code and the page's text contains
        // it, so first holds the whole shown link, not just the code.
        String first = await(() -> g.shareCode != null && link.getText().toString().contains(g.shareCode)
                ? link.getText().toString() : null, "the page shows the server's link");

        page.findViewById(R.id.revokelink_tv).performClick();
        AppDriver.tapPositive(d.awaitDialog("the page asks to confirm revoking"));
        // g.shareCode is read again on each poll, so after the revoke it is the server's new code;
        // the text must both differ from first and contain that code before second is set.
        String second = await(() -> !link.getText().toString().equals(first)
                && link.getText().toString().contains(g.shareCode) ? link.getText().toString() : null,
                "the page shows the new link");
        assertNotEquals(first, second);
    }
}

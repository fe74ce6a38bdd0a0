/*
 * Drives the group assistant from the owner's side. Ada signs up on the phone, and a social group
 * she runs is put straight into the server state with join approval on. Dan and then Carol ask to
 * join it through their own logged-in clients. The test opens the chat list and taps Carol's
 * request row to reach the assistant. It waits for both requests there, accepts Carol's, and waits
 * until the server counts her a member and the row says Accepted.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupRequest;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

import standin.server.StandinState;

/**
 * The group assistant: two people ask to join the user's social group; the chat list shows the
 * latest request, the assistant lists both and the user lets one applicant in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SocialGroupAssistantTest {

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
    public void theUserLetsInSomeoneWhoAskedToJoin() throws Exception {
        StandinState.User carol = d.server.getState().activate("1", "US", "6505550202", "dev-6505550202");
        carol.name = "Carol";
        StandinClient carolPhone = StandinClient.loggedIn(d.server, carol);
        MainTabActivity main = d.activateNewUser("6505550201", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // The state object doubles as the lock: the group is built and its membership later read
        // inside synchronized blocks on it.
        StandinState state = d.server.getState();
        StandinState.Group mine = new StandinState.Group();
        synchronized (state) {
            // Ada's social group, let in by the audit before; its admins approve who joins.
            mine.gid = state.nextId();
            mine.category = 1;
            mine.auditStatus = 1;
            // Ada is the group's creator and is added to both its members and its managers, the
            // side this test plays when it lets an applicant in.
            mine.creator = ada;
            mine.members.add(ada);
            mine.managers.add(ada);
            mine.name = "Ada's book club";
            mine.joinApproval = true;
            state.groups.put(mine.gid, mine);
        }

        // Dan asked first; his request stays in the assistant beside Carol's.
        StandinState.User dan = d.server.getState().activate("1", "US", "6505550203", "dev-6505550203");
        dan.name = "Dan";
        // Each applicant calls grpproxy.applyJoinGroup through a client logged in as that user,
        // with that user's uid and the group's id.
        ApplyJoinGroupResponse danAsked = StandinClient.loggedIn(d.server, dan).call("grpproxy.applyJoinGroup",
                new ApplyJoinGroupRequest.Builder().uid(dan.uid).gid(mine.gid).build(), ApplyJoinGroupResponse.class);
        // The expected ret is ECocoErrorcode_GROUPCHAT_SOCIAL_SHARE_LINK_AUDIT, not 0, for a
        // request to this group; any other code fails the test before the screen is looked at.
        assertEquals(Integer.valueOf(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_SHARE_LINK_AUDIT.getValue()), danAsked.ret);
        ApplyJoinGroupResponse asked = carolPhone.call("grpproxy.applyJoinGroup",
                new ApplyJoinGroupRequest.Builder().uid(carol.uid).gid(mine.gid).build(), ApplyJoinGroupResponse.class);
        assertEquals(Integer.valueOf(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_SHARE_LINK_AUDIT.getValue()), asked.ret);

        find(screen, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        String request = "Carol asked to join Ada's book club";
        // The chat list row is expected to show Carol's request, the latest one, since she asked
        // after Dan.
        TextView row = await(() -> find(screen, TextView.class, request), "the chat list shows Carol's request");
        FriendChat.tapRow(row);
        View list = await(() -> shownWithId(screen, R.id.groupnearby_assistant), "the assistant opens");
        // The trailing newline requires each request text to be followed by a line break in
        // textsOf's output, so a longer text beginning with the same words would not match.
        await(() -> textsOf(list).contains("Carol asked to join Ada's book club\n")
                && textsOf(list).contains("Dan asked to join Ada's book club\n") ? true : null, "the assistant shows both requests");
        View carolsRow = find(list, TextView.class, "Carol asked to join Ada's book club");
        // Walking up from Carol's label to the parentlayout row keeps the accept button below from
        // being taken from Dan's row.
        while (carolsRow.getId() != R.id.parentlayout) {
            carolsRow = (View) carolsRow.getParent();
        }
        Button accept = (Button) shownWithId(carolsRow, R.id.accept);
        accept.performClick();
        // Both waits are needed: membership is read from the server state under its lock, and the
        // Accepted status from the screen, where the status view may not be found at first, hence
        // the null check.
        await(() -> {
            synchronized (state) {
                return mine.members.contains(carol.uid) ? true : null;
            }
        }, "Carol is let in");
        await(() -> {
            TextView status = (TextView) shownWithId(screen, R.id.accept_reject_status);
            return status != null && "Accepted".equals(status.getText().toString())
                    ? true : null;
        }, "the assistant says the request is accepted");
    }
}

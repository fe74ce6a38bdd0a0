package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserRequest;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserResponse;
import com.selvevik.javaserver.groupchat.proto.ApplyCreateSocialGroupRequest;
import com.selvevik.javaserver.groupchat.proto.ApplyCreateSocialGroupResponse;
import com.selvevik.javaserver.groupchat.proto.SetManagerRequest;
import com.selvevik.javaserver.groupchat.proto.SetManagerResponse;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.StandinState;

/**
 * An admin of a social group bans a member from the info page's member menu (banning is offered
 * in social groups only), then unbans him from the group's block list: the server moves the
 * member out of the group into the ban list and takes him off it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BanMemberTest {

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
    public void adminBansAMemberAndUnbansHimFromTheBlockList() throws Exception {
        GroupSteps s = new GroupSteps(d);
        // joinFriendsGroup is not used here, so main and screen are set by hand; every later step
        // reads s.screen.
        s.main = d.activateNewUser("6505550101", "Ada");
        s.screen = s.main.getWindow().getDecorView();
        // Bob runs the social group (the server's audit lets it in), adds Ada and Cleo, makes Ada admin.
        ApplyCreateSocialGroupResponse made = s.bobPhone().call("grpproxy.applyCreateSocialGroup",
                new ApplyCreateSocialGroupRequest.Builder().uid(s.bob.uid).name("Hikers").tag(SocialGroupTag.TRAVEL)
                        .languagecode("en").description("Hikers of the bay").build(), ApplyCreateSocialGroupResponse.class);
        // The audit call has to report success, or the group would not be in a usable state for
        // the steps that follow.
        assertTrue(d.server.auditSocialGroup(made.gid, false, null));
        // Ada and Cleo are added in one request; a ret of 0 means the server accepted it.
        AddGroupUserResponse added = s.bobPhone().call("grpproxy.addGroupUser", new AddGroupUserRequest.Builder()
                .uid(s.bob.uid).gid(made.gid).friend(Arrays.asList(s.me(), s.cleo.uid)).build(), AddGroupUserResponse.class);
        assertEquals(Integer.valueOf(0), added.ret);
        SetManagerResponse admin = s.bobPhone().call("grpproxy.setManager",
                new SetManagerRequest.Builder().uid(s.bob.uid).gid(made.gid).friend(s.me()).build(), SetManagerResponse.class);
        assertEquals(Integer.valueOf(0), admin.ret);
        // Fetched once; the awaits below read this object's live sets as the server changes them.
        StandinState.Group g = d.server.getState().groups.get(made.gid);

        s.openGroupChat("Hikers");
        s.openGroupInfo();
        s.tapMemberRow("Cleo");
        // tapItem matches the item's text exactly and throws an AssertionError if the menu lacks
        // it.
        GroupSteps.tapItem(d.awaitDialog("the member's menu shows"), "Block from group");
        await(() -> g.banned.contains(s.cleo.uid) ? true : null, "the server bans Cleo");
        // Checked right after the ban shows, with no separate wait, so the server must drop
        // membership in the same step as it records the ban.
        assertFalse("Cleo is out of the group", g.members.contains(s.cleo.uid));

        await(() -> shownWithId(s.screen, R.id.groupinfo_block_layout), "the info page offers the block list")
                .performClick();
        View page = await(() -> shownWithId(s.screen, R.id.block_list), "the block list shows");
        // The name is a TextView nested inside the row. Climbing the parents up to item_layout
        // reaches the view that takes the long click, which assumes that the name sits inside such
        // a layout.
        TextView name = await(() -> find(page, TextView.class, "Cleo"), "the block list shows Cleo");
        View row = name;
        while (row.getId() != R.id.item_layout) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // Lets the long click's posted work run so that its menu dialog exists before the wait for
        // it.
        AppDriver.idle(0);
        GroupSteps.tapItem(d.awaitDialog("the row's menu shows"), d.app.getString(R.string.unblock_user));
        // Unblocking takes two dialogs: the row's menu item, then a confirmation.
        AppDriver.tapPositive(d.awaitDialog("the page asks to confirm the unblock"));
        // The inverted form returns null for as long as Cleo is still banned.
        await(() -> g.banned.contains(s.cleo.uid) ? null : true, "the server unbans Cleo");
        await(() -> find(page, TextView.class, "Cleo") == null ? true : null, "the block list drops Cleo");
        assertEquals("Unblocked", ShadowToast.getTextOfLatestToast());
    }
}

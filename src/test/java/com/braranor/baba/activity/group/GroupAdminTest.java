/*
 * Uses GroupSteps.makeGroup so that Ada is the group's creator, then toggles Cleo's admin role
 * twice through her member menu. After each toggle the test checks, in order: the server's
 * managers set, the matching notice on Cleo's phone through hears, and the admin mark on her row.
 * memberRow is looked up again inside each poll rather than reusing adminMark.
 */
package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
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
 * The creator of a group without a name (made from a chat's info page) opens its info page, makes
 * a member an admin from the member's menu and then cancels it: the server keeps each change, the
 * member's phone hears of it, and the row's admin mark follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GroupAdminTest {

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
    public void creatorMakesAndCancelsAnAdmin() throws Exception {
        GroupSteps s = new GroupSteps(d);
        StandinState.Group g = s.makeGroup();
        s.openGroupInfo();
        View adminMark = s.memberRow("Cleo").findViewById(R.id.list_item_group_info_member_admin);
        // Before any change the mark must be GONE, not merely invisible.
        assertEquals(View.GONE, adminMark.getVisibility());

        s.tapMemberRow("Cleo");
        // The menu item is matched by the app's own string resource, so the test follows the shown
        // wording.
        GroupSteps.tapItem(d.awaitDialog("the member's menu shows"), d.app.getString(R.string.baba_group_makeadmin));
        await(() -> g.managers.contains(s.cleo.uid) ? true : null, "Cleo is an admin on the server");
        hears(s.cleoPhone, g, EGroupMsgType.EGroupMsgType_LeaderChange);
        await(() -> s.memberRow("Cleo").findViewById(R.id.list_item_group_info_member_admin).isShown() ? true : null,
                "the info page marks Cleo as admin");

        s.tapMemberRow("Cleo");
        GroupSteps.tapItem(d.awaitDialog("the member's menu offers to cancel the admin"),
                d.app.getString(R.string.baba_group_canceladmin));
        // Inverted check: null while Cleo is still in managers.
        await(() -> g.managers.contains(s.cleo.uid) ? null : true, "Cleo is no admin on the server");
        hears(s.cleoPhone, g, EGroupMsgType.EGroupMsgType_LeaderCancel);
        await(() -> s.memberRow("Cleo").findViewById(R.id.list_item_group_info_member_admin).isShown() ? null : true,
                "the info page drops Cleo's admin mark");
    }

    /** Waits until the phone gets the group's notice of the type (passing the others). */
    private static void hears(StandinClient phone, StandinState.Group g, EGroupMsgType type) throws Exception {
        // Pushes are taken one by one. A group-chat notice of another group or type also yields
        // null, so it is consumed and passed over, and the wait ends on the first one that
        // matches.
        await(() -> {
            MessageNtfPB n = phone.push("MsgNtf", MessageNtfPB.class, 100);
            if (n == null || n.sessiontype != ESessionType.ESessionType_GroupChat.getValue()) {
                return null;
            }
            GroupMessageNotify notice = WireUtils.parseMessage(n.data.toByteArray(), GroupMessageNotify.class);
            // The expected values are boxed and compared with equals against the notice's fields,
            // so a null field counts as no match rather than throwing.
            return Long.valueOf(g.gid).equals(notice.gid) && Integer.valueOf(type.getValue()).equals(notice.type) ? true : null;
        }, "the member's phone hears " + type);
    }
}

/*
 * Sets up a friendship between the user and Cleo, then deletes it from Cleo's profile. Friendship
 * is set up by putting the user's pending request into Cleo's server record and having Cleo's
 * client accept it. The test then awaits the app's FriendFacade. Next it walks from group info to
 * the member row, the menu and the profile, confirms the delete, and checks the app's cache and
 * both sides' friend sets on the server. Finally, Cleo's client pushes are drained until a delete
 * notice arrives, and it must name the user.
 */
package com.braranor.cocovoice.activity.friends;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AlertDialog;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.FriendDeleteMsgPB;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactMsgType;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactNtf;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * Deleting a friend from his profile: Cleo, a group member, accepts the user's request; her
 * profile, opened from the member's menu on the group info page, offers to delete her, which
 * once confirmed ends the friendship on the server and on the app, and Cleo's phone is told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DeleteFriendTest {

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
    public void userDeletesAFriendFromHerProfile() throws Exception {
        GroupSteps s = new GroupSteps(d);
        s.joinFriendsGroup("Trip");
        // The user's server record, whose friends set is checked once the delete is confirmed.
        StandinState.User ada = d.server.getState().userByUid(s.me());
        // the user had asked Cleo to be friends; Cleo accepts on her phone
        synchronized (d.server.getState()) {
            // The pending request is keyed by the asker's uid and carries its greeting. Without
            // it, Cleo's accept call would have nothing to accept.
            s.cleo.friendRequests.put(s.me(), "Hi Cleo");
        }
        AcceptFriendWithoutContactResponse accepted = s.cleoPhone.call("friendsproxy.acceptFriendWithoutContact",
                new AcceptFriendWithoutContactRequest.Builder().uid(s.cleo.uid).friendUid(s.me()).build(),
                AcceptFriendWithoutContactResponse.class);
        // ret 0 is the success value the test requires before it waits on the app.
        assertEquals(Integer.valueOf(0), accepted.ret);
        // The app hears of the accept over its own connection, so the friendship is awaited rather
        // than asserted.
        await(() -> FriendFacade.isFriend(s.cleo.uid) ? true : null, "the app hears that Cleo accepted");

        s.openGroupInfo();
        s.tapMemberRow("Cleo");
        GroupSteps.tapItem(d.awaitDialog("Cleo's menu shows"), d.app.getString(R.string.baba_view_contact));
        await(() -> shownWithId(s.screen, R.id.profile_name), "Cleo's profile shows");

        s.tapAction(d.app.getString(R.string.baba_social_group_dltfrd));
        AlertDialog confirm = d.awaitDialog("the profile asks to confirm the delete");
        assertEquals("Remove this contact?", messageOf(confirm));
        // The delete only goes through after the positive button; the toast is the sign that the
        // app finished it.
        AppDriver.tapPositive(confirm);
        await(() -> "Friend deleted".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the profile says the friend is deleted");
        // Once the toast has shown, the app's friend cache must already have dropped Cleo, so this
        // is a plain assert.
        assertFalse(FriendFacade.isFriend(s.cleo.uid));
        // The friendship must be gone from both sides on the server, not only from the user's.
        synchronized (d.server.getState()) {
            assertFalse(ada.friends.contains(s.cleo.uid));
            assertFalse(s.cleo.friends.contains(s.me()));
        }
        // Each poll takes the next MsgNtf push from Cleo's client and returns null for other
        // session types. The push's data holds a FriendWithoutContactNtf, and that message's own
        // data holds the FriendDeleteMsgPB, decoded only when the type is FriendDelete.
        FriendDeleteMsgPB told = await(() -> {
            MessageNtfPB n = s.cleoPhone.push("MsgNtf", MessageNtfPB.class, 100);
            if (n == null || n.sessiontype != ESessionType.ESessionType_FriendWithoutContactMsg.getValue()) {
                return null;
            }
            FriendWithoutContactNtf f = WireUtils.parseMessage(n.data.toByteArray(), FriendWithoutContactNtf.class);
            return f.type == FriendWithoutContactMsgType.FriendWithoutContactMsgType_FriendDelete.getValue()
                    ? WireUtils.parseMessage(f.data.toByteArray(), FriendDeleteMsgPB.class) : null;
        }, "Cleo's phone hears of the delete");
        // requestUid names who did the delete, which must be the user.
        assertEquals(Long.valueOf(s.me()), told.requestUid);
    }
}

/*
 * Sends a friend request to a group member and follows it through to acceptance. It first points
 * the app at the server's settings and turns the add-friend setting on. It then creates Dan with
 * his own logged-in client, and Bob adds him to the group. Through group info and Dan's profile,
 * the add-friend button opens the greeting screen. There a blank greeting must leave the screen
 * open and a typed one must close it. The greeting is then checked in Dan's server record and in
 * the push his client receives. Dan's accept makes both sides friends.
 */
package com.braranor.cocovoice.activity.friends;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.config.ServerConfig;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.proto.WireUtils;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.FriendRequestMsgPB;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactMsgType;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactNtf;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserRequest;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserResponse;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * A friend request to someone met in a group: the group info page's member menu opens Dan's
 * profile, whose "add friend" opens the greeting; a blank greeting is not sent, the user's own
 * is. Dan's phone gets the request with the greeting, Dan accepts, and both are friends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class FriendRequestTest {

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
    public void userAsksAGroupMemberToBeFriends() throws Exception {
        // The server's settings turn adding friends on (the app takes a settings file of three
        // entries or more, from the server's config address).
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
        // Only addfriend.visible matters to this test; the other two fill out the settings the app
        // takes.
        d.server.getState().somaConfig.put("addfriend.visible", "true");
        d.server.getState().somaConfig.put("gif.visible", "true");
        d.server.getState().somaConfig.put("coin.visible", "false");
        GroupSteps s = new GroupSteps(d);
        // Dan is activated directly on the server and driven only through his own client's calls
        // and pushes, never through the app.
        StandinState.User dan = d.server.getState().activate("1", "US", "6505550104", "dev-6505550104");
        dan.name = "Dan";
        StandinClient danPhone = StandinClient.loggedIn(d.server, dan);
        StandinState.Group g = s.joinFriendsGroup("Trip");
        // Bob, already a member, adds Dan through the group call, whose ret must be 0 before the
        // test goes on.
        AddGroupUserResponse added = s.bobPhone().call("grpproxy.addGroupUser", new AddGroupUserRequest.Builder()
                .uid(s.bob.uid).gid(g.gid).friend(Collections.singletonList(dan.uid)).build(), AddGroupUserResponse.class);
        assertEquals(Integer.valueOf(0), added.ret);

        // The app fetches the settings by itself. Dan's profile is only opened once the add-friend
        // flag is on, since the add button is awaited on it.
        await(() -> SomaConfigManager.getInstance().isAddFriendVisible() ? true : null, "the app takes the server's settings");
        s.openGroupInfo();
        s.tapMemberRow("Dan");
        GroupSteps.tapItem(d.awaitDialog("Dan's menu shows"), d.app.getString(R.string.baba_view_contact));
        View screen = s.screen;
        View add = await(() -> shownWithId(screen, R.id.add_friend_btn), "Dan's profile offers to add him");
        assertTrue(textsOf(screen).contains("Dan"));
        add.performClick();

        // The add button starts the greeting screen, which the driver waits for and then opens.
        AddFriendActivity greeting = d.open(AddFriendActivity.class, d.awaitStarted(AddFriendActivity.class));
        EditText field = (EditText) greeting.findViewById(R.id.status_editText);
        // The field comes prefilled with a greeting that contains the user's name.
        assertEquals("Hi, I'm Ada", field.getText().toString());
        Toolbar bar = find(greeting.getWindow().getDecorView(), Toolbar.class);
        // Two spaces count as blank. After the menu action with id 1 and an idle, the screen must
        // still be open, which shows nothing was sent.
        field.setText("  ");
        assertTrue(bar.getMenu().performIdentifierAction(1, 0));
        AppDriver.idle(500);
        assertFalse("a blank greeting is not sent", greeting.isFinishing());
        // The field is emptied first so that type enters only the new greeting, without the spaces
        // before it.
        field.setText("");
        type(field, "Hi Dan, Ada from the trip");
        assertTrue(bar.getMenu().performIdentifierAction(1, 0));
        await(() -> greeting.isFinishing() ? true : null, "the greeting screen closes once the request is sent");
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        // The server keeps the greeting in Dan's record, keyed by the sender's uid.
        synchronized (d.server.getState()) {
            assertEquals("Hi Dan, Ada from the trip", dan.friendRequests.get(s.me()));
        }

        // Dan's pushes are taken one at a time and skipped unless they are a
        // friend-without-contact notice of type FriendRequest. The request message is then decoded
        // from that notice's own data.
        FriendRequestMsgPB request = await(() -> {
            MessageNtfPB n = danPhone.push("MsgNtf", MessageNtfPB.class, 100);
            if (n == null || n.sessiontype != ESessionType.ESessionType_FriendWithoutContactMsg.getValue()) {
                return null;
            }
            FriendWithoutContactNtf f = WireUtils.parseMessage(n.data.toByteArray(), FriendWithoutContactNtf.class);
            return f.type == FriendWithoutContactMsgType.FriendWithoutContactMsgType_FriendRequest.getValue()
                    ? WireUtils.parseMessage(f.data.toByteArray(), FriendRequestMsgPB.class) : null;
        }, "Dan's phone gets the request");
        assertEquals("Hi Dan, Ada from the trip", request.desc);
        assertEquals(Long.valueOf(s.me()), request.requestUid);

        // Dan accepts from his client; ret 0 must come back before the app is awaited.
        AcceptFriendWithoutContactResponse accepted = danPhone.call("friendsproxy.acceptFriendWithoutContact",
                new AcceptFriendWithoutContactRequest.Builder().uid(dan.uid).friendUid(s.me()).build(),
                AcceptFriendWithoutContactResponse.class);
        assertEquals(Integer.valueOf(0), accepted.ret);
        await(() -> FriendFacade.isFriend(dan.uid) ? true : null, "the app hears that Dan accepted");
        // The server must list the user among Dan's friends as well.
        synchronized (d.server.getState()) {
            assertTrue(dan.friends.contains(s.me()));
        }
    }
}

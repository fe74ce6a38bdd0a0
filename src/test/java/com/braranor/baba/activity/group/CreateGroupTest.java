/*
 * Covers three scenarios that start from a chat between Ada and Bob built by FriendChat. The first
 * goes through GroupSteps.makeGroup and then reads both friends' push streams. The other two use
 * groupFromChatWithBob: there Cleo is not in the address book and becomes a friend only by
 * accepting Ada's request on the server, so the picker has to list her from friendship alone. The
 * last scenario also changes the group from Bob's phone and checks the open chat's member count
 * and title.
 */
package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.proto.WireUtils;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactResponse;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserRequest;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserResponse;
import com.selvevik.javaserver.groupchat.proto.EGroupMsgType;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Creating a group: from the chat with a friend, its info page's "add member" picks another
 * friend; the server makes the group of the three, the group's chat opens and both friends'
 * phones hear of the group. The picker also lists a friend who is not in the address book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class CreateGroupTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        // endSession runs inside try so that stop still runs when it throws.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userMakesAGroupFromAChatWithAFriend() throws Exception {
        GroupSteps s = new GroupSteps(d);
        // makeGroup returns only after the server holds a group with exactly Ada, Bob and Cleo and
        // the group's chat has opened.
        StandinState.Group g = s.makeGroup();
        assertEquals("the user made it", s.me(), g.creator);
        // Bob's and Cleo's phones were both logged in by the GroupSteps constructor, so each can
        // receive the notice.
        for (StandinClient phone : new StandinClient[] {s.bobPhone(), s.cleoPhone}) {
            // Pushes that are not group-chat notices yield null and are passed over.
            GroupMessageNotify created = await(() -> {
                MessageNtfPB n = phone.push("MsgNtf", MessageNtfPB.class, 100);
                return n == null || n.sessiontype != ESessionType.ESessionType_GroupChat.getValue() ? null
                        : WireUtils.parseMessage(n.data.toByteArray(), GroupMessageNotify.class);
            }, "each member hears of the group");
            // Each phone must get a GroupCreate notice for this gid, sent from Ada.
            assertEquals(Integer.valueOf(EGroupMsgType.EGroupMsgType_GroupCreate.getValue()), created.type);
            assertEquals(Long.valueOf(g.gid), created.gid);
            assertEquals(s.me(), (long) created.fromuid);
        }
    }

    @Test
    public void userPicksAFriendWhoIsNotInTheAddressBook() throws Exception {
        // the phone's address book is empty
        groupFromChatWithBob(new FriendChat(d, "6505550102", "Bob", false), "6505550103", "Cleo");
    }

    @Test
    public void aGroupShowsItsMembersNamesWhenOneIsArabicAndOneHasAPercentSign() throws Exception {
        // Bob's name is in Arabic script and Cleo's has a percent sign; neither is in the address
        // book. The group has no name of its own, so its title joins their names.
        String bobName = "\u0628\u0648\u0628";
        FriendChat bobChat = new FriendChat(d, "6505550112", bobName, false);
        long gid = groupFromChatWithBob(bobChat, "6505550113", "Cleo 100%");
        // The chat opens in a newly started MainTabActivity, so the screen is taken from the
        // freshly awaited instance.
        View chat = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class)).getWindow().getDecorView();
        await(() -> shownWithId(chat, R.id.textMsgEditText), "the group's chat opens");
        // The expected title is the app's own word for "me", then Bob and Cleo, joined with ", ".
        // It is compared as literal text, so a name altered by formatting (the "%" in particular)
        // would not match.
        String title = d.app.getString(R.string.baba_grpchat_me) + ", " + bobName + ", Cleo 100%";
        await(() -> find(chat, TextView.class, title), "the group's title reads " + title);

        // Bob adds Dan on his phone; the open chat hears of the changed group and names it anew
        StandinState.User dan = d.server.getState().activate("1", "US", "6505550114", "dev-6505550114");
        dan.name = "Dan";
        // The change is made on Bob's phone, so the app can learn of it only from the server.
        AddGroupUserResponse added = bobChat.friendPhone.call("grpproxy.addGroupUser", new AddGroupUserRequest.Builder()
                .uid(bobChat.friend.uid).gid(gid).friend(Arrays.asList(dan.uid)).build(), AddGroupUserResponse.class);
        assertEquals(Integer.valueOf(0), added.ret);
        // Formatted with "4": Ada, Bob, Cleo and Dan.
        await(() -> find(chat, TextView.class, d.app.getString(R.string.baba_ios_group_groupmems, "4")),
                "the group's chat shows 4 members");
        // The check returns null while the old title is still shown and only then looks for the
        // new one, so the wait ends once the old title is gone and the new one is on screen.
        TextView renamed = await(() -> {
            TextView t = find(chat, TextView.class, title);
            return t == null ? find(chat, TextView.class, title + ", Dan") : null;
        }, "the group's title adds Dan");
        assertEquals(title + ", Dan", renamed.getText().toString());
    }

    /**
     * Bob writes first, and Bob and Cleo accept the user's friend requests; from the chat with
     * Bob the user picks Cleo. Returns the group the server makes of the three.
     */
    private long groupFromChatWithBob(FriendChat bobChat, String cleoNumber, String cleoName) throws Exception {
        // Cleo gets her own logged-in phone so that she can accept Ada's request herself.
        StandinState.User cleo = d.server.getState().activate("1", "US", cleoNumber, "dev-" + cleoNumber);
        cleo.name = cleoName;
        StandinClient cleoPhone = StandinClient.loggedIn(d.server, cleo);
        // Bob's "Hi Ada" puts the chat in Ada's chat list, and the chat is opened from there.
        View screen = bobChat.openChatFromChatList("6505550101", "Ada", "Hi Ada");
        long me = LoginedUserManager.getCurrentUser().getUserId();
        // For each friend, a pending request from Ada is planted under the server-state lock, so
        // the accept call finds a request to accept.
        for (StandinClient phone : new StandinClient[] {bobChat.friendPhone, cleoPhone}) {
            // Picks the user record that belongs to the phone in this iteration.
            StandinState.User friend = phone == cleoPhone ? cleo : bobChat.friend;
            synchronized (d.server.getState()) {
                friend.friendRequests.put(me, "Hi " + friend.name);
            }
            AcceptFriendWithoutContactResponse accepted = phone.call("friendsproxy.acceptFriendWithoutContact",
                    new AcceptFriendWithoutContactRequest.Builder().uid(friend.uid).friendUid(me).build(),
                    AcceptFriendWithoutContactResponse.class);
            assertEquals(Integer.valueOf(0), accepted.ret);
            // Waits on the app's friend cache before going on; the picker later lists Cleo only as
            // a friend, since she is not in the address book.
            await(() -> FriendFacade.isFriend(friend.uid) ? true : null, "the app hears that " + friend.name + " accepted");
        }

        // Tapping the chat's title opens its info page in a newly started MainTabActivity.
        shownWithId(screen, R.id.title_layout).performClick();
        View info = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class)).getWindow().getDecorView();
        await(() -> shownWithId(info, R.id.chatinfo_addMember_layout), "the chat info page shows").performClick();
        SelectGroupMembersActivity picker = d.open(SelectGroupMembersActivity.class,
                d.awaitStarted(SelectGroupMembersActivity.class));
        View pickerScreen = picker.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(pickerScreen, TextView.class, cleoName), "the picker lists " + cleoName));
        // The action bar's right button confirms the picked members.
        picker.findViewById(R.id.action_bar_right_function_button).performClick();
        AppDriver.idle(0);
        // A size of 3 plus the three contains checks means the members are exactly these three
        // users. The scan holds the server lock and returns null to keep the wait going until that
        // group exists.
        return await(() -> {
            synchronized (d.server.getState()) {
                for (StandinState.Group g : d.server.getState().groups.values()) {
                    if (g.members.size() == 3 && g.members.contains(me) && g.members.contains(bobChat.friend.uid)
                            && g.members.contains(cleo.uid)) {
                        return g.gid;
                    }
                }
            }
            return null;
        }, "the server makes the group of Ada, " + bobChat.friend.name + " and " + cleoName);
    }
}

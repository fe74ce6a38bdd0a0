package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.CreateGroupRequest;
import com.selvevik.javaserver.groupchat.proto.CreateGroupResponse;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageResponse;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatImageItemPB;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

import okio.ByteString;
import standin.server.StandinState;

/**
 * What the group tests share: a user with two friends in the address book (Bob and Cleo, both
 * with their phones logged in), and a group the user makes with both of them from the program's
 * start, as a user does: the chat with Bob, its info page, "add member", Cleo, done.
 */
public class GroupSteps {

    public final AppDriver d;
    public final FriendChat bobChat;
    public final StandinState.User bob;
    public final StandinState.User cleo;
    public final StandinClient cleoPhone;
    public MainTabActivity main;
    /** the screen on top after the last step */
    public View screen;

    public GroupSteps(AppDriver d) throws Exception {
        this.d = d;
        bobChat = new FriendChat(d, "6505550102", "Bob");
        bob = bobChat.friend;
        cleo = d.server.getState().activate("1", "US", "6505550103", "dev-6505550103");
        cleo.name = "Cleo";
        cleoPhone = StandinClient.loggedIn(d.server, cleo);
        AddressBook.install("Bob", "6505550102", "Cleo", "6505550103");
    }

    public StandinClient bobPhone() {
        return bobChat.friendPhone;
    }

    public long me() {
        return LoginedUserManager.getCurrentUser().getUserId();
    }

    /** Signs Ada up, opens the chat with Bob and its info page (the chat's title). */
    public MainTabActivity openBobsChatInfo() throws Exception {
        View chat = bobChat.openChat("6505550101", "Ada");
        main = bobChat.main;
        shownWithId(chat, R.id.title_layout).performClick();
        main = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        screen = main.getWindow().getDecorView();
        await(() -> shownWithId(screen, R.id.chatinfo_addMember_layout), "the chat info page shows");
        return main;
    }

    /** From Bob's chat info: add member, pick the names, done; returns the picker screen. */
    public SelectGroupMembersActivity pickMembers(String... names) throws Exception {
        shownWithId(screen, R.id.chatinfo_addMember_layout).performClick();
        SelectGroupMembersActivity picker = d.open(SelectGroupMembersActivity.class,
                d.awaitStarted(SelectGroupMembersActivity.class));
        View pickerScreen = picker.getWindow().getDecorView();
        for (String name : names) {
            TextView row = await(() -> find(pickerScreen, TextView.class, name), "the picker lists " + name);
            FriendChat.tapRow(row);
        }
        picker.findViewById(R.id.action_bar_right_function_button).performClick();
        AppDriver.idle(0);
        return picker;
    }

    /** The group on the server whose members are exactly these users. */
    public StandinState.Group groupOf(long... uids) {
        synchronized (d.server.getState()) {
            for (StandinState.Group g : d.server.getState().groups.values()) {
                if (g.members.size() != uids.length) {
                    continue;
                }
                boolean all = true;
                for (long uid : uids) {
                    all &= g.members.contains(uid);
                }
                if (all) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Makes the group of Ada, Bob and Cleo from Bob's chat info and waits until its chat opens;
     * returns the group on the server.
     */
    public StandinState.Group makeGroup() throws Exception {
        openBobsChatInfo();
        pickMembers("Cleo");
        StandinState.Group g = await(() -> groupOf(me(), bob.uid, cleo.uid), "the server makes the group");
        main = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        screen = main.getWindow().getDecorView();
        await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the group's chat opens");
        return g;
    }

    /**
     * Signs Ada up; Bob makes the group of the name with Ada, Cleo and the other users given on
     * his phone, and Ada opens its chat from the chat list. Returns the group on the server.
     */
    public StandinState.Group joinFriendsGroup(String name, long... others) throws Exception {
        main = d.activateNewUser("6505550101", "Ada");
        screen = main.getWindow().getDecorView();
        return friendMakesGroup(name, others);
    }

    /** Bob makes the group of the name with Ada (signed up) and the others; Ada opens its chat. */
    public StandinState.Group friendMakesGroup(String name, long... others) throws Exception {
        List<Long> friends = new ArrayList<Long>(Arrays.asList(me(), cleo.uid));
        for (long other : others) {
            friends.add(other);
        }
        CreateGroupResponse made = bobPhone().call("grpproxy.createGroup", new CreateGroupRequest.Builder()
                .uid(bob.uid).name(name).friend(friends).build(), CreateGroupResponse.class);
        assertEquals(Integer.valueOf(0), made.ret);
        StandinState.Group g = d.server.getState().groups.get(made.groupFullInfo.group.gid);
        openGroupChat(name);
        return g;
    }

    /** Bob sends the group a small blue picture (the message id given); returns its url. */
    public String bobSendsPicture(StandinState.Group group, long msgid) throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String url = PeerText.upload(d.server, bob, "image", jpeg.toByteArray());
        SendGroupMessageResponse sent = bobPhone().call("grpproxy.sendGroupMessage", new SendGroupMessageRequest.Builder()
                .gid(group.gid).uid(bob.uid).msgid(msgid).type(EChatSubItemType.EChatSubItemType_Image.getValue())
                .data(ByteString.of(new IMChatImageItemPB.Builder().imgurl(url).imgprevurl(url).imgwidth(64).imgheight(48)
                        .filesize((long) jpeg.size()).build().toByteArray())).build(), SendGroupMessageResponse.class);
        assertEquals(0, (int) sent.ret);
        return url;
    }

    /** From the main screen: the chats tab, the group's row, its chat. */
    public void openGroupChat(String name) throws Exception {
        find(screen, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        AppDriver.idle(100);
        TextView row = await(() -> find(screen, TextView.class, name), "the chat list shows the group " + name);
        FriendChat.tapRow(row);
        await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the group's chat opens");
    }

    /** From the group's chat, its title opens the group info page. */
    public void openGroupInfo() throws Exception {
        shownWithId(screen, R.id.title_layout).performClick();
        main = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        screen = main.getWindow().getDecorView();
        await(() -> shownWithId(screen, R.id.chatinfo_leave), "the group info page shows");
    }

    /** Taps the action bar item with the title on the page that shows. */
    public void tapAction(String title) throws Exception {
        MenuItem item = await(() -> {
            for (Toolbar bar : toolbars()) {
                Menu menu = bar.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                        return menu.getItem(i);
                    }
                }
            }
            return null;
        }, "the action bar offers " + title);
        for (Toolbar bar : toolbars()) {
            if (bar.getMenu().performIdentifierAction(item.getItemId(), 0)) {
                break;
            }
        }
        AppDriver.idle(0);
    }

    private List<Toolbar> toolbars() {
        List<Toolbar> bars = new ArrayList<Toolbar>();
        FriendChat.collect(screen, Toolbar.class, bars);
        return bars;
    }

    /** Taps the dialog's list item with the text. */
    public static void tapItem(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                AppDriver.idle(0);
                return;
            }
        }
        throw new AssertionError("the dialog offers " + text);
    }

    /** Taps the group info page's member row that shows the name. */
    public void tapMemberRow(String name) throws Exception {
        memberRow(name).performClick();
        AppDriver.idle(0);
    }

    /** The group info page's member row that shows the name. */
    public View memberRow(String name) throws Exception {
        TextView label = await(() -> memberName(screen, name), "the info page lists " + name);
        View row = label;
        while (row.getId() != R.id.item_layout) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A finger's tap on the view: down, then up where it went down. */
    public static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle(0);
    }

    /** The member name on the info page's member rows that shows the name. */
    private static TextView memberName(View root, String name) {
        if (root.getId() == R.id.list_item_group_info_member_name && root.isShown()
                && name.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = memberName(((android.view.ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.braranor.baba.activity.groupcall;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteNewRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteNewResponse;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import standin.server.StandinState;

/**
 * What the group call tests share: the user signs up; a friend (Bob, his phone logged in) starts
 * a group call with the user and another friend (Cleo); the user's phone shows the ringing call.
 * Dan is in the user's address book only.
 */
final class GroupCallSteps {

    final AppDriver d;
    final StandinState.User bob;
    final StandinState.User cleo;
    /** a friend in the user's address book who is not in the group */
    final StandinState.User dan;
    final StandinClient bobPhone;
    long ada;
    StandinState.Group group;
    GroupCallActivity call;
    View screen;
    /** the main tabs the user signed up into */
    MainTabActivity main;

    GroupCallSteps(AppDriver d) throws Exception {
        this.d = d;
        bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        cleo = d.server.getState().activate("1", "US", "6505550103", "dev-6505550103");
        cleo.name = "Cleo";
        dan = d.server.getState().activate("1", "US", "6505550104", "dev-6505550104");
        dan.name = "Dan";
        bobPhone = StandinClient.loggedIn(d.server, bob);
        AddressBook.install("Dan", "6505550104");
        onWifi(d);
    }

    /** The phone is on Wi-Fi (Robolectric's phone is on 2G, where the app asks before a call). */
    static void onWifi(AppDriver d) {
        ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The user signs up, Bob calls (his app stamps the invite with its time): the call screen rings
     * with an accept button.
     */
    GroupCallActivity ringing() throws Exception {
        main = d.activateNewUser("6505550101", "Ada");
        ada = LoginedUserManager.getCurrentUser().getUserId();
        GroupVoipInviteNewResponse started = bobPhone.call("grpproxy.groupVoipinviteNew",
                new GroupVoipInviteNewRequest.Builder().uid(bob.uid).touid(Arrays.asList(ada, cleo.uid))
                        .msgid(System.currentTimeMillis()).checkMinLimit(true).build(), GroupVoipInviteNewResponse.class);
        assertEquals(Integer.valueOf(0), started.ret);
        group = d.server.getState().groups.get(started.gid);
        call = d.open(GroupCallActivity.class, d.awaitStarted(GroupCallActivity.class));
        screen = call.getWindow().getDecorView();
        await(() -> shownWithId(screen, R.id.img_groupcall_accept), "the call screen offers to accept");
        return call;
    }

    /** The user's state in the call on the server: 0 out, 1 in, 2 ringing. */
    Integer stateOnServer() {
        synchronized (d.server.getState()) {
            return group.callMembers.get(ada);
        }
    }

    /** From the main tabs, the calls tab and its row of the group call: the group's call screen. */
    GroupCallActivity fromCallsTab() throws Exception {
        View tabs = main.getWindow().getDecorView();
        await(() -> find(tabs, TextView.class, d.app.getString(R.string.main_tab_calls)), "the main tabs show").performClick();
        FriendChat.tapRow(await(() -> find(tabs, TextView.class, "Bob, Me, Cleo"), "the calls tab lists the group call"));
        return d.open(GroupCallActivity.class, d.awaitStarted(GroupCallActivity.class));
    }

    /** Accepts the ringing call: the user is in the call and may hang up. */
    void accept() throws Exception {
        shownWithId(screen, R.id.img_groupcall_accept).performClick();
        await(() -> Integer.valueOf(1).equals(stateOnServer()) ? true : null, "the user is in the call");
        await(() -> shownWithId(screen, R.id.img_groupcall_hangup), "the call screen offers to hang up");
    }
}

package com.braranor.cocovoice.activity.contacts;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.NotificationTransferService;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.friendship.proto.AddFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.AddFriendWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.FriendAcceptMsgPB;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactMsgType;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactNtf;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Friend requests received: Bob asks Ada to be friends with a greeting; the notification's tap
 * leads Ada to the contacts tab, whose new-friends row opens the requests page with Bob and his
 * greeting. Ada accepts: the server holds them friends and Bob's phone hears it. A second request,
 * Cid's, is deleted from the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class FriendRequestsReceivedTest {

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
    public void userAcceptsOneFriendRequestAndDeletesAnother() throws Exception {
        // Bob, Cid and Carol exist on the server before Ada signs up; only Carol is put in the
        // address book.
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550182", "dev-6505550182");
        bob.name = "Bob";
        StandinState.User cid = d.server.getState().activate("1", "US", "6505550183", "dev-6505550183");
        cid.name = "Cid";
        StandinState.User carol = d.server.getState().activate("1", "US", "6505550184", "dev-6505550184");
        carol.name = "Carol";
        AddressBook.install("Carol", "6505550184");
        MainTabActivity main = d.activateNewUser("6505550181", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        View screen = main.getWindow().getDecorView();
        // Carol's row shows the contacts tab has loaded before any request arrives.
        await(() -> find(screen, TextView.class, "Carol"), "the contacts tab lists Carol");

        // A separate client, logged in as Bob on the same server, sends his request and later
        // receives the push.
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        ask(bobPhone, bob, ada, "Hi Ada, Bob from the gym");

        // The notification's tap leads to the contacts tab, whose new-friends row counts Bob.
        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // await retries while the notification manager holds nothing, then takes the first
        // notification.
        Notification shown = await(() -> shadowOf(nm).getAllNotifications().isEmpty() ? null
                : shadowOf(nm).getAllNotifications().get(0), "the phone shows the request");
        // Sending the content intent only records a service start; nothing runs until the test
        // builds the service.
        shown.contentIntent.send();
        Intent tapped = shadowOf(d.app).getNextStartedService();
        // Skips the other services the app started until it reaches the notification service's
        // intent. If there is none, tapped ends null and the next assertion fails.
        while (tapped != null && !NotificationTransferService.class.getName().equals(tapped.getComponent().getClassName())) {
            tapped = shadowOf(d.app).getNextStartedService();
        }
        assertNotNull("the tap goes to the app's notification service", tapped);
        // Creates the service with the tap's intent and runs one start command, with flags 0 and
        // start id 1. The service then starts the main tab activity, which is delivered next.
        Robolectric.buildService(NotificationTransferService.class, tapped).create().startCommand(0, 1);
        d.deliver(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        String newFriends = d.app.getString(R.string.baba_social_group_nf);
        TextView row = await(() -> {
            TextView title = find(screen, TextView.class, newFriends);
            return title != null && title.isShown() ? title : null;
        }, "the contacts tab shows the new-friends row");
        // The count sits beside the title in the row, so the title's parent is the view that holds
        // the note and takes the click.
        View rowView = (View) row.getParent();
        assertEquals("one new request", "1", ((TextView) rowView.findViewById(R.id.note)).getText().toString());
        rowView.performClick();

        View bobRow = await(() -> requestRow(screen, "Bob"), "the requests page lists Bob");
        assertTrue(textsOf(bobRow).contains("Hi Ada, Bob from the gym"));
        bobRow.findViewById(R.id.item_contact_new_friend_accept).performClick();
        await(() -> bobRow.findViewById(R.id.item_contact_new_friend_accepted).isShown() ? true : null,
                "Bob's row shows him accepted");
        // Reads the server's state under its own lock while checking that each side lists the
        // other as a friend.
        synchronized (d.server.getState()) {
            assertTrue(bob.friends.contains(ada));
            assertTrue(d.server.getState().userByUid(ada).friends.contains(bob.uid));
        }
        // The app's local friend cache must agree with the server.
        assertTrue(FriendFacade.isFriend(bob.uid));
        // Polls Bob's client for message notices. A missing notice, another session type or
        // another inner type yields null, so await tries again. An accept is unwrapped twice: the
        // notice's data holds the friend-without-contact notice, and that notice's data holds the
        // accept.
        FriendAcceptMsgPB accept = await(() -> {
            MessageNtfPB n = bobPhone.push("MsgNtf", MessageNtfPB.class, 100);
            if (n == null || n.sessiontype != ESessionType.ESessionType_FriendWithoutContactMsg.getValue()) {
                return null;
            }
            FriendWithoutContactNtf f = WireUtils.parseMessage(n.data.toByteArray(), FriendWithoutContactNtf.class);
            return f.type == FriendWithoutContactMsgType.FriendWithoutContactMsgType_FriendAccept.getValue()
                    ? WireUtils.parseMessage(f.data.toByteArray(), FriendAcceptMsgPB.class) : null;
        }, "Bob's phone hears that Ada accepted");
        // The accept's requestUid must be Ada's id.
        assertEquals(Long.valueOf(ada), accept.requestUid);

        // Cid's request comes while the page is open; a long press deletes it.
        ask(StandinClient.loggedIn(d.server, cid), cid, ada, "Cid here, add me");
        View cidRow = await(() -> requestRow(screen, "Cid"), "the requests page lists Cid");
        assertTrue(textsOf(cidRow).contains("Cid here, add me"));
        // The long press is made on the item's inner layout; the menu that follows must offer
        // Delete, and a second dialog confirms it.
        cidRow.findViewById(R.id.item_contact_new_friend_layout).performLongClick();
        GroupSteps.tapItem(d.awaitDialog("the row's menu shows"), d.app.getString(R.string.Delete));
        AppDriver.tapPositive(d.awaitDialog("the delete is confirmed"));
        await(() -> requestRow(screen, "Cid") == null ? true : null, "Cid's request is gone");
        // Bob's row must survive Cid's deletion, and Cid must not have become a friend.
        assertNotNull("Bob's stays", requestRow(screen, "Bob"));
        assertFalse(FriendFacade.isFriend(cid.uid));
    }

    /** The user's phone asks touid to be friends with the greeting. */
    private static void ask(StandinClient phone, StandinState.User user, long touid, String greeting) throws Exception {
        // Calls the server as the user's own client and requires ret 0, so a refused request fails
        // here rather than at a later wait.
        AddFriendWithoutContactResponse sent = phone.call("friendsproxy.addFriendWithoutContact",
                new AddFriendWithoutContactRequest.Builder().uid(user.uid).friendUid(touid).desc(greeting).build(),
                AddFriendWithoutContactResponse.class);
        assertEquals(Integer.valueOf(0), sent.ret);
    }

    /** The requests page's item whose row shows the name, or null. */
    private static View requestRow(View screen, String name) {
        // Returns null when the list isn't shown, the name isn't in it, or the matching text is
        // hidden.
        View list = shownWithId(screen, R.id.contact_new_friend_list);
        View row = list == null ? null : find(list, TextView.class, name);
        if (row == null || !row.isShown()) {
            return null;
        }
        // Climbs from the name's text view to the item layout, then one parent more. The result is
        // the list item that holds the accept, accepted and greeting views.
        while (row.getId() != R.id.item_contact_new_friend_layout) {
            row = (View) row.getParent();
        }
        return (View) row.getParent();
    }
}

package com.braranor.baba.activity.walkietalk;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.walkietalkie.proto.GetWalkieTalkieRoomRequest;
import com.selvevik.javaserver.walkietalkie.proto.GetWalkieTalkieRoomResponse;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandinState;

/**
 * What the walkie-talkie tests share: the user signs up, a friend (Bob, his phone logged in)
 * opens a room with the user, the user's phone shows the invite and the user accepts it.
 */
final class WalkieSteps {

    final AppDriver d;
    final StandinState.User bob;
    final StandinClient bobPhone;
    long ada;
    StandinState.TalkRoom room;
    WalkieTalkieActivity roomScreen;
    /** the room screen's life cycle, as the system drives it */
    ActivityController<WalkieTalkieActivity> roomLife;

    WalkieSteps(AppDriver d) throws Exception {
        this.d = d;
        bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        bobPhone = StandinClient.loggedIn(d.server, bob);
    }

    /** The user signs up and Bob opens a room with the user: the invite screen shows. */
    WTInviteActivity invited() throws Exception {
        d.activateNewUser("6505550101", "Ada");
        ada = LoginedUserManager.getCurrentUser().getUserId();
        GetWalkieTalkieRoomResponse opened = bobPhone.call("walkietalkie.getWalkieTalkieRoom",
                new GetWalkieTalkieRoomRequest.Builder().uid(bob.uid).to_uid(ada).build(), GetWalkieTalkieRoomResponse.class);
        assertEquals(Integer.valueOf(0), opened.ret);
        room = d.server.getState().talkRooms.get(opened.room.roomid);
        return d.open(WTInviteActivity.class, d.awaitStarted(WTInviteActivity.class));
    }

    /** The user accepts Bob's invite and is in the room (on the server and on screen). */
    WalkieTalkieActivity inRoom() throws Exception {
        WTInviteActivity invite = invited();
        invite.findViewById(R.id.invite_btn_accept).performClick();
        AppDriver.idle(0);
        roomLife = Robolectric.buildActivity(WalkieTalkieActivity.class, d.awaitStarted(WalkieTalkieActivity.class)).setup();
        roomScreen = roomLife.get();
        AppDriver.idle(0);
        await(() -> inRoomOnServer(ada) ? true : null, "the user enters the room");
        return roomScreen;
    }

    boolean inRoomOnServer(long uid) {
        synchronized (d.server.getState()) {
            return room.members.containsKey(uid);
        }
    }
}

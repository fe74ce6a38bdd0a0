/*
 * Builds a friend with a custom status and two posted moments, then opens her profile through the
 * group info page and checks what it shows. Cleo's status and moments are set on the server and
 * her client before the user joins the group. Friendship is then made by seeding a pending request
 * and accepting it from Cleo's client. The profile is polled until the status text and a
 * two-picture preview show. The invite, add-friend and edit views must be absent, and tapping the
 * preview must lead to the moments.
 */
package com.braranor.cocovoice.activity.friends;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.social.friendcircle.MomentsSteps;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A friend's profile: Cleo, a group member and the user's friend, wrote her own status and posted two moments of
 * pictures; her profile, opened from the member's menu on the group info page, shows her name,
 * her status and the two pictures, which open her moments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class FriendProfileTest {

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
    public void profileShowsStatusAndMomentsPreview() throws Exception {
        GroupSteps s = new GroupSteps(d);
        // The status is written under the server lock, before the user joins the group or opens
        // any page.
        synchronized (d.server.getState()) {
            s.cleo.whatsUpType = 1;
            s.cleo.customWhatsUp = "At the beach";
        }
        // Two moments with fixed ids are posted from Cleo's client, one for each picture the
        // preview is expected to show.
        MomentsSteps.post(s.cleoPhone, s.cleo, 7101L, "Sand");
        MomentsSteps.post(s.cleoPhone, s.cleo, 7102L, "Sea");
        s.joinFriendsGroup("Trip");
        // the user had asked Cleo to be friends; Cleo accepts on her phone
        synchronized (d.server.getState()) {
            // As in a real request, the pending request is keyed by the user's uid so that Cleo's
            // accept call below has something to accept.
            s.cleo.friendRequests.put(s.me(), "Hi Cleo");
        }
        AcceptFriendWithoutContactResponse accepted = s.cleoPhone.call("friendsproxy.acceptFriendWithoutContact",
                new AcceptFriendWithoutContactRequest.Builder().uid(s.cleo.uid).friendUid(s.me()).build(),
                AcceptFriendWithoutContactResponse.class);
        assertEquals(Integer.valueOf(0), accepted.ret);
        // The app learns of the friendship asynchronously. The profile is only opened once the
        // app's cache has Cleo as a friend.
        await(() -> FriendFacade.isFriend(s.cleo.uid) ? true : null, "the app hears that Cleo accepted");
        s.openGroupInfo();
        s.tapMemberRow("Cleo");
        GroupSteps.tapItem(d.awaitDialog("Cleo's menu shows"), d.app.getString(R.string.baba_view_contact));
        View screen = s.screen;
        // The status text is the sign that the profile has loaded Cleo's data, after which her
        // name is asserted directly.
        await(() -> textsOf(screen).contains("At the beach") ? true : null, "Cleo's profile shows her status");
        assertTrue(textsOf(screen).contains("Cleo"));
        // The preview row may be missing or only partly filled while loading. The lambda returns
        // it only once it has exactly two children, and null otherwise, so polling goes on.
        ViewGroup pictures = await(() -> {
            View preview = shownWithId(screen, R.id.contactinfo_ll);
            ViewGroup row = preview == null ? null : (ViewGroup) preview.findViewById(R.id.moments_pic_ll);
            return row != null && row.getChildCount() == 2 ? row : null;
        }, "Cleo's profile shows her two moments' pictures");
        assertEquals(2, pictures.getChildCount());
        // For a friend, none of the three views may be shown.
        assertNull("a friend is offered no invite", shownWithId(screen, R.id.invite_soma_btn));
        assertNull("nor a friend request", shownWithId(screen, R.id.add_friend_btn));
        assertNull("a friend's rows offer no editing", shownWithId(screen, R.id.edit_view));

        // Clicking the preview opens Cleo's moments, and the wait is for the text of her second
        // post.
        shownWithId(screen, R.id.contactinfo_ll).performClick();
        await(() -> MomentsSteps.findContaining(screen, "Sea"), "Cleo's moments open");
    }
}

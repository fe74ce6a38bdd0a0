/*
 * Drives the app through blocking and then unblocking a group member from her profile, and checks
 * the server and the app after each step. GroupSteps builds a group with Cleo in it. The test then
 * walks from group info to the member row, the member menu and the profile. Each await polls a
 * lambda that returns null until its condition holds. The blocked set on the server's user record
 * and BlockListHelper are awaited separately, because one changing does not prove the other has.
 */
package com.braranor.cocovoice.activity.friends;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.cache.BlockListHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Blocking and unblocking from a user's profile: a group member's profile, opened from the
 * member's menu on the group info page, blocks him once confirmed and then offers to unblock
 * him; the server follows both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BlockFromProfileTest {

    /**
     * A new driver is built in setUp and stopped in tearDown, so each test starts with fresh
     * server and app state.
     */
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
    public void userBlocksAndUnblocksAGroupMember() throws Exception {
        GroupSteps s = new GroupSteps(d);
        s.joinFriendsGroup("Trip");
        // The user's server record is fetched once, after the group join, and kept. The later
        // awaits read its blocked set directly.
        StandinState.User ada = d.server.getState().userByUid(s.me());
        s.openGroupInfo();
        s.tapMemberRow("Cleo");
        GroupSteps.tapItem(d.awaitDialog("Cleo's menu shows"), d.app.getString(R.string.baba_view_contact));
        // The menu item opens the profile asynchronously, so its actions are only tapped once the
        // profile's name view shows.
        await(() -> shownWithId(s.screen, R.id.profile_name), "Cleo's profile shows");

        s.tapAction(d.app.getString(R.string.baba_ios_blockuser));
        AlertDialog confirm = d.awaitDialog("the profile asks to confirm the block");
        assertEquals("Block this user? They will not be able to reach you.", messageOf(confirm));
        // The block is only sent after the positive button is tapped. The awaits that follow need
        // the server's set and the app's list to both take Cleo in.
        AppDriver.tapPositive(confirm);
        await(() -> ada.blocked.contains(s.cleo.uid) ? true : null, "the server keeps Cleo blocked");
        await(() -> BlockListHelper.isBlocked(s.cleo.uid) ? true : null, "the app knows Cleo is blocked");

        // The action now carries the unblock label. Unlike the block, no confirmation is tapped
        // here, so the tap alone is expected to lift the block.
        s.tapAction(d.app.getString(R.string.unblock_user));
        // These lambdas invert the earlier ones: they return null while Cleo is still blocked and
        // true once she is gone.
        await(() -> ada.blocked.contains(s.cleo.uid) ? null : true, "the server lets Cleo through again");
        await(() -> BlockListHelper.isBlocked(s.cleo.uid) ? null : true, "the app knows Cleo is unblocked");
    }
}

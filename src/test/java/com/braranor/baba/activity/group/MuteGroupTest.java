/*
 * Toggles the info page's mute switch twice, and after each toggle polls the group's silent set in
 * the server state for the user's id. The switch's own checked state is asserted right after the
 * touch, while the server's side is awaited.
 */
package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Muting a group from its info page: the server marks the group silent for the user, so its
 * messages come without a sound; unmuting takes it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MuteGroupTest {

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
    public void userMutesAndUnmutesTheGroup() throws Exception {
        GroupSteps s = new GroupSteps(d);
        StandinState.Group g = s.joinFriendsGroup("Trip");
        s.openGroupInfo();
        android.widget.CompoundButton mute = (android.widget.CompoundButton) shownWithId(s.screen, R.id.checkbox_mute);
        // A newly joined group starts unmuted, so the first touch must turn muting on.
        assertFalse(mute.isChecked());
        GroupSteps.touch(mute);
        // Checked at once, before any wait, so the switch must change as soon as it is touched.
        assertTrue("the switch shows muted", mute.isChecked());
        // silent holds the ids of members the group is muted for; await returns once the user's id
        // is in it.
        await(() -> g.silent.contains(s.me()) ? true : null, "the server mutes the group for the user");
        GroupSteps.touch(mute);
        // The second touch must take the id back out; the lambda is inverted, so null means the
        // group is still muted.
        await(() -> g.silent.contains(s.me()) ? null : true, "the server unmutes it");
    }
}

/*
 * Opens a friend's group's info page through GroupSteps, picks its edit action by the app's
 * string, and drives the rename screen that starts. The name field is emptied and typed into, and
 * the toolbar menu's item is run directly by its id. The server's group name and the screen's
 * finishing state are then each awaited.
 */
package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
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
 * Renaming a group: from its info page's edit action the user gives the group a new name, which
 * the server keeps and the info page shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RenameGroupTest {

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
    public void userRenamesTheGroup() throws Exception {
        GroupSteps s = new GroupSteps(d);
        StandinState.Group g = s.joinFriendsGroup("Trip");
        s.openGroupInfo();
        s.tapAction(d.app.getString(R.string.opinion_edit));
        UpdateGroupNameActivity rename = d.open(UpdateGroupNameActivity.class, d.awaitStarted(UpdateGroupNameActivity.class));
        EditText name = (EditText) rename.findViewById(R.id.status_editText);
        // The field starts with the current name, so it is emptied before the new name is typed.
        assertEquals("Trip", name.getText().toString());
        name.setText("");
        AppDriver.type(name, "Beach");
        // The action is run through the toolbar's menu rather than a view click;
        // performIdentifierAction returns true only when an item with that id was found and
        // handled.
        Toolbar bar = find(rename.getWindow().getDecorView(), Toolbar.class);
        assertTrue("the bar's save action", bar.getMenu().performIdentifierAction(1, 0));
        // g.name is read from the live server state on each poll.
        await(() -> "Beach".equals(g.name) ? true : null, "the server renames the group");
        // The screen must close by itself after the save; isFinishing is true once finish has been
        // called on it.
        await(() -> rename.isFinishing() ? true : null, "the rename screen closes");
    }
}

package com.braranor.baba.activity.groupcall;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.groupchat.proto.GroupVoipLeaveRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipLeaveResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Ending a group call for all: the user accepts a friend's group call, and the calls tab shows it
 * running. The friend hangs up; the user, the last one in the call, hangs up too: the call is over
 * for all on the server, the friend still ringing stops ringing, and the calls tab keeps the call
 * as one that is over. The group chat keeps the call's system message (its room id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class EndGroupCallTest {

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
    public void theLastOneToHangUpEndsTheCallForAll() throws Exception {
        GroupCallSteps s = new GroupCallSteps(d);
        s.ringing();
        s.accept();
        View tabs = s.main.getWindow().getDecorView();
        find(tabs, TextView.class, d.app.getString(R.string.main_tab_calls)).performClick();
        String ongoing = "[Ongoing group call]";
        await(() -> find(tabs, TextView.class, ongoing), "the calls tab shows the call running");

        GroupVoipLeaveResponse left = s.bobPhone.call("grpproxy.groupVoipLeave", new GroupVoipLeaveRequest.Builder()
                .uid(s.bob.uid).gid(s.group.gid).roomid(s.group.callRoom).build(), GroupVoipLeaveResponse.class);
        assertEquals(Integer.valueOf(0), left.ret);
        synchronized (d.server.getState()) {
            assertEquals("the call runs on with the user in it", 1, s.group.callState);
        }
        shownWithId(s.screen, R.id.img_groupcall_hangup).performClick();
        await(() -> {
            synchronized (d.server.getState()) {
                return s.group.callState == 0 ? true : null;
            }
        }, "the call is over for all");
        synchronized (d.server.getState()) {
            assertEquals("Cleo's phone stops ringing", Integer.valueOf(0), s.group.callMembers.get(s.cleo.uid));
        }
        await(() -> find(tabs, TextView.class, ongoing) == null ? true : null, "the calls tab shows the call is over");
        assertNotNull("the calls tab keeps the call", find(tabs, TextView.class, "Bob, Me, Cleo"));

        find(tabs, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        FriendChat.tapRow(await(() -> {
            View list = shownWithId(tabs, R.id.scroll_listview);
            TextView row = list == null ? null : find(list, TextView.class, "Bob, Me, Cleo");
            return row != null && row.isShown() ? row : null;
        }, "the chat list shows the group"));
        String room = s.group.callRoom;
        await(() -> find(tabs, TextView.class, "roomid:" + room), "the group chat shows the call's system message");
    }
}

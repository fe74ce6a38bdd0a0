package com.braranor.baba.activity.group.atpicker;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.social.friendcircle.MomentsSteps;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatTextItemPB;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import standin.server.StandinState;

/**
 * An @mention where the server turns GIFs off (and with them the in-chat member list): typing "@"
 * in the group chat opens the member picker, its search narrows the members, the picked member's
 * name goes into the field and the text reaches the group naming him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MentionPickerTest {

    /**
     * A fresh driver is made before each test and stopped after it, so no server state or activity
     * carries over between tests.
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
    public void userPicksTheMentionedMemberFromThePicker() throws Exception {
        StandinState state = d.server.getState();
        // The server state is locked while it is written, as the tests do wherever they touch it.
        synchronized (state) {
            state.somaConfig.put("gif.visible", "false");
            // the app takes a settings file of three entries or more
            state.somaConfig.put("gif.saveCountLimit", "200");
            state.somaConfig.put("coin.visible", "false");
        }
        GroupSteps steps = new GroupSteps(d);
        steps.main = d.activateNewUser("6505550101", "Ada");
        steps.screen = steps.main.getWindow().getDecorView();
        // await polls until the lambda returns non-null: it gets null while GIFs still show and
        // true once the "false" setting has reached the app.
        await(() -> SomaConfigManager.getInstance().isGifVisible() ? null : true, "the app has the server's settings");
        StandinState.Group group = steps.friendMakesGroup("Weekend");
        View screen = steps.screen;
        EditText input = (EditText) shownWithId(screen, R.id.textMsgEditText);

        type(input, "@");
        // The "@" keystroke starts the picker with startActivityForResult; this looks up that
        // request so its intent opens the picker and its request code carries the result back.
        ShadowActivity.IntentForResult asked = MomentsSteps.startedForResult(steps.main, ContactPickerActivity.class);
        ContactPickerActivity picker = d.open(ContactPickerActivity.class, asked.intent);
        View pickerScreen = picker.getWindow().getDecorView();
        await(() -> find(pickerScreen, TextView.class, "Bob"), "the picker lists the members");
        type((EditText) shownWithId(pickerScreen, R.id.search_box), "cl");
        // find gives null when no TextView shows the text, so this checks the filter "cl" removed
        // the non-matching member.
        assertNull("the search leaves Bob out", find(pickerScreen, TextView.class, "Bob"));
        FriendChat.tapRow(await(() -> find(pickerScreen, TextView.class, "Cleo"), "the search finds Cleo"));
        // Returns the picker's result to the chat for the recorded request, which is what inserts
        // the mention.
        MomentsSteps.hand(picker, steps.main, asked);
        // The trailing space matters: typing appends, so "@Cleo " plus "bring the map" becomes the
        // "@Cleo bring the map" checked below.
        assertEquals("@Cleo ", input.getText().toString());

        type(input, "bring the map");
        shownWithId(screen, R.id.sendTextBtn).performClick();
        // Runs pending main-looper tasks so the send goes out before the pushes are read.
        AppDriver.idle(0);
        GroupMessageNotify got = null;
        // Each push waits up to 10000 for the next MsgNtf; the loop ends on a matching message or
        // on null. Notifications that are not group chats are skipped, and group ones that are not
        // plain text leave got null so reading goes on.
        for (MessageNtfPB ntf; got == null && (ntf = steps.cleoPhone.push("MsgNtf", MessageNtfPB.class, 10000)) != null; ) {
            if (ntf.sessiontype == ESessionType.ESessionType_GroupChat.getValue()) {
                GroupMessageNotify n = new Wire().parseFrom(ntf.data.toByteArray(), GroupMessageNotify.class);
                got = n.type == EChatSubItemType.EChatSubItemType_Plain_Text.getValue() ? n : null;
            }
        }
        assertNotNull("Cleo's phone gets the group message", got);
        // The cast unboxes the id so both sides compare as long values.
        assertEquals(group.gid, (long) got.gid);
        IMChatTextItemPB text = new Wire().parseFrom(got.data.toByteArray(), IMChatTextItemPB.class);
        assertEquals("@Cleo bring the map", text.text);
        // Exactly one uid is tagged, the picked member's, not the whole group's.
        assertEquals(Collections.singletonList(steps.cleo.uid), text.atUids);
    }
}

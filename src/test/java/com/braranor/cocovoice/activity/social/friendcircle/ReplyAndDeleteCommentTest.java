package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentRequest;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentResponse;
import com.selvevik.javaserver.snsapp.proto.SnsTopicEvntNtf;

import okio.ByteString;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * A reply to a friend's comment from the timeline, then the own reply deleted: the server keeps
 * the reply to the friend and then drops it, the friend hears of both, the timeline shows it and
 * then no longer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ReplyAndDeleteCommentTest {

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
    public void userRepliesToAFriendsCommentAndDeletesTheReply() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550182", "dev-6505550182");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        long topic = MomentsSteps.post(bobPhone, bob, 1L, "Fresh bread today");
        // Bob's comment is sent through his client as a plain call, before Ada exists; ret 0 is
        // the result the test expects.
        PostTopicCommentResponse bobs = bobPhone.call("snsapp.postTopicComment", new PostTopicCommentRequest.Builder()
                .uid(bob.uid).topicid(topic).datatype(2).content(ByteString.encodeUtf8("Anyone hungry?")).clientuuid(2L)
                .build(), PostTopicCommentResponse.class);
        assertEquals(Integer.valueOf(0), bobs.ret);

        MainTabActivity main = d.activateNewUser("6505550181", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        bob.friends.add(ada);
        MomentsSteps.openMoments(d, screen);
        // commentRow climbs to the view tagged with the comment model, and the click goes to that
        // row rather than to the text.
        commentRow(await(() -> MomentsSteps.findContaining(screen, "Anyone hungry?"), "the timeline shows Bob's comment"))
                .performClick();
        AppDriver.idle(0);
        // The reply input and send button are looked up on the main activity, not inside the
        // timeline row.
        type((EditText) main.findViewById(R.id.textMsgEditText), "Yes please");
        main.findViewById(R.id.sendTextBtn).performClick();
        AppDriver.idle(0);

        StandinState.Comment reply = await(() -> commentOf(topic, ada), "the server has Ada's reply");
        assertEquals("Yes please", reply.content.utf8());
        // replytouid must equal Bob's uid, which marks the comment as a reply to him.
        assertEquals(Long.valueOf(bob.uid), reply.replytouid);
        SnsTopicEvntNtf heard = bobPhone.push("SnsTopicEvtNtf", SnsTopicEvntNtf.class, 10000);
        assertNotNull("Bob hears of the reply", heard);
        // The push carries the comment in the first entry of commentmsg, and its id must match the
        // stored reply.
        assertEquals(Long.valueOf(reply.commentid), heard.commentmsg.get(0).commentid);

        commentRow(await(() -> MomentsSteps.findContaining(screen, "Yes please"), "the timeline shows Ada's reply"))
                .performClick();
        AppDriver.idle(0);
        // Tapping her own reply's row opens a sheet; its Delete item raises a dialog, and the
        // positive button confirms.
        MomentsSteps.tapSheetItem(d.app.getString(R.string.Delete));
        AppDriver.tapPositive(d.awaitDialog("the timeline asks to confirm the deletion"));

        // Polls the same Comment object the server returned earlier, so the check depends on the
        // server setting deleted on that object.
        await(() -> reply.deleted ? reply : null, "the server drops Ada's reply");
        SnsTopicEvntNtf removed = bobPhone.push("SnsTopicEvtNtf", SnsTopicEvntNtf.class, 10000);
        assertNotNull("Bob hears the reply is gone", removed);
        assertEquals(Long.valueOf(reply.commentid), removed.commentmsg.get(0).commentid);
        await(() -> MomentsSteps.findContaining(screen, "Yes please") == null ? screen : null,
                "the timeline no longer shows Ada's reply");
        // Bob's original comment must still be shown after Ada's reply is removed.
        assertNotNull(MomentsSteps.findContaining(screen, "Anyone hungry?"));
        // commentOf skips deleted comments, so after the deletion it finds nothing from Ada.
        assertNull(commentOf(topic, ada));
    }

    /** The comment's row, which holds the comment it shows. */
    private static View commentRow(View text) {
        View row = text;
        // Walks up the parents from the text until a view's tag is an SnsCommentModel.
        while (!(row.getTag() instanceof SnsCommentModel)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Returns the first comment on the topic from sender that has commenttype 1 and is not
     * deleted, or null if there is none. The scan runs while holding the server state object's
     * monitor, and the topic id must already be present in topics.
     */
    private StandinState.Comment commentOf(long topic, long sender) {
        synchronized (d.server.getState()) {
            for (StandinState.Comment c : d.server.getState().topics.get(topic).comments) {
                if (c.sender == sender && c.commenttype == 1 && !c.deleted) {
                    return c;
                }
            }
        }
        return null;
    }
}

package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentRequest;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentResponse;

import okio.ByteString;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * A comment half written on one friend's moment is kept as its draft while the user comments on
 * another moment; back on the first, the text is there again, and once sent the draft is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class CommentDraftTest {

    /**
     * A fresh harness for each test. tearDown ends its session and then stops it.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        // Because of the finally, stop still runs when endSession throws.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void aHalfWrittenCommentIsKeptUntilSent() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550182", "dev-6505550182");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        // post returns the topic id. It is kept to look up Ada's comment on the server, while the
        // second moment is only found by its text.
        long bread = MomentsSteps.post(bobPhone, bob, 1L, "Fresh bread today");
        MomentsSteps.post(bobPhone, bob, 2L, "Rain again");

        MainTabActivity main = d.activateNewUser("6505550181", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // Bob adds Ada as a friend only after activation, once her uid exists.
        bob.friends.add(ada);
        MomentsSteps.openMoments(d, screen);
        // A single comment input serves every moment, so the text in it shows which draft is
        // loaded.
        EditText input = (EditText) main.findViewById(R.id.textMsgEditText);

        openCommentBox(screen, "Fresh bread today");
        type(input, "Is it rye");
        openCommentBox(screen, "Rain again");
        assertEquals("the other moment's comment box is empty", "", input.getText().toString());
        openCommentBox(screen, "Fresh bread today");
        assertEquals("the draft is back", "Is it rye", input.getText().toString());

        // Appending "?" makes the sent text differ from the typed draft, so the server check
        // proves the whole box was sent.
        type(input, "?");
        main.findViewById(R.id.sendTextBtn).performClick();
        AppDriver.idle(0);
        // The wait continues until the server holds a type-1 comment from Ada on the bread topic.
        StandinState.Comment sent = await(() -> commentOf(bread, ada), "the server has Ada's comment");
        assertEquals("Is it rye?", sent.content.utf8());
        // Reopening the moment after sending must show an empty box.
        openCommentBox(screen, "Fresh bread today");
        assertEquals("the sent draft is gone", "", input.getText().toString());
    }

    @Test
    public void aHalfWrittenCommentOutlivesAReplyOnTheSameMoment() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550184", "dev-6505550184");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        long pancakes = MomentsSteps.post(bobPhone, bob, 1L, "Pancakes for lunch");
        // Bob's own comment, sent straight to the server, gives Ada something to reply to on the
        // same moment.
        PostTopicCommentResponse bobs = bobPhone.call("snsapp.postTopicComment", new PostTopicCommentRequest.Builder()
                .uid(bob.uid).topicid(pancakes).datatype(2).content(ByteString.encodeUtf8("Anyone hungry?")).clientuuid(2L)
                .build(), PostTopicCommentResponse.class);
        // The server must return ret 0 for Bob's comment.
        assertEquals(Integer.valueOf(0), bobs.ret);

        MainTabActivity main = d.activateNewUser("6505550183", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        bob.friends.add(ada);
        MomentsSteps.openMoments(d, screen);
        EditText input = (EditText) main.findViewById(R.id.textMsgEditText);

        openCommentBox(screen, "Pancakes for lunch");
        type(input, "With syrup");
        // The user replies to Bob's comment on the same moment and sends the reply.
        View bobsComment = await(() -> MomentsSteps.findContaining(screen, "Anyone hungry?"), "the timeline shows Bob's comment");
        // The text view that was found sits inside the comment's view. Climbing parents up to the
        // first view tagged with an SnsCommentModel reaches the clickable comment.
        while (!(bobsComment.getTag() instanceof SnsCommentModel)) {
            bobsComment = (View) bobsComment.getParent();
        }
        // The reply starts from an empty box: the server later receives exactly "Yes please" and
        // not the draft text.
        bobsComment.performClick();
        AppDriver.idle(0);
        type(input, "Yes please");
        main.findViewById(R.id.sendTextBtn).performClick();
        AppDriver.idle(0);
        // commentOf matches commenttype 1, so Ada's reply is found by the same test as a plain
        // comment.
        StandinState.Comment reply = await(() -> commentOf(pancakes, ada), "the server has Ada's reply");
        assertEquals("Yes please", reply.content.utf8());

        openCommentBox(screen, "Pancakes for lunch");
        // The draft for the moment itself survives sending the reply.
        assertEquals("the comment draft is back", "With syrup", input.getText().toString());
    }

    /** The timeline scrolled to the moment, its menu, then its comment entry. */
    private static void openCommentBox(View screen, String moment) throws Exception {
        // The search starts once a ListView exists under the screen.
        ListView timeline = await(() -> find(screen, ListView.class), "the timeline opens");
        View row = await(() -> {
            // Each entry is selected in turn and the looper idled, so the list shows that entry.
            // The first match of the moment's text wins. A full pass with no match yields null,
            // and await runs the pass again.
            for (int i = 0; i < timeline.getCount(); i++) {
                timeline.setSelection(i);
                AppDriver.idle(0);
                TextView t = find(screen, TextView.class, moment);
                if (t != null) {
                    return t;
                }
            }
            return null;
        }, "the timeline shows " + moment);
        // Climbs to the AdapterView's direct child, the row that holds the menu and comment
        // controls.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // The menu is clicked before the comment entry, and an idle follows each click.
        row.findViewById(R.id.friend_circle_menu).performClick();
        AppDriver.idle(0);
        row.findViewById(R.id.friend_circle_topic_comment_layout).performClick();
        AppDriver.idle(0);
    }

    /**
     * Returns the first comment on the topic that is from the sender, has type 1 and is not
     * deleted, or null so that await keeps polling. It holds the state's monitor while iterating,
     * and the topic id must be a key in the topics map.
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

/*
 * Follows call-quality feedback from the settings through to the server. The test writes three
 * call settings into the server state and runs a voice call with Bob through CallSteps.callRuns.
 * It then hangs up, waits for the close item on Bob's phone, and works the FeedbackActivity the
 * app starts. The room found by the ring's room_id is where the server records the picked issues,
 * keyed by the caller.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.feedback.FeedbackActivity;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.StandinState;

/**
 * Feedback on a call's quality: the server's settings ask for it; after a voice call with a friend
 * the app opens the feedback page with the sound issues. Send does nothing while no issue is
 * picked; the user picks two and sends them, and the server keeps them with the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class CallFeedbackTest {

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
    public void userReportsTheIssuesOfACall() throws Exception {
        synchronized (d.server.getState()) {
            // the app takes a settings file of three settings or more
            d.server.getState().somaConfig.put("voip.enableEvaluateForm", "true");
            d.server.getState().somaConfig.put("voip.audio.evaluateThresholdKByte", "6");
            d.server.getState().somaConfig.put("voip.video.evaluateThresholdKByte", "40");
        }
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        chat.openChat("6505550101", "Ada");
        // The one-element array works as an out parameter. callRuns returns the ring item and puts
        // the call screen in screens[0] only after the call status shows a running mm:ss time.
        BaseCallActivity[] screens = new BaseCallActivity[1];
        IMChatRTCItemPB ring = CallSteps.callRuns(chat, 0, screens);
        StandinState.CallRoom room = d.server.getState().callRooms.get(ring.room_id);

        screens[0].findViewById(R.id.btn_outcall_hangup).performClick();
        // Waiting for the Close item on Bob's phone makes sure the hangup has gone out before the
        // feedback page is awaited.
        CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Close.getValue());
        FeedbackActivity page = d.open(FeedbackActivity.class, d.awaitStarted(FeedbackActivity.class));
        View screen = page.getWindow().getDecorView();
        ListView issues = (ListView) screen.findViewById(R.id.list);
        // callRuns was given rtcType 0, a voice call, so the video issue tab must stay hidden.
        assertFalse("a voice call's page has no video tab", screen.findViewById(R.id.btn_video_issue).isShown());
        assertTrue("the page lists the sound issues",
                AppDriver.textsOf(issues).contains("Could not hear the other person"));

        CallSteps.tapAction(screen, d.app.getString(R.string.send));
        assertFalse("with no issue picked, send does nothing", page.isFinishing());

        for (int issue : new int[] {R.string.baba_audio_issues_1, R.string.baba_audio_issues_2}) {
            View row = AppDriver.find(issues, TextView.class, d.app.getString(issue));
            // The match is the row's inner TextView. Climbing parents up to the ListView's direct
            // child gives the row view that getPositionForView and performItemClick take.
            while (row.getParent() != issues) {
                row = (View) row.getParent();
            }
            int position = issues.getPositionForView(row);
            issues.performItemClick(row, position, issues.getItemIdAtPosition(position));
            // idle(0) lets the click's queued work run before the row's checkbox is read.
            AppDriver.idle(0);
            assertTrue("the issue shows picked", row.findViewById(R.id.checkbox).isSelected());
        }
        CallSteps.tapAction(screen, d.app.getString(R.string.send));
        await(() -> room.causes.get(room.caller), "the server gets the issues");
        synchronized (d.server.getState()) {
            // List equality is order-sensitive, so this also requires the server to keep the
            // issues in the order they were picked.
            assertEquals("the first two sound issues", Arrays.asList(1001, 1002), room.causes.get(room.caller));
        }
        await(() -> ShadowToast.showedToast("Feedback sent") ? true : null, "the app says the feedback is sent");
        assertTrue("the page closes", page.isFinishing());
    }
}

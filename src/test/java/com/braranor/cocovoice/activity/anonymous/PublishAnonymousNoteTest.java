/*
 * Walks a new user from the empty anonymous-question list to the new-question page and checks that
 * the share button is enabled only once the text is long enough. It then shares through the
 * copy-link row of the share dialog. Finally it finds the question on the server by the user's
 * uid, compares its text with what was typed, checks that the clipboard text starts with the
 * question and holds its uuid, and waits for the list to show the question in place of the empty
 * notice.
 */
package com.braranor.cocovoice.activity.anonymous;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandinState;

/**
 * Anonymous notes job 1: from the (empty) list of his anonymous questions the user starts a new
 * one, writes it and copies its link to share; the server keeps the question, the clipboard holds
 * the text with the link, and the list shows the question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PublishAnonymousNoteTest {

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
    public void userPublishesAQuestionAndCopiesItsLink() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550114", "Ada");
        View root = main.getWindow().getDecorView();
        MainTabNavigator.open(main, 250);
        // The empty notice is kept so the last wait can check that it hides once the question is
        // listed.
        View empty = await(() -> shownWithId(root, R.id.anonymous_list_emp), "the list says there is no question yet");
        shownWithId(root, R.id.add_anonymous).performClick();

        EditText input = (EditText) await(() -> shownWithId(root, R.id.anonymous_edit), "the new-question page shows");
        Button share = (Button) shownWithId(root, R.id.share_btn);
        type(input, "Tiny");
        assertFalse("a question under ten letters can't be shared", share.isEnabled());
        // type adds to the field's text, so after this call the field reads "Tiny question: what
        // do you think of me?", the exact description asserted below.
        type(input, " question: what do you think of me?");
        assertTrue(share.isEnabled());
        share.performClick();

        // The dialog opened by share is the latest one that Robolectric recorded; its copy row is
        // found by the app's own link-copy string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String copyLink = d.app.getString(R.string.baba_grpinvite_linkcopy);
        TextView copy = await(() -> find(dialog.getWindow().getDecorView(), TextView.class, copyLink),
                "the share sheet offers to copy the link");
        // The found text view has no click listener of its own; the click belongs to the nearest
        // ancestor that has one, so the walk climbs until hasOnClickListeners is true.
        View row = copy;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();

        long uid = LoginedUserManager.getCurrentUser().getUserId();
        // The question is matched by its owner's uid because its uuid is made on the server; this
        // works because the new user has no other question.
        StandinState.Investigation published = await(() -> {
            for (StandinState.Investigation i : d.server.getState().investigations.values()) {
                if (i.uid == uid) {
                    return i;
                }
            }
            return null;
        }, "the server keeps the question");
        assertEquals("Tiny question: what do you think of me?", published.description);
        ClipboardManager clipboard = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = await(() -> clipboard.hasText() ? clipboard.getText().toString() : null, "the text and link are copied");
        assertTrue(copied, copied.startsWith("Tiny question: what do you think of me?"));
        assertTrue(copied, copied.contains(published.uuid));

        // All three conditions must hold in the same check: the new-question page is gone, the
        // question's text shows, and the empty notice is hidden.
        await(() -> !input.isShown() && AppDriver.textsOf(root).contains("Tiny question: what do you think of me?\n")
                && !empty.isShown() ? true : null, "the new-question page closes and the list shows the question");
    }
}

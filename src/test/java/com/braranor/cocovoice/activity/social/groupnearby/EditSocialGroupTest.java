/*
 * Checks how the creator edits an approved social group's profile. The group is written straight
 * into the server state and passed by an audit call. Ada then follows the assistant's approval
 * message to the group chat and its info page, and opens the edit page from its menu. She changes
 * the name, where the Done item stays disabled for a short name, then the language, returned
 * through an activity result, and the tag. After submitting, the edit sits as the group's pending
 * edit until a second audit applies the new name. The menuItem and doneItem helpers find toolbar
 * items by title.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.setting.LanguageSettingsActivity;
import com.braranor.cocovoice.activity.social.friendcircle.MomentsSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * The creator of a social group the audit let in edits its profile from the group's info page: a
 * new name (too short a one is not taken), a new language, a new tag; the edit waits for the audit, which
 * renames the group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class EditSocialGroupTest {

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
    public void theCreatorEditsTheGroupsProfile() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550241", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        StandinState state = d.server.getState();
        // The group is created outside the lock so its gid stays readable after the block; its
        // fields are filled under the state's lock.
        StandinState.Group mine = new StandinState.Group();
        synchronized (state) {
            // Ada applied for a social group, which waits for the server's audit.
            mine.gid = state.nextId();
            mine.category = 1;
            mine.creator = ada;
            mine.members.add(ada);
            mine.managers.add(ada);
            mine.name = "Ada's book club";
            mine.description = "Books we read together, one chapter a week, and talk about";
            mine.avatar = "http://127.0.0.1/avatars/club.jpg";
            mine.languagecode = "en";
            mine.tag = 1;
            state.groups.put(mine.gid, mine);
        }
        // The first audit call acts on the new group, after which the assistant's approval message
        // below appears.
        d.server.auditSocialGroup(mine.gid, false, null);

        // The group assistant tells of the approval; its "view" opens the group's chat.
        find(screen, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        String approved = "Your group Ada's book club was approved";
        FriendChat.tapRow(await(() -> find(screen, TextView.class, approved), "the chat list tells of the approval"));
        await(() -> shownWithId(screen, R.id.chat_view_btn), "the assistant lists the approval").performClick();
        AppDriver.idle(0);
        await(() -> shownWithId(screen, R.id.textMsgEditText), "the group's chat opens");
        // Tapping the chat's title starts the group info page in another MainTabActivity, which is
        // then driven from here.
        shownWithId(screen, R.id.title_layout).performClick();
        MainTabActivity info = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View form = info.getWindow().getDecorView();
        await(() -> shownWithId(form, R.id.chatinfo_leave), "the group info page shows");
        String edit = d.app.getString(R.string.opinion_edit);
        // The edit item is looked up by its localised title, since its id is known only at run
        // time, and tapped through that id.
        SocialGroupSteps.tapMenu(form, await(() -> menuItem(form, edit), "the info page offers to edit").getItemId());
        TextView name = await(() -> {
            TextView v = (TextView) shownWithId(form, R.id.name_row_text);
            return v != null && "Ada's book club".equals(v.getText().toString()) ? v : null;
        }, "the edit page shows the group's profile");

        shownWithId(form, R.id.name_row).performClick();
        AppDriver.idle(0);
        EditText input = await(() -> (EditText) shownWithId(form, R.id.text_input), "the name page opens");
        // The field is cleared before each typing, so the typed text is the whole name.
        input.setText("");
        AppDriver.type(input, "Ink");
        // "Ink" has three letters, and the disabled Done item shows that such a name is refused.
        assertFalse("a name of three letters is not taken", doneItem(form).isEnabled());
        input.setText("");
        // The surrounding spaces check that the name is trimmed: the page must show "Ink and
        // paper".
        AppDriver.type(input, "  Ink and paper  ");
        SocialGroupSteps.tapMenu(form, doneItem(form).getItemId());
        await(() -> "Ink and paper".equals(name.getText().toString()) && name.isShown() ? name : null, "the edit page shows the new name");

        shownWithId(form, R.id.language_row).performClick();
        // The language row starts LanguageSettingsActivity for a result. The test opens it from
        // that intent and later hands its result back to the info page.
        ShadowActivity.IntentForResult asked = MomentsSteps.startedForResult(info, LanguageSettingsActivity.class);
        LanguageSettingsActivity languages = d.open(LanguageSettingsActivity.class, asked.intent);
        ListView list = (ListView) languages.findViewById(R.id.language_setting_listview);
        // The row to click is found by the position of "es" in the app's language code list, so
        // the list order decides which row means Spanish.
        int spanish = java.util.Arrays.asList(com.braranor.cocovoice.config.AppConfig.LANGUAGE_CODES).indexOf("es");
        list.performItemClick(list.getAdapter().getView(spanish, null, list), spanish, spanish);
        languages.toolbar.getMenu().performIdentifierAction(1, 0);
        // Work queued by the Done item is run with a 600 delay before the result is handed back.
        AppDriver.idle(600);
        MomentsSteps.hand(languages, info, asked);
        await(() -> {
            TextView v = (TextView) shownWithId(form, R.id.language_row_text);
            return v != null && "Español".equals(v.getText().toString()) ? v : null;
        }, "the edit page shows the new language");

        shownWithId(form, R.id.tag_row).performClick();
        AppDriver.idle(0);
        String pets = d.app.getString(R.string.baba_Social_group_Pets);
        View petsRow = await(() -> find(form, TextView.class, pets), "the tag page lists the tags");
        // Climbs from the tag's label to its row container, the view that takes the click.
        while (petsRow.getId() != R.id.social_group_tag_RL) {
            petsRow = (View) petsRow.getParent();
        }
        petsRow.performClick();
        shownWithId(form, R.id.choose_group_tag_next_button).performClick();
        AppDriver.idle(0);
        await(() -> {
            TextView v = (TextView) shownWithId(form, R.id.tag_row_text);
            // The tag row shows the tag's label with a leading "#".
            return v != null && ("#" + pets).equals(v.getText().toString()) ? v : null;
        }, "the edit page shows the new tag");

        shownWithId(form, R.id.btn_submit).performClick();
        await(() -> "Submitted".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the page says the edit is submitted");
        StandinState.SocialGroupEdit pending;
        synchronized (state) {
            pending = mine.pendingEdit;
        }
        // The edit is stored as the group's pendingEdit while the group keeps its old name until
        // the audit.
        assertNotNull("the edit waits for the audit", pending);
        assertEquals("Ink and paper", pending.name);
        assertEquals("es", pending.languagecode);
        assertEquals(SocialGroupTag.Pets.getValue(), pending.tag);
        assertEquals("Ada's book club", mine.name);
        // The second audit call returns true and applies the pending edit, so the group's name
        // becomes the new one.
        assertTrue(d.server.auditSocialGroup(mine.gid, false, null));
        assertEquals("Ink and paper", mine.name);
    }

    /**
     * Finds the toolbar item titled with the Done string, resolved from the screen's context.
     */
    private static android.view.MenuItem doneItem(View screen) {
        return menuItem(screen, screen.getContext().getString(R.string.Done));
    }

    /** The item with the title in the menu of the page on top. */
    private static android.view.MenuItem menuItem(View v, String title) {
        // Only a shown toolbar's menu is searched, so toolbars of pages below the top one are
        // skipped. The first item whose title matches wins.
        if (v instanceof android.support.v7.widget.Toolbar && v.isShown()) {
            android.view.Menu menu = ((android.support.v7.widget.Toolbar) v).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                    return menu.getItem(i);
                }
            }
        }
        // The search goes on depth-first through the children, in order, until a match is found;
        // null when no shown toolbar has the title.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.MenuItem m = menuItem(((android.view.ViewGroup) v).getChildAt(i), title);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }
}

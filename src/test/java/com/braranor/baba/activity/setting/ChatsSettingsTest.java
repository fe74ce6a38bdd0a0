/*
 * Robolectric tests drive the chats settings screens through AppDriver against an in-process
 * server, and they read that server's state directly to check what it kept. The first test turns
 * auto-save on from the chats page, then opens the auto-download screen and picks the first choice
 * for photos. After each step it checks both the server record and the shown label. The second
 * test seeds the server with one chat background, taps it twice and counts toasts, so that each
 * tap must produce exactly one error toast. Every wait polls a lambda through await, so each
 * condition returns true or null.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * Settings job 7: on the chats settings page the user has received media saved to the gallery,
 * and on its auto-download screen he stops photos from downloading by themselves; the server
 * keeps both and the screens show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ChatsSettingsTest {

    /**
     * A new driver is made in setUp for each test, so no app or server state carries over from one
     * test to the next.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        // endSession runs first, and stop sits in finally, so the driver is stopped even when
        // ending the session throws.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userTurnsAutoSaveOnAndPhotoDownloadsOff() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550191", "Ada");
        View root = main.getWindow().getDecorView();
        // The server's record for the logged-in user is fetched once by uid, and the later await
        // lambdas read its fields each time they poll.
        StandinState.User user = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        MainDrawer.openSetting(main, R.id.row_chat);
        // await hands back the switch once it is shown, and a new user's auto-save starts
        // unchecked.
        CheckBox autoSave = (CheckBox) await(() -> shownWithId(root, R.id.row_auto_save_switch), "the chats settings show");
        assertFalse(autoSave.isChecked());
        // The row is clicked, not the checkbox. The test then waits for the server flag before it
        // waits for the switch.
        shownWithId(root, R.id.row_auto_save).performClick();
        await(() -> user.autoSaveGallery ? true : null, "the server saves received media to the gallery");
        await(() -> autoSave.isChecked() ? true : null, "the switch shows auto-save on");

        shownWithId(root, R.id.row_auto_download).performClick();
        // awaitStarted returns the intent the app fired, and open builds the auto-download screen
        // from that intent.
        SettingAutoDownloadActivity downloads = d.open(SettingAutoDownloadActivity.class,
                d.awaitStarted(SettingAutoDownloadActivity.class));
        // The labels are read from the resource array, so the test compares against whatever text
        // it holds. Index 0 is the choice the test picks.
        String[] choices = d.app.getResources().getStringArray(R.array.autoDownloadChoices);
        TextView photos = (TextView) downloads.findViewById(R.id.row_photos_text2);
        assertEquals("Photos", ((TextView) downloads.findViewById(R.id.row_photos)).getText().toString());
        assertEquals("Full image", ((TextView) downloads.findViewById(R.id.row_original_photo)).getText().toString());
        downloads.findViewById(R.id.row_photos).performClick();
        AlertDialog choose = d.awaitDialog("the screen offers when photos download");
        ListView list = choose.getListView();
        // The dialog's first item must match choices[0] before it is clicked, so a dialog that
        // differs from the array fails here and not at the server check.
        assertEquals(choices[0], list.getAdapter().getItem(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppDriver.idle(0);
        // Entry 0 of the server's autoDownload list is expected to become 0, the index of the
        // picked choice.
        await(() -> Integer.valueOf(0).equals(user.autoDownload.get(0)) ? true : null, "the server stops photo downloads");
        // The photos label on the screen must then read choices[0].
        await(() -> choices[0].equals(photos.getText().toString()) ? true : null, "the screen says photos never download");
    }

    /**
     * Settings job 7 (chat background): the server offers a background whose download fails; the
     * user taps it, is told the download failed, taps it again and is told once more, not twice.
     */
    @Test
    public void eachFailedBackgroundDownloadIsToldOnce() throws Exception {
        String image = d.server.httpBaseUrl() + "files/gone-background";
        // The same URL serves as both key and value of the background map. The test comment says
        // its download fails.
        d.server.getState().chatBackgrounds.put(image, image);
        d.server.getState().chatBackgroundTime = 1L;
        MainTabActivity main = d.activateNewUser("6505550192", "Ada");
        View root = main.getWindow().getDecorView();
        MainDrawer.openSetting(main, R.id.row_chat);
        await(() -> shownWithId(root, R.id.row_chat_background), "the chats settings show").performClick();
        SettingBackgroundActivity page = d.open(SettingBackgroundActivity.class,
                d.awaitStarted(SettingBackgroundActivity.class));
        GridView grid = (GridView) page.findViewById(R.id.grid_background);
        // The wait needs more than one cell in the grid, and then uses the second cell (index 1)
        // as the server's background.
        View offered = await(() -> grid.getChildCount() > 1 ? grid.getChildAt(1) : null,
                "the page shows the server's background");
        // The expected failure text is the network_error string.
        String failed = d.app.getString(R.string.network_error);
        for (int tap = 1; tap <= 2; tap++) {
            // The toast count is taken as a baseline on each pass, so each tap is judged only by
            // the toasts it produced.
            int before = ShadowToast.shownToastCount();
            offered.performClick();
            await(() -> ShadowToast.shownToastCount() > before ? true : null, "the page tells the download failed");
            // Once the first toast appears, the loop keeps idling for about one second in 100 ms
            // steps, so a late duplicate gets counted. For example, a second toast from the same
            // tap makes the count before+2, and the assert below then fails.
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                AppDriver.idle(0);
            }
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            // The message names the tap, for example "tap 2 is told of its failure once".
            assertEquals("tap " + tap + " is told of its failure once", before + 1, ShadowToast.shownToastCount());
        }
    }
}

/*
 * Serves a four-sticker set whose files are a zip of four pictures plus a GIF for the second
 * sticker. The user downloads the set from the store, reached from a chat's emoji panel, and opens
 * the set's page. The test then long-presses the second sticker and checks the popup. The grid
 * gets a down event, then the long-click call, then an up event at the same point, in that order:
 * the popup is looked up after the long press and closed by the lift.
 */
package com.braranor.cocovoice.activity.sticker;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.server.StandinState;

/**
 * Stickers job 2: on a downloaded set's page the user long-presses a sticker; a popup above it
 * shows the sticker's animation, fetched from the server, and letting go closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PreviewAnimatedStickerTest {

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
    public void userLongPressesAStickerToSeeItsAnimation() throws Exception {
        StandinState s = d.server.getState();
        synchronized (s) {
            s.stickers.put(9L, SyncStickerListTest.set(9L, "Owls", 4, true));
            s.stickerTime = s.nextSrvTime();
            Map<String, byte[]> owls = new HashMap<String, byte[]>();
            owls.put("android.zip", StickerSteps.zip("1.png", "2.png", "3.png", "4.png"));
            // Only "2.gif" is served. Grid position 1, the second sticker, is the one pressed
            // later, so its preview has an animation to fetch.
            owls.put("2.gif", "GIF89a owl".getBytes("US-ASCII"));
            s.stickerFiles.put(9L, owls);
        }
        FriendChat chat = new FriendChat(d, "6505550334", "Bob");
        View screen = chat.openChatFromChatList("6505550335", "Ada", "Hi Ada!");
        shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(0);
        await(() -> shownWithId(screen, R.id.sticker_add), "the emoji panel offers the store").performClick();
        AppDriver.idle(0);
        View row = await(() -> StickerSteps.storeTitle(screen, "Owls"), "the store lists the Owls set");
        // Walks up from the title through its parents until a view holds the download button; that
        // view is the set's row in the store.
        while (row.findViewById(R.id.btn_sticker_download) == null) {
            row = (View) row.getParent();
        }
        // Copied into a final local so the lambda below can read it, since row was reassigned in
        // the loop.
        View owlsRow = row;
        owlsRow.findViewById(R.id.btn_sticker_download).performClick();
        await(() -> owlsRow.findViewById(R.id.sticker_downloaded).getVisibility() == View.VISIBLE ? true : null, "the set is downloaded");
        // Tapping the downloaded set's title opens its page of stickers.
        FriendChat.tapRow(StickerSteps.storeTitle(screen, "Owls"));
        GridView grid = await(() -> {
            GridView g = AppDriver.find(screen, GridView.class);
            // Waits until all four cells are laid out, which matches the count of 4 the set was
            // given.
            return g != null && g.isShown() && g.getChildCount() == 4 ? g : null;
        }, "the set's page shows its stickers");

        // The finger goes down on the second sticker and stays: the grid's long press.
        View owl = grid.getChildAt(1);
        // getLeft and getTop are relative to the grid, so x and y are already in the grid's
        // coordinates for dispatchTouchEvent.
        float x = owl.getLeft() + owl.getWidth() / 2f;
        float y = owl.getTop() + owl.getHeight() / 2f;
        // The down event starts a touch on the grid. The long-press listener is then called
        // directly rather than waiting for the press to time out; position 1 and id 1 name the
        // second cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, owl, 1, 1);
        AppDriver.idle(0);
        // Robolectric records the last popup shown in the application; the preview is expected to
        // be that one.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(d.app).getLatestPopupWindow();
        assertNotNull(popup);
        View preview = popup.getContentView();
        await(() -> popup.isShowing() && preview.findViewById(R.id.emoji_gif_popup_icon).getVisibility() == View.VISIBLE ? true : null,
                "the popup shows the sticker's animation");
        // The progress view is hidden once the animation is shown, so the fetch has finished.
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.sticker_progress).getVisibility());
        // The lift comes at the same point as the down, 10 ms later, and ends the touch the long
        // press began.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(0);
        assertFalse("letting go closes the preview", popup.isShowing());
    }
}

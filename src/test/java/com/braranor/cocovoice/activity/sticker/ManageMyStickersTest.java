package com.braranor.cocovoice.activity.sticker;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandinState;

/**
 * Stickers job 3: the user adds two sets to "My stickers" from the store, opens the list from the
 * store's settings, edits it: drags one set above the other by its handle and deletes it by its
 * remove mark; the new order and the deletion reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ManageMyStickersTest {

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
    public void userAddsTwoSetsAndDeletesOne() throws Exception {
        StandinState s = d.server.getState();
        synchronized (s) {
            for (long sid = 7L; sid <= 9L; sid += 2L) {
                s.stickers.put(sid, SyncStickerListTest.set(sid, sid == 7L ? "Cats" : "Owls", 2, true));
                Map<String, byte[]> files = new HashMap<String, byte[]>();
                files.put("android.zip", StickerSteps.zip("1.png", "2.png"));
                s.stickerFiles.put(sid, files);
            }
            s.stickerTime = s.nextSrvTime();
        }
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        shownWithId(screen, R.id.showEmojiBtn).performClick();
        AppDriver.idle(0);
        await(() -> shownWithId(screen, R.id.sticker_add), "the emoji panel offers the store").performClick();
        AppDriver.idle(0);
        StandinState.User ada = s.userByUid(LoginedUserManager.getCurrentUser().getUserId());
        for (String title : new String[] {"Cats", "Owls"}) {
            View row = await(() -> StickerSteps.storeTitle(screen, title), "the store lists " + title);
            while (row.findViewById(R.id.btn_sticker_download) == null) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.btn_sticker_download).performClick();
            long sid = "Cats".equals(title) ? 7L : 9L;
            await(() -> {
                synchronized (s) {
                    return ada.customStickers.containsKey(sid) ? true : null;
                }
            }, title + " joins the user's stickers on the server");
        }

        tapMenu(screen, d.app.getString(R.string.Settings));
        DragSortListView list = await(() -> {
            DragSortListView l = (DragSortListView) shownWithId(screen, R.id.sticker_download_list_view);
            return l != null && titles(l).size() == 2 ? l : null;
        }, "my stickers lists both sets");
        tapMenu(screen, d.app.getString(R.string.opinion_edit));
        await(() -> "Drag to sort your stickers".equals(((TextView) shownWithId(screen, R.id.custom_sticker_list_tip)).getText().toString())
                ? true : null, "the list is in edit mode");
        assertEquals("the newest set is on top", java.util.Arrays.asList("Owls", "Cats"), titles(list));
        // The user drags Cats by its handle above Owls, then taps the remove mark on its row.
        Object cats = list.getItemAtPosition(list.getHeaderViewsCount() + 1);
        View handle = row(list, "Cats").findViewById(R.id.drag_handle);
        touch(list, handle, -row(list, "Owls").getHeight() - handle.getHeight());
        // The page moves the row at once, and later shows the rows it reads back from its store.
        await(() -> titles(list).equals(java.util.Arrays.asList("Cats", "Owls")) && list.getItemAtPosition(list.getHeaderViewsCount()) != cats
                ? true : null, "Cats moves to the top");
        await(() -> {
            synchronized (s) {
                return ada.customStickers.get(7L).indexNO > ada.customStickers.get(9L).indexNO ? true : null;
            }
        }, "the server hears the new order");
        touch(list, row(list, "Cats").findViewById(R.id.click_remove), 0);
        await(() -> {
            synchronized (s) {
                Integer deleted = ada.customStickers.get(7L).deleted;
                return deleted != null && deleted == 1 ? true : null;
            }
        }, "the server hears that Cats is deleted");
        tapMenu(screen, d.app.getString(R.string.Done));
        await(() -> titles(list).equals(java.util.Collections.singletonList("Owls")) ? true : null, "my stickers lists only Owls");
        synchronized (s) {
            assertEquals(0, (int) ada.customStickers.get(9L).deleted);
        }
    }

    /** Taps the item of the title in the menu of a toolbar on screen. */
    private static void tapMenu(View screen, String title) throws Exception {
        android.view.MenuItem item = await(() -> {
            List<android.support.v7.widget.Toolbar> bars = new ArrayList<android.support.v7.widget.Toolbar>();
            FriendChat.collect(screen, android.support.v7.widget.Toolbar.class, bars);
            for (android.support.v7.widget.Toolbar bar : bars) {
                for (int i = 0; bar.isShown() && i < bar.getMenu().size(); i++) {
                    if (title.equals(String.valueOf(bar.getMenu().getItem(i).getTitle()))) {
                        return bar.getMenu().getItem(i);
                    }
                }
            }
            return null;
        }, "a menu offers " + title);
        ((android.support.v7.view.menu.MenuItemImpl) item).invoke();
        AppDriver.idle(0);
    }

    /** The list's row that shows the title. */
    private static View row(DragSortListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.sticker_title);
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The user's finger goes down on the middle of the view in the list, moves by dy and lifts. */
    private static void touch(DragSortListView list, View view, int dy) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationOnScreen(at);
        list.getLocationOnScreen(origin);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        int[] actions = dy == 0 ? new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}
                : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], x, y + dy * i / (actions.length - 1f), 0);
            e.offsetLocation(-origin[0], -origin[1]);
            // The looper waits for the lift: while a row is dragged the list scrolls on each round.
            list.dispatchTouchEvent(e);
        }
        // The list's animations run until their time is up, so the clock moves past their end at
        // once (a looper that steps to each next task would run them at the same time for ever).
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        AppDriver.idle(0);
    }

    /** The set titles the list's rows show (the header and rows of no set left out), top first. */
    private static List<String> titles(DragSortListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.sticker_title);
            if (list.getFirstVisiblePosition() + i >= list.getHeaderViewsCount() && t != null && t.isShown()) {
                titles.add(t.getText().toString());
            }
        }
        return titles;
    }
}

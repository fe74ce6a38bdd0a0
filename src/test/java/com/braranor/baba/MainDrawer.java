package com.braranor.baba;

import static com.braranor.baba.AppDriver.await;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.braranor.cocovoice.activity.tab.MainTabActivity;

import java.util.ArrayList;

/**
 * The way to the pages no tab leads to, as a user goes: the button on the bar over the tabs opens
 * the main screen's drawer, a row of the drawer opens its page; the drawer's Settings page leads on
 * to the settings pages by its rows.
 */
public final class MainDrawer {

    private MainDrawer() {
    }

    /** Opens the drawer from the tabs' bar and taps its row with this title. */
    public static void open(MainTabActivity main, String title) throws Exception {
        View root = main.getWindow().getDecorView();
        await(() -> {
            ArrayList<View> found = new ArrayList<View>();
            root.findViewsWithText(found, "Open the menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            for (View button : found) {
                if (button.isShown()) {
                    return button;
                }
            }
            return null;
        }, "the bar over the tabs shows the menu button").performClick();
        ListView rows = await(() -> shown(main), "the drawer opens");
        View row = await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (AppDriver.textsOf(rows.getChildAt(i)).equals(title + "\n")) {
                    return rows.getChildAt(i);
                }
            }
            return null;
        }, "the drawer shows " + title);
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        await(() -> shown(main) == null ? true : null, "the drawer closes");
    }

    /** Settings from the drawer, then the settings page's row with this id. */
    public static void openSetting(MainTabActivity main, int rowId) throws Exception {
        open(main, "Settings");
        View root = main.getWindow().getDecorView();
        await(() -> AppDriver.shownWithId(root, rowId), "the settings page shows its rows").performClick();
        AppDriver.idle(0);
    }

    /**
     * The drawer's list while the drawer is on screen, else null. The screen first draws a frame, as
     * the phone's display does while the drawer slides (Robolectric draws none; the drawer moves as
     * it is drawn).
     */
    public static ListView shown(MainTabActivity main) {
        View root = main.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        View drawer = AppDriver.find(root, DrawerLayout.class).getChildAt(1);
        return drawer.isShown() ? (ListView) drawer : null;
    }
}

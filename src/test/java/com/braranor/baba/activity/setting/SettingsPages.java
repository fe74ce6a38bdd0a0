package com.braranor.baba.activity.setting;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/** What the settings tests share: finding a shown text on the page stack and tapping its row. */
final class SettingsPages {

    private SettingsPages() {
    }

    /** The shown TextView with exactly this text under root (pages under the top one are hidden). */
    static TextView shownText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the row that holds the view: the view itself or its nearest parent that listens for
     * clicks (a text with links is clickable without being the row).
     */
    static void tapRow(View view) {
        View row = view;
        while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
            ViewParent parent = row.getParent();
            row = (View) parent;
        }
        row.performClick();
        com.braranor.baba.AppDriver.idle(0);
    }

    /** The toolbars on screen under root (each page has its own). */
    static java.util.List<android.support.v7.widget.Toolbar> shownToolbars(View root) {
        java.util.List<android.support.v7.widget.Toolbar> found = new java.util.ArrayList<android.support.v7.widget.Toolbar>();
        collectToolbars(root, found);
        return found;
    }

    private static void collectToolbars(View view, java.util.List<android.support.v7.widget.Toolbar> found) {
        if (view instanceof android.support.v7.widget.Toolbar && view.isShown()) {
            found.add((android.support.v7.widget.Toolbar) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectToolbars(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * The system's part when a screen the main screen started closes: the main screen comes back
     * to the front (paused while the other one showed, then resumed).
     */
    static void backTo(android.app.Activity main) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnResume(main);
        com.braranor.baba.AppDriver.idle(0);
    }
}

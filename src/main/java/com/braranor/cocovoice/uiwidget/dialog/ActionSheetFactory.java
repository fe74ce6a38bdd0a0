/*
 * Static entry points that each build a new ActionSheet for the given context.
 */
package com.braranor.cocovoice.uiwidget.dialog;

import android.content.Context;

/**
 * Makes action sheets.
 */
public final class ActionSheetFactory {

    /**
     * No instances; only the static methods are used.
     */
    private ActionSheetFactory() {
    }

    public static ActionSheet create(Context context) {
        return new ActionSheet(context);
    }

    public static ActionSheet createActionSheet(Context context) {
        return create(context);
    }
}

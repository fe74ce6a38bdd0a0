package com.braranor.cocovoice.uiwidget.dialog;

import android.content.Context;

/**
 * Makes the builders of the app's dialogs.
 */
public class DialogFactory {

    public static DialogBuilder create(Context context) {
        return new DialogBuilder(context);
    }

    /** A builder for a list of actions, added with addItem. */
    public static DialogBuilder createMenu(Context context) {
        return new DialogBuilder(context);
    }
}

package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.View;

/**
 * The popup menu of the chat page's attach button, shown at its anchor.
 */
public class CustomPopupMenu extends PopupMenu {

    public CustomPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}

package com.braranor.cocovoice.uiwidget.dialog;

import android.content.Context;

/**
 * A titled list of choices, each with an id of the caller's choosing; tapping one closes the sheet
 * and hands the id to the listener. Shown through CocoContextMenu.
 */
public class ActionSheet {

    /**
     * Receives the id of the chosen item. The sheet calls onItemClick; implementers override the
     * one of these names they use, and each default hands on to the next.
     */
    public interface ActionSheetListener {
        default void onItemClick(Context context, int id) {
            onItemSelected(context, id);
        }

        default void onItemSelected(Context context, int id) {
            onActionSelected(context, id);
        }

        default void onActionSelected(Context context, int id) {
            onActionClick(context, id);
        }

        default void onActionClick(Context context, int id) {
            onButtonClick(context, id);
        }

        default void onButtonClick(Context context, int id) {
        }
    }

    /** Receives the id of the chosen item. */
    public interface OnItemClickListener {
        void onItemClick(Context context, int id);
    }

    private final ICocoContextMenu menu;

    public ActionSheet(Context context) {
        menu = CocoContextMenu.createContextMenu(context);
    }

    public void setTitle(int titleRes) {
        menu.setHeaderTitle(titleRes);
    }

    public void setTitle(CharSequence title) {
        menu.setHeaderTitle(title);
    }

    public void addItem(int id, int titleRes) {
        menu.addItem(id, titleRes);
    }

    public void addItem(int id, String title) {
        menu.addItem(id, title);
    }

    public void addItemRes(int id, int titleRes) {
        addItem(id, titleRes);
    }

    public void addOption(int id, int titleRes) {
        addItem(id, titleRes);
    }

    public void addButton(int id, int titleRes) {
        addItem(id, titleRes);
    }

    public void addTextItem(int id, String title) {
        addItem(id, title);
    }

    public void setListener(final ActionSheetListener listener) {
        menu.setCocoMenuItemClickListener(listener == null ? null : new ICocoContextMenu.ICocoContextMenuItemClickListener() {
            @Override
            public void onCocoContextMenuItemClick(Context context, int itemId) {
                listener.onItemClick(context, itemId);
            }
        });
    }

    public void setOnItemClickListener(ActionSheetListener listener) {
        setListener(listener);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        menu.setCocoMenuItemClickListener(listener == null ? null : new ICocoContextMenu.ICocoContextMenuItemClickListener() {
            @Override
            public void onCocoContextMenuItemClick(Context context, int itemId) {
                listener.onItemClick(context, itemId);
            }
        });
    }

    public void show() {
        menu.show();
    }

    public void dismiss() {
        menu.dismiss();
    }
}

package com.nordeno.android.sdk.interfaces;

import android.view.View;

/**
 * Answers from the SDK's dialogs (CustomDialogFragment, CustomChoiceDialogFragment), each carrying
 * the id of the dialog that was shown.
 */
public interface OnDialogClickListener {

    void onPositiveClick(int dialogId);

    void onNegativeClick(int dialogId);

    void onNeutralClick(int dialogId);

    void onCancel(int dialogId);

    void onDismiss(int dialogId);

    /**
     * The view shown inside the dialog with this id, or null for none.
     */
    View getCustomDialogView(int dialogId);

    /**
     * A choice dialog's pick: the position and text of the chosen item. Ignored unless overridden.
     */
    default void onSelectedItem(int dialogId, int which, String item) {
    }
}

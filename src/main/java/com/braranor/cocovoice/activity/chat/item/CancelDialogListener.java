package com.braranor.cocovoice.activity.chat.item;

import android.content.DialogInterface;

/**
 * Cancel needs no action, since nothing is removed until Delete is pressed.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final LongClickHandler longClickHandler;

    CancelDialogListener(LongClickHandler handler) {
        this.longClickHandler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}

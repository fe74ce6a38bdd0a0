package com.braranor.cocovoice.activity.chat.item;

import android.content.DialogInterface;

/**
 * Cancel needs no action, since nothing is removed until Delete is pressed. It serves the delete
 * dialog of LongClickHandler and that of MultiRichMediaLongClickListener; each constructor sets
 * its own owner and leaves the other null.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final LongClickHandler longClickHandler;
    final MultiRichMediaLongClickListener owner;

    CancelDialogListener(LongClickHandler handler) {
        this.longClickHandler = handler;
        this.owner = null;
    }

    CancelDialogListener(MultiRichMediaLongClickListener owner) {
        this.longClickHandler = null;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}

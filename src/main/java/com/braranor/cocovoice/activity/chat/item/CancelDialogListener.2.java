package com.braranor.cocovoice.activity.chat.item;

import android.content.DialogInterface;

/**
 * Takes no action, so the delete dialog's cancel button leaves the message as it is.
 */
class CancelDialogListener implements DialogInterface.OnClickListener{
    final MultiRichMediaLongClickListener owner;
    CancelDialogListener(MultiRichMediaLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

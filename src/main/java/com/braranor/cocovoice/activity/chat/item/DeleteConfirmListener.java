package com.braranor.cocovoice.activity.chat.item;

import android.content.DialogInterface;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

/**
 * Holds the message captured when the dialog was built. selectedItem is cleared before the user
 * answers, so it cannot be read here.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final LongClickHandler longClickHandler;
    final ChatMessageModel model;

    DeleteConfirmListener(LongClickHandler handler, ChatMessageModel model) {
        this.longClickHandler = handler;
        this.model = model;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        longClickHandler.actions.listener.onMessageSent(model);

    }
}

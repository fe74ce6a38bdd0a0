package com.braranor.cocovoice.activity.chat.item;

import android.content.DialogInterface;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

/**
 * Holds the message captured when the dialog was built. selectedItem is cleared before the user
 * answers, so it cannot be read here. Deletes the message captured when the dialog was built,
 * not whatever the bubble holds at click time. It serves the delete dialog of LongClickHandler
 * and that of MultiRichMediaLongClickListener; each constructor sets its own owner and leaves the
 * other null. In both cases the chat's deleteMessage(model) is what deletes the message.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final LongClickHandler longClickHandler;
    final MultiRichMediaLongClickListener owner;
    final ChatMessageModel model;

    DeleteConfirmListener(LongClickHandler handler, ChatMessageModel model) {
        this.longClickHandler = handler;
        this.owner = null;
        this.model = model;
    }

    DeleteConfirmListener(MultiRichMediaLongClickListener owner,final ChatMessageModel model) {
        this.longClickHandler = null;
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (longClickHandler != null) {
            longClickHandler.actions.listener.deleteMessage(model);
        } else {
            owner.bubble.host.getListener().deleteMessage(model);
        }

    }
}

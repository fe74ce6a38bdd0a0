package com.braranor.cocovoice.activity.chat.item;

import android.content.DialogInterface;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

/**
 * Deletes the message captured when the dialog was built, not whatever the bubble holds at click
 * time.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener{
    final MultiRichMediaLongClickListener owner;
    final ChatMessageModel model;
    DeleteConfirmListener(MultiRichMediaLongClickListener owner,final ChatMessageModel model) {
        this.owner = owner;
        this.model = model;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.bubble.host.getListener().deleteMessage(model);
    }

}

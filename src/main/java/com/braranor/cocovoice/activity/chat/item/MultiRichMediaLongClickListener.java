/*
 * Opens the action sheet for a long press on any row of a MultiRichMediaBubble and records which
 * row was pressed. One instance is shared by all rows of a bubble. It owns the
 * MenuItemClickHandler that receives the chosen item, and that handler calls back into
 * showDeleteConfirm here.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;

class MultiRichMediaLongClickListener implements android.view.View.OnLongClickListener{
    
    final MultiRichMediaBubble bubble;
    private ActionSheet.ActionSheetListener menuItemListener;
    
    MultiRichMediaLongClickListener(MultiRichMediaBubble bubble) {
        this.bubble = bubble;
        menuItemListener = new MenuItemClickHandler(this);
    }

    
    @Override
    public boolean onLongClick(View v) {// long click
        if (bubble==null) {
            return false;
        }
        ActionSheet actionSheet = ActionSheetFactory.create(v.getContext());
        actionSheet.setListener(menuItemListener);
        bubble.createMenu(actionSheet);
        actionSheet.show();
        // The row tag becomes clickPos: 0 for the first entry, n for other entry n-1. The cast
        // requires every view using this listener to carry an Integer tag.
        bubble.clickPos = (Integer) v.getTag();
        return true;
    }
    
    /**
     * Builds a confirmation dialog whose Delete button is bound to the given message.
     */
    final void showDeleteConfirm(final Context context,final ChatMessageModel msg){
        AlertDialogBuilder
        .with(context)
        .setTitle(R.string.confirm_tag)
        .setMessage(R.string.talk_delete_message_alert)
        .setNegativeButton(R.string.Cancel, new CancelDialogListener(this))
        .setPositiveButton(R.string.Delete, new DeleteConfirmListener(this,msg)).create()
        .show();
    }
}

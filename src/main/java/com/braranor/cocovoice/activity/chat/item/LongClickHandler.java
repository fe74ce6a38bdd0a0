/*
 * Turns a long press on a chat row into the item's ActionSheet menu and, when delete is chosen,
 * into a confirm dialog.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;

/**
 * Handle long click of a Message item
 */
class LongClickHandler implements View.OnLongClickListener {


    final ChatItemActions actions;
    ChatItemBase selectedItem;
    private ActionSheet.ActionSheetListener menuCallback;

    LongClickHandler(ChatItemActions actions) {
        this.actions = actions;
        this.menuCallback = new MenuItemHandler(this);
    }

    @Override
    public boolean onLongClick(View view) {
        // The pressed item stays in selectedItem until MenuItemHandler handles the choice and
        // clears it. The next long press overwrites it.
        selectedItem = (ChatItemBase) view.getTag();
        if (selectedItem == null) {
            // Returning false leaves a row with no tagged item to the default long-press handling.
            return false;
        }
        final Context ctx = view.getContext();
        ActionSheet actionSheet = ActionSheetFactory.create(ctx);
        actionSheet.setListener(menuCallback);
        ChatItemBase view2D = selectedItem;
        // Each item type fills the menu itself, so the ids offered differ by message kind.
        view2D.createMenu(actionSheet);
        actionSheet.show();

        return true;
    }


    /**
     * Show delete confirmation dialog
     */
    final void confirmDelete(final Context context, final ChatMessageModel chatMessage) {
        // The message is passed in rather than read from selectedItem, because MenuItemHandler
        // clears selectedItem before the user answers the dialog.
        AlertDialogBuilder.with(context)
                .setTitle(R.string.confirm_tag)
                .setMessage(R.string.talk_delete_message_alert)
                .setNegativeButton(R.string.Cancel, new CancelDialogListener(this))
                .setPositiveButton(R.string.Delete,
                        new DeleteConfirmListener(this, chatMessage))
                .build().show();
    }
}

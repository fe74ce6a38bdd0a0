/*
 * Carries out the ActionSheet choice for the item that LongClickHandler stored. The menu id picks
 * an action, which goes either to the chat's ChatView or to the message model, and the stored item
 * is then cleared. The ids match those the items add in createMenu, such as 2 for delete and 12
 * for more options.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;

import com.braranor.cocovoice.activity.chat.mention.GifManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;

class MenuItemHandler implements ActionSheet.ActionSheetListener {
    final LongClickHandler longClickHandler;

    MenuItemHandler(LongClickHandler handler) {
        this.longClickHandler = handler;
    }

    @Override
    public void onItemClick(Context context, int which) {
        // Ignores a choice that arrives after an earlier choice has already cleared selectedItem.
        if (longClickHandler.selectedItem == null) {
            return;
        }
        switch (which) {
        case 1:
            // Id 1 (reply) calls onClickReplyMsg, which makes the message the pending reply.
            longClickHandler.actions.listener.onClickReplyMsg(longClickHandler.selectedItem.getChatMessage());
            break;
        case 2:
            // Delete only opens a confirm dialog. DeleteConfirmListener removes the message when
            // the user presses Delete.
            longClickHandler.confirmDelete(context, longClickHandler.selectedItem.getChatMessage());
            break;
        case 3: {
            // Id 3 (recall) calls recallMessage, which asks the server to cancel the message.
            ChatMessageModel chatMsg = longClickHandler.selectedItem.getChatMessage();
            if (chatMsg != null) {
                longClickHandler.actions.listener.recallMessage(chatMsg);
            }
        }
            break;
        case 4: {
            ChatMessageModel chatMsg = longClickHandler.selectedItem.getChatMessage();
            if (chatMsg != null) {
                chatMsg.copyContentData();
            }

        }
            break;

        case 5:
            longClickHandler.actions.listener.forwardMessage(context, longClickHandler.selectedItem.getChatMessage());
            break;
        case 6: {
            ChatMessageModel chatMsg = longClickHandler.selectedItem.getChatMessage();
            // Only GIF messages are saved here, with showLoading called before
            // GifManager.saveGifBlob. For any other message type, id 6 does nothing.
            if (chatMsg != null && chatMsg instanceof GifChatMessage) {
                longClickHandler.actions.listener.showLoading();
                GifManager.saveGifBlob(((GifChatMessage) chatMsg).getBlobObj(), true);
            }
        }
            break;
        case 7: {
            ChatMessageModel chatMsg = longClickHandler.selectedItem.getChatMessage();
            if (chatMsg != null) {
                chatMsg.saveMediaToSomaFolder(true);
            }
        }
        break;
        case 8: {
            ChatMessageModel chatMsg = longClickHandler.selectedItem.getChatMessage();
            if (chatMsg != null) {
                chatMsg.shareMediaToSomaMoments(context);
            }
        }
        break;
        case 9:
            // The sticker download is left to the ChatView, which gets the context and the
            // message.
            longClickHandler.actions.listener.downloadSticker(context, longClickHandler.selectedItem.getChatMessage());
            break;
        case 12: {
            ChatMessageModel chatMsg = longClickHandler.selectedItem.getChatMessage();
            // With no message, setSelectMode(true) is called instead of passing a row id.
            if (chatMsg == null) {
                longClickHandler.actions.listener.setSelectMode(true);
            } else {
                longClickHandler.actions.listener.setSelectMode(true, chatMsg.getRowid());
            }
        }
            break;
        default:
            break;
        }
        // Runs after every id, unknown ones included, so each menu shown handles at most one
        // choice.
        longClickHandler.selectedItem = null;
    }

}

/*
 * Shows an expired message in the chat_expire receive layout, with avatar long-press turned off
 * and a menu offering only Delete and more options.
 */
package com.braranor.cocovoice.activity.chat.item;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;

public class ExpireMessageItem extends ChatItemBase {

    public ExpireMessageItem(ChatMessageModel message, ChatItemActions host) {
        super(message, host);
    }

    @Override
    protected boolean allowAvatarLongClick() {
        return false;
    }

    @Override
    public void createMenu(ActionSheet actionSheet) {
        actionSheet.setTitle(R.string.message);
        // Ids 2 and 12 match the ids the other items here use for Delete and more options.
        actionSheet.addItem(2, R.string.Delete);
        actionSheet.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public int getContentLayoutId() {
        // The merged state uses the g-prefixed layout variant.
        return isSubMergedUi() ? R.layout.chat_expire_grecv : R.layout.chat_expire_recv;
    }
}

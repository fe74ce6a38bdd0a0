package com.braranor.cocovoice.activity.chat;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.Comparator;

/** Orders the pages of the picture viewer by rowid, oldest first, as the grid orders them. */
class ViewerMessageComparator implements Comparator<ChatMessageModel> {

    ViewerMessageComparator(PictureViewerActivity activity) {
    }

    @Override
    public int compare(ChatMessageModel msg1, ChatMessageModel msg2) {
        return AppUtils.compareLong(msg1.getRowid(), msg2.getRowid());
    }
}

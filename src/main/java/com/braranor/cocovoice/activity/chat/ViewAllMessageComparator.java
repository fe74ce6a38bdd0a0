package com.braranor.cocovoice.activity.chat;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.Comparator;

/** Orders the picture messages of the grid by rowid, oldest first. */
class ViewAllMessageComparator implements Comparator<ChatMessageModel> {

    ViewAllMessageComparator(PictureViewAllActivity activity) {
    }

    @Override
    public int compare(ChatMessageModel msg1, ChatMessageModel msg2) {
        return AppUtils.compareLong(msg1.getRowid(), msg2.getRowid());
    }
}

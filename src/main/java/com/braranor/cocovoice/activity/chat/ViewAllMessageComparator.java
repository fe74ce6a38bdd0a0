package com.braranor.cocovoice.activity.chat;

import android.app.Activity;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.Comparator;

/** Orders the picture messages of the grid and the viewer's pages by rowid, oldest first. */
class ViewAllMessageComparator implements Comparator<ChatMessageModel> {

    ViewAllMessageComparator(Activity activity) {
    }

    @Override
    public int compare(ChatMessageModel msg1, ChatMessageModel msg2) {
        return AppUtils.compareLong(msg1.getRowid(), msg2.getRowid());
    }
}

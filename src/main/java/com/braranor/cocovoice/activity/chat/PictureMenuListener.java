/*
 * Handles the two items of the viewer's menu for the message on the current pager page. Forward
 * starts ForwardActivity for result with request code 9010. Save copies the cached file into
 * PictureViewerActivity.saveDir under its own file name, then asks the media scanner to index it.
 * Each save failure shows the same save-failed toast and stops there.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.io.File;

/**
 * The long-press menu of the picture viewer: forward the picture shown, or save its cached file to
 * the app's folder on the storage and have the media scanner index it.
 */
class PictureMenuListener implements com.braranor.cocovoice.uiwidget.dialog.OnDialogItemClickListener {

    private final PictureViewerActivity activity;

    PictureMenuListener(PictureViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The current page index picks the message, so messages and the pager's pages must stay in
        // the same order.
        ChatMessageModel message = activity.messages.get(activity.viewPager.getCurrentItem());
        if (which == R.string.chat_forward) {
            Intent intent = new Intent(activity, ForwardActivity.class);
            intent.putExtra("forward_msg", message);
            activity.startActivityForResult(intent, 9010);
        } else if (which == R.string.chat_photo_savetophone) {
            String path = activity.getCachedFilePath(message.getImgUrl());
            // No cached file means there is nothing to copy.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                activity.showShortToast(R.string.baba_common_savefailed);
                return;
            }
            File saved = new File(PictureViewerActivity.saveDir, new File(path).getName());
            activity.copyFile(new File(path), saved);
            // Success is judged by whether the copy exists afterwards, as copyFile reports nothing
            // back here.
            if (!saved.exists()) {
                activity.showShortToast(R.string.baba_common_savefailed);
                return;
            }
            activity.scanMediaFile(activity, saved.getPath());
            // The tip includes the folder path, so the user knows where the file went.
            activity.showShortToastMessage(activity.getString(R.string.save_picture_tip, PictureViewerActivity.saveDir));
        }
    }
}

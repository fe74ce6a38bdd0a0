/*
 * Runs on a worker thread and collects the cached files of ImageChatMessage picture messages. For
 * each message it takes the image path and the preview path from the activity's path getters, plus
 * the original path for OrignalImageChatMessage. Paths that name existing files become
 * ClearDataItems, and the finished list is posted to the handler as MSG_LOADED.
 */
package com.braranor.cocovoice.activity.setting.cleardata;

import android.text.TextUtils;

import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.model.ClearDataItem;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.OrignalImageChatMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects, off the main thread, the cached files of the picture messages (image, preview and
 * original), each file once, and hands the list to the page's handler.
 */
class LoadCacheSizeRunnable implements Runnable {
    private final ClearDataActivity activity;

    LoadCacheSizeRunnable(ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<ClearDataItem> loaded = new ArrayList<ClearDataItem>();
        Set<String> seen = new HashSet<String>();
        for (ChatMessageModel model : ChatMessageHelper.getAllPicMessages()) {
            // Picture messages of other types have no paths to collect and are skipped.
            if (!(model instanceof ImageChatMessage)) {
                continue;
            }
            List<String> paths = new ArrayList<String>();
            paths.add(activity.getImagePath(model));
            paths.add(activity.getPrevImagePath(model));
            if (model instanceof OrignalImageChatMessage) {
                paths.add(activity.getOriginalImagePath(model));
            }
            for (String path : paths) {
                // seen.add returns false for a path already seen, so a file shared by two messages
                // is listed once, with the time of the first message.
                if (TextUtils.isEmpty(path) || !seen.add(path)) {
                    continue;
                }
                File file = new File(path);
                // isFile skips missing paths and directories; the size is read at this moment.
                if (file.isFile()) {
                    loaded.add(new ClearDataItem(path, file.length(), model.getMsgtime()));
                }
            }
        }
        // The list is handed over in the message and delivered on the main thread, and this thread
        // does not touch it again.
        activity.handler.obtainMessage(ClearDataHandler.MSG_LOADED, loaded).sendToTarget();
    }
}

/*
 * Main-thread handler for the page's two background jobs. MSG_LOADED brings the ClearDataItem list
 * built by LoadCacheSizeRunnable. MSG_DELETED comes from DeleteDataRunnable and clears the
 * selection, then starts a fresh load. Because both messages are handled here, the activity's
 * items, selection, size labels and adapter are changed on the main thread.
 */
package com.braranor.cocovoice.activity.setting.cleardata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.braranor.cocovoice.activity.chat.sendPicView.SelectPicHelp;
import com.braranor.cocovoice.activity.model.ClearDataItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the results of the background load and delete on the main thread.
 */
class ClearDataHandler extends Handler {
    static final int MSG_LOADED = 1;
    static final int MSG_DELETED = 2;

    private final ClearDataActivity activity;

    ClearDataHandler(ClearDataActivity activity) {
        // Binding to the main looper makes messages run on the UI thread, even though the
        // runnables send them from worker threads.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Results that arrive after the page has started finishing are dropped, so no views are
        // touched.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_LOADED:
                @SuppressWarnings("unchecked")
                List<ClearDataItem> loaded = (List<ClearDataItem>) msg.obj;
                showItems(loaded);
                break;
            case MSG_DELETED:
                activity.selectedFilePaths.clear();
                activity.updateSelectedSize();
                // The reload that this starts ends in MSG_LOADED, which rebuilds the list without
                // the deleted files.
                activity.loadCacheSizes();
                break;
            default:
                break;
        }
    }

    /**
     * Selections whose files are gone are dropped. The header is added before the adapter is set.
     */
    private void showItems(List<ClearDataItem> loaded) {
        // The list is refilled in place because the adapter reads activity.items directly.
        activity.items.clear();
        activity.items.addAll(loaded);
        long total = 0;
        Set<String> paths = new HashSet<String>();
        for (ClearDataItem item : loaded) {
            total += item.getSize();
            paths.add(item.getFilePath());
        }
        // Only selections whose file still appears in the new list survive. For example, a
        // selection of {a, b} with a load of a and c leaves {a}.
        activity.selectedFilePaths.retainAll(paths);
        activity.allSizeView.setText(SelectPicHelp.setFileSize(total, "###.##"));
        if (activity.adapter == null) {
            // ListView on older platform versions rejects a header added after setAdapter, so the
            // header goes in only here, on the first load.
            activity.listView.addHeaderView(activity.headerView, null, false);
            activity.adapter = new ClearDataAdapter(activity);
            activity.listView.setAdapter(activity.adapter);
        } else {
            activity.adapter.notifyDataSetChanged();
        }
        // The empty text shows only when the load found no files.
        activity.emptyTextView.setVisibility(loaded.isEmpty() ? View.VISIBLE : View.GONE);
        activity.updateSelectedSize();
    }
}

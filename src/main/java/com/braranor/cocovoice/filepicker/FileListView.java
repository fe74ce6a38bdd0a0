/*
 * Abstracts the list widget that FileBrowser drives: it holds the FileItem list shown, reports
 * taps by position, and exposes a scroll index and offset that FileBrowser saves and later
 * restores after setItems and refresh.
 */
package com.braranor.cocovoice.filepicker;

import android.view.View;

import com.braranor.cocovoice.filepicker.view.FileItem;

import java.util.List;

public interface FileListView {
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        /**
         * Returns whether the long tap was handled.
         */
        boolean onItemLongClick(View view, int position);
    }

    void setItemClickListener(ItemClickListener listener);

    int getScrollOffset();

    int getScrollIndex();

    List<FileItem> getItems();

    void restoreScroll(int historyEntryScrollIndex,
                       int historyEntryScrollOffset);

    void setItems(List<FileItem> items);

    void refresh();
}

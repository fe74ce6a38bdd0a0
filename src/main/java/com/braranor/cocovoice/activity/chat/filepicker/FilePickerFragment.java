/*
 * Shows a file browser page in the chat screen and passes the chosen paths to a registered
 * listener. setupPage connects a FileBrowser to the list view and to the selection callback. The
 * callback drops oversized files, calls the listener, then collapses the page. Back presses are
 * offered to the browser's goBack first.
 */
package com.braranor.cocovoice.activity.chat.filepicker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.filepicker.FileBrowser;
import com.braranor.cocovoice.filepicker.FileListAdapter;
import com.braranor.cocovoice.filepicker.SelectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePickerFragment extends ActionBarBaseFragment {
    private FileBrowser picker;
    /**
     * Limit in bytes: 1024 * 1024 * 50 = 52,428,800, or 50 MiB; a longer file is refused.
     */
    private long maxFileSize = 1024 * 1024 * 50;

    private SelectionListener callback = new SelectionListener() {
        @Override
        public void onSelectionChanged(List<String> filePaths) {
            if (filePaths == null || filePaths.isEmpty()) {
                return;
            }
            // With no listener set, the whole selection is ignored, so no size toast appears
            // either.
            if (listener != null) {
                List<String> selectedFiles = new ArrayList<>();
                for (String filePath : filePaths) {
                    if (!TextUtils.isEmpty(filePath)) {
                        File f = new File(filePath);
                        // Only files that exist are size-checked, so a path to a missing file
                        // passes through. Each oversized file posts its own toast and is left out.
                        if (f.exists() && f.length() > maxFileSize) {
                            postLongToast(R.string.baba_file_exceed_toast);
                        } else {
                            selectedFiles.add(filePath);
                        }
                    }
                }
                // This runs even if every path was filtered out, so the listener can get an empty
                // list. The page collapses in either case.
                listener.onFilesSelected(selectedFiles);
                collapseContainer();
            }
        }

        @Override
        public void onMultiSelectStart() {

        }

        @Override
        public void onMultiSelectEnd() {

        }
    };

    private FilePickerFragment.OnFilesSelectedListener listener;

    public void setListener(FilePickerFragment.OnFilesSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFilesSelectedListener {
        void onFilesSelected(List<String> filePaths);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A destroyed fragment builds no view, so setupPage never runs and picker stays unset.
        if (this.isDestroyed()) {
            return null;
        } else {
            View view = super.createView(inflater, container, savedInstanceState);
            setupPage();
            return view;
        }
    }

    private void setupPage() {
        View content = addCustomView(R.layout.activity_filepicker);
        setTitleRes2(R.string.baba_chatting_selectfile);
        setNavigationBackVisible(true);
        ListView listView = (ListView) content.findViewById(com.norlanex.mdt.R.id.listView);
        this.picker = new FileBrowser(activity, new FileListAdapter(activity, listView), callback);
        this.picker.showRoots();
    }

    @Override
    public boolean handlesBackPress() {
        // Needs the picker that setupPage creates. The result tells whether the browser used up
        // the back press.
        return this.picker.goBack();
    }

    @Override
    public int getFragmentKey() {
        return 61;
    }

}

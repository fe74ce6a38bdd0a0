/*
 * Toggles a file's selection when its row is tapped. It then updates the action button's selected
 * state, the selected-size label and the rows.
 */
package com.braranor.cocovoice.activity.setting.cleardata;

import android.view.View;
import android.widget.AdapterView;

import com.braranor.cocovoice.activity.model.ClearDataItem;

/**
 * A row click selects its file, or unselects it when it was selected.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    private final ClearDataActivity activity;

    ItemClickListener(ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows. With one header, position 1 becomes index 0, while
        // a tap on the header gives -1 and is ignored.
        int index = position - activity.getHeaderCount();
        if (index < 0 || index >= activity.items.size()) {
            return;
        }
        ClearDataItem item = activity.items.get(index);
        // remove returns false when the path was not selected, so one call either unselects the
        // file or falls through to select it.
        if (!activity.selectedFilePaths.remove(item.getFilePath())) {
            activity.selectedFilePaths.add(item.getFilePath());
        }
        // The button is selected only when every listed file is selected, for example 3 of 3, and
        // never when the list is empty.
        activity.getActionButton().setSelected(!activity.items.isEmpty()
                && activity.selectedFilePaths.size() == activity.items.size());
        activity.updateSelectedSize();
        activity.adapter.notifyDataSetChanged();
    }
}

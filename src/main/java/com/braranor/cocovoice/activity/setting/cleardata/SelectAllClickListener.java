/*
 * Toggles the clear-data screen's selection by rewriting the activity's shared selectedFilePaths
 * from its items list. It then recounts the selected size and redraws the list.
 */
package com.braranor.cocovoice.activity.setting.cleardata;

import android.view.View;

import com.braranor.cocovoice.activity.model.ClearDataItem;

/**
 * The select-all button selects every file, or clears the selection when all are selected.
 */
class SelectAllClickListener implements View.OnClickListener {
    private final ClearDataActivity activity;

    SelectAllClickListener(ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the count is compared, and an empty list never counts as all selected. For example,
        // 3 items with 3 paths clears the selection, while 3 items with 2 paths selects all 3.
        boolean allSelected = !activity.items.isEmpty()
                && activity.selectedFilePaths.size() == activity.items.size();
        activity.selectedFilePaths.clear();
        if (!allSelected) {
            for (ClearDataItem item : activity.items) {
                activity.selectedFilePaths.add(item.getFilePath());
            }
        }
        // The button shows as selected only when this tap has just selected at least one item.
        v.setSelected(!allSelected && !activity.items.isEmpty());
        activity.updateSelectedSize();
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}

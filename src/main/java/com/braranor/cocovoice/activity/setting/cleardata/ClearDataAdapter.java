/*
 * Adapter that reads the activity's items and selectedFilePaths directly, so each row shows
 * whatever the handler and the click listener last stored there. notifyDataSetChanged must follow
 * every change to those collections. A row shows the message's date and time, the formatted file
 * size and a checkbox for whether its path is selected.
 */
package com.braranor.cocovoice.activity.setting.cleardata;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.sendPicView.SelectPicHelp;
import com.braranor.cocovoice.activity.model.ClearDataItem;

/**
 * Rows of the clear-data page: the message date, the file size and whether the file is selected.
 */
class ClearDataAdapter extends BaseAdapter {
    private final ClearDataActivity activity;

    ClearDataAdapter(ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.items.size();
    }

    @Override
    public ClearDataItem getItem(int position) {
        return activity.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a file across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the child views are looked up again with findViewById on every
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listview_item_clear_data, parent, false);
        }
        ClearDataItem item = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.clear_data_item_name);
        TextView size = (TextView) convertView.findViewById(R.id.clear_data_item_size);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.clear_data_item_check);
        // msgTime is read as epoch milliseconds and formatted with the device's date and time
        // formats.
        name.setText(DateFormat.getDateFormat(activity).format(item.getMsgTime()) + " "
                + DateFormat.getTimeFormat(activity).format(item.getMsgTime()));
        size.setText(SelectPicHelp.setFileSize(item.getSize(), "###.##"));
        // The checkbox is set from the selection set on every bind, so a recycled row never keeps
        // another file's check.
        check.setChecked(activity.selectedFilePaths.contains(item.getFilePath()));
        return convertView;
    }
}

package com.braranor.cocovoice.activity.session;

import com.braranor.cocovoice.activity.itemdata.ListItemData;

import java.util.List;

/**
 * Receives the rows a SessionRefreshTread built, on the UI thread.
 */
public interface DataHandleListener {

    void handleSucess(List<ListItemData> list);
}

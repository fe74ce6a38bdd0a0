/*
 * Callback through which SessionLoader hands finished list rows to its receiver.
 */
package com.braranor.cocovoice.activity.session;

import java.util.List;

import com.braranor.cocovoice.activity.listitem.ListItem;

public interface SessionDataListener {
    void onDataLoaded(List<ListItem> dataObject);
}

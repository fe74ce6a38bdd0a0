/*
 * Placeholder row with no data that supplies a separate layout for the case of no nearby groups.
 */
package com.braranor.cocovoice.activity.social.groupnearby.adapter;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;

public class NoNearbyGroupItem extends BaseListItem {
    @Override
    public int getLayoutId() {
        return R.layout.list_item_nonearbygroup;
    }
}

/*
 * Empty-state row that has no data or behaviour of its own and only supplies its layout to
 * BaseListItem.
 */
package com.braranor.cocovoice.activity.social.groupnearby.adapter;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;

public class EmptyListItem extends BaseListItem {
    @Override
    public int getLayoutId() {
        return R.layout.list_item_groupnearby_empty;
    }
}

/*
 * A list row that only supplies the list_item_split_empty layout and holds no data.
 */
package com.braranor.cocovoice.activity.chat.item;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.WrapperListItem;

public final class EmptySplitItem extends WrapperListItem {

    @Override
    public int getContentLayoutId() {
        return R.layout.list_item_split_empty;
    }

}

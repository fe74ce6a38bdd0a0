/*
 * A data-free list row that only names the empty self-moment footer layout, leaving view creation
 * and binding to BaseListItem.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;

public class EmptyFooterItem extends BaseListItem {

    @Override
    public int getLayoutId() {
        return R.layout.list_item_self_moment_empty_footer;
    }
}

/*
 * Contact card empty item: a row shown only through its fixed layout, since getLayoutId is the
 * only method it overrides.
 */
package com.braranor.cocovoice.activity.chat.contactcard.item;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;

/**
 * 联系人卡片 空item
 */
public final class EmptyContactItem extends BaseListItem {
    @Override
    public int getLayoutId() {
        return R.layout.list_item_contactcard_item_empty;
    }
}

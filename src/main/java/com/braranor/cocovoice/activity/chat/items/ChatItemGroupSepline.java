/*
 * A separator row in the group chat list that carries no data and only supplies its layout.
 */
package com.braranor.cocovoice.activity.chat.items;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.CacheBaseListItemData;

public final class ChatItemGroupSepline extends CacheBaseListItemData {

    public ChatItemGroupSepline() {
    }



    @Override
    public int getSubItemLayout() {
        return R.layout.list_item_group_sepline;
    }
}

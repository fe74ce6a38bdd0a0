/*
 * A fixed share row with no data and no custom drawing; tapping it opens ShareHelper's
 * tell-a-friend dialog with an empty first argument and the "calls" tag.
 */
package com.braranor.cocovoice.activity.calls.item;

import android.content.Context;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.utils.ShareHelper;

public class ShareItemData extends BaseListItemData {

    @Override
    public int getItemLayout() {
        return R.layout.list_item_session_share;
    }

    @Override
    public void onItemClick(Context context) {
        ShareHelper.popTellFriendDialog(context, "", "calls");
    }
}

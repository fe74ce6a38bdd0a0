/*
 * Supplies the layout for the index row of the call detail list.
 */
package com.braranor.cocovoice.activity.calls.calldetail.item;

import com.braranor.baba.R;

public class CallDetailIndex extends CallDetailItemBase {
    @Override
    public int getItemLayout() {
        return R.layout.list_item_calldetail_index;
    }
}

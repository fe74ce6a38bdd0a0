/*
 * Call-detail list row that only supplies the index item's layout.
 */
package com.braranor.cocovoice.activity.calllog.detail;

import com.braranor.baba.R;

public class CallDetailIndexItem extends CallDetailBaseItem {

    @Override
    public int getLayoutId() {
        return R.layout.list_item_calldetail_index;
    }

}

/*
 * Abstract parent shared by the call detail rows, adding nothing to BaseListItemData.
 */
package com.braranor.cocovoice.activity.calls.calldetail.item;

import com.braranor.cocovoice.activity.itemdata.BaseListItemData;

public abstract class CallDetailItemBase extends BaseListItemData {
    public CallDetailItemBase() {
    }
}

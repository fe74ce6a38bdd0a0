/*
 * Supplies the layout for the empty contact card row and adds no drawing or view binding beyond
 * what BaseListItemData provides.
 */
package com.braranor.cocovoice.activity.chat.contactcard.itemdata;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;

public final class EmptyItemData extends BaseListItemData {

	public EmptyItemData() {
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_contactcard_item_empty;
	}
}

/*
 * A plain list row that only inflates the group separator line layout, with no data or binding of
 * its own.
 */
package com.braranor.cocovoice.activity.chat.item;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.WrapperListItem;

public final class GroupSeparatorItem extends WrapperListItem {
	
	public GroupSeparatorItem() {
		
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.list_item_group_sepline;
	}

}

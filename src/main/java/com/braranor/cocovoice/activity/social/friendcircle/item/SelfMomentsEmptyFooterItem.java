/*
 * A footer row with no data or binding, only the empty-footer layout of the self-moments list.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;

public class SelfMomentsEmptyFooterItem extends BaseListItemData {

	@Override
	public int getItemLayout() {
		return R.layout.list_item_self_moment_empty_footer;
	}

}

/*
 * A footer row showing the moments_10_visible string formatted with the count given at
 * construction. The text view is registered when the view is made and filled on each draw.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class SelfMomentsStrangerFooterItem extends BaseListItemData {

	int count;

	public SelfMomentsStrangerFooterItem(int count) {
		this.count = count;
	}

	@Override
	public View creatItemView(Context ctx, ListItemViewHolder holder, int idx, ViewGroup parent) {
		View convertView = super.creatItemView(ctx, holder, idx, parent);

		holder.set(convertView, R.id.self_moment_stranger_footer_tv);
		return convertView;
	}

	@Override
	public void drawItemView(ListItemViewHolder holder, int idx, View convertView, ViewGroup parent) {
		TextView description = (TextView) holder.get(R.id.self_moment_stranger_footer_tv);
		// When the application context is null the text is not set, so the view keeps whatever
		// text it already had.
		if (BabaApplication.getAppContext() != null) {
			description.setText(BabaApplication.getAppContext().getString(R.string.moments_10_visible, count));
		}
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_self_moment_stranger_footer;
	}

}

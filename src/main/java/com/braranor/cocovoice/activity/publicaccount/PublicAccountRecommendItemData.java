/*
 * Draws one selectable row on the recommended-accounts screen: name, description, avatar and a
 * checkbox. The checkbox state is not stored in the item; it is read from the fragment's shared
 * selected-pid set each time the row is drawn. A tap passes the account's pid to the listener. The
 * fragment, acting as that listener, toggles the pid and refreshes the adapter, which redraws the
 * checkbox.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class PublicAccountRecommendItemData extends BaseListItemData {
	private PublicAccountModel model;
	private PublicAccountRecommendListFragment fragment;
	/**
	 * The fragment passes itself here, so clicks go back to
	 * PublicAccountRecommendListFragment.onItemClick.
	 */
	private ItemClickListener itemClickListener;
	
	/**
	 * Carries only the pid, so the receiver can toggle the selection by id without holding the
	 * item.
	 */
	interface ItemClickListener {
		void onItemClick(long pid);
	}

	public PublicAccountRecommendItemData(PublicAccountModel model, PublicAccountRecommendListFragment fragment, ItemClickListener itemClickListener) {
		super();
		this.model = model;
		this.fragment = fragment;
		this.itemClickListener = itemClickListener;
	}
	
	@Override
	public void onItemClick(Context context) {
		// The base click behaviour runs first; the listener is called only when both the listener
		// and the model are non-null.
		super.onItemClick(context);
		if(itemClickListener != null) {
			if(model != null) {
				itemClickListener.onItemClick(model.getPid());
			}
		}
	}

	@Override
	public void drawItemView(ListItemViewHolder viewHolder, int position,
			View convertView, ViewGroup parent) {
		TextView text = (TextView) viewHolder.get(R.id.contact_name);
		EmojiFactory.setText(text, model.getName());
		
		// The divider follows isShowFootLine; INVISIBLE keeps its height so row sizes stay the
		// same.
		View bottomDevider = viewHolder.get(R.id.contact_bottom_divider);
		if (bottomDevider != null) {
			bottomDevider.setVisibility(isShowFootLine() ? View.VISIBLE
			        : View.INVISIBLE);
		}

		ContactAvatarWidget contactAvatarWidget = (ContactAvatarWidget) viewHolder.get(R.id.user_avatar);
		contactAvatarWidget.setPublicAccount(model);

        TextView tvNote = (TextView) viewHolder.get(R.id.note);
        EmojiFactory.setText(tvNote, model.getDescribe());

		ImageView checkbox = (ImageView) viewHolder.get(R.id.ic_checkbox);
		// Membership of the pid in the shared set decides the checkbox image, so calling
		// notifyDataSetChanged after a toggle is enough to repaint it.
		if(fragment.m_SelectedList.contains(model.getPid())) {
			checkbox.setBackgroundResource(R.drawable.checkbox_general_checked);
		} else {
			checkbox.setBackgroundResource(R.drawable.ic_uncheck_circle);
		}
		
		View itemView = viewHolder.get(R.id.contact_layout);
		// The background is set again on every draw because the row views are recycled.
		itemView.setBackgroundResource(R.drawable.list_item_background);
	}

	@Override
	public View creatItemView(Context context, ListItemViewHolder aViewHolder,
			int position, ViewGroup parent) {
		// These ids must match list_item_pubaccount_recommend so that drawItemView can look them
		// up.
		View view = super.creatItemView(context, aViewHolder, position, parent);
		aViewHolder.set(view, R.id.contact_name);
		aViewHolder.set(view, R.id.contact_bottom_divider);
		aViewHolder.set(view, R.id.contact_layout);
		aViewHolder.set(view, R.id.user_avatar);
		aViewHolder.set(view, R.id.note);
		aViewHolder.set(view, R.id.ic_checkbox);
		return view;
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_pubaccount_recommend;
	}
}

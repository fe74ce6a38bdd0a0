/*
 * A list row for a draft post that offers a resend button. creatItemView registers the button in
 * the holder, and each drawItemView attaches a listener that passes the stored draft to the SNS
 * service's resendDraft.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class FriendCircleReSendItem extends BaseListItemData {

	SnsDraftModel data;

	public FriendCircleReSendItem(SnsDraftModel data) {
		this.data = data;
	}

	@Override
	public View creatItemView(Context ctx, ListItemViewHolder holder, int idx, ViewGroup parent) {
		View convertView = super.creatItemView(ctx, holder, idx, parent);

		holder.set(convertView, R.id.friend_circle_resend_btn);


		return convertView;
	}

	@Override
	public void drawItemView(ListItemViewHolder holder, int idx, View convertView, ViewGroup parent) {


		holder.get(R.id.friend_circle_resend_btn).setOnClickListener(resendClickListener);

	}

	/**
	 * Created once per item, so whichever recycled row view is drawn for this item resends this
	 * item's draft after drawItemView rebinds the button.
	 */
	private View.OnClickListener resendClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
		
			CocoBizServiceMgr.getSnsService().resendDraft(data);
		}
	};

	@Override
	public int getItemLayout() {
		return R.layout.friend_circle_resend_item;
	}

}

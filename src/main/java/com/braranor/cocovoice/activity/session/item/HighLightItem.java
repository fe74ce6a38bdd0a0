/*
 * Banner row for the phone-verify, network and set-password highlights. The constructor maps the
 * item type to title and content string resources and to whether the arrow icon is hidden.
 * drawItemView applies these to the views that creatItemView registered with the holder, and
 * onItemClick acts according to the type.
 */
package com.braranor.cocovoice.activity.session.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.ui.login.helper.ActivateHelper;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class HighLightItem extends HighLightItemBase{
	
		/**
		 * -1 means no resource, and drawItemView then leaves that text view unchanged. Types
		 * without a case, such as HIGHLIGHT_REMINDER_TYPE_PHONE_VERIFIED, keep -1 and a visible
		 * icon.
		 */
		int titleRes = -1;
		int contentRes = -1;
		boolean hideNextIcon;
		
		public HighLightItem(int type, Activity context) {
			super(type, context);
			switch (itemType) {
			case HighLightItemHelper.HIGHLIGHT_TYPE_PHONE_VERIFY:
				titleRes = R.string.banner_tab_title;
				contentRes = R.string.highlight_set_phone_title;
				hideNextIcon = true;
				break;
			case HighLightItemHelper.HIGHLIGHT_NETWORK:
				hideNextIcon = true;
				titleRes = R.string.inbox_tips_network;
				contentRes = R.string.inbox_tips_network_description;
				break;
				case HighLightItemHelper.HIGHLIGHT_SET_PASSWORD:
					hideNextIcon = true;
					titleRes = R.string.set_password;
					contentRes = R.string.set_password_secure;
					break;
			default:
				break;
			}
		}
		
		@Override
		public int getItemLayout() {
			return R.layout.list_item_recent_highlight;
		}
		
		@Override
		public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {		
			TextView title = (TextView) holder.get(R.id.highlight_title);
			TextView content = (TextView) holder.get(R.id.highlight_content);
			
			if (titleRes != -1){
				title.setText(titleRes);
			}
			
			if (contentRes != -1){
				content.setText(contentRes);
			}			
			
			// Visibility is set in both branches because row views are reused, so a previous row's
			// state must be overwritten.
			if (hideNextIcon){
				holder.get(R.id.next_icon).setVisibility(View.GONE);
			}else{
				holder.get(R.id.next_icon).setVisibility(View.VISIBLE);
			}
			
		}
		
		
		@Override
		public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
			View view = super.creatItemView(context, holder, position, parent);
			holder.set(view,R.id.highlight_title);
			holder.set(view,R.id.highlight_content);
			holder.set(view,R.id.next_icon);
			return view;
		}
		
		@Override
		public void onItemClick(Context context) {
			switch (itemType) {
			case HighLightItemHelper.HIGHLIGHT_TYPE_PHONE_VERIFY:
				ActivateHelper.enterManualActivate(context, 1);
				break;
			default:
				break;
			}
		}

}

/*
 * Banner row shown for a verified phone number, drawn from its own layout with a fixed background,
 * title, icon and OK button. A tap on the button and a tap on the row both go to onVerifyClicked.
 */
package com.braranor.cocovoice.activity.session.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class HighLightPhoneVerifiedItem extends HighLightItemBase {

	
	public HighLightPhoneVerifiedItem(int type, Activity context) {
		super(type, context);
		
	}
	
	@Override
	public int getItemLayout() {
		return R.layout.list_item_recent_highlight_phone_verify;
	}
	
	@Override
	public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {		
		TextView title = (TextView) holder.get(R.id.highlight_title);
		ImageView icon = (ImageView) holder.get(R.id.alert_icon);
		TextView okbtn = (TextView) holder.get(R.id.highlight_btn_ok);
		ImageView nextIcon = (ImageView) holder.get(R.id.next_icon);
		
		// The listener is rebound on every draw, so a reused view always calls back into the item
		// currently drawn in it.
		okbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onVerifyClicked();
			}
		});
		
		convertView.setBackgroundResource(R.drawable.highlight_bg_verify_number2);
		title.setText(R.string.verification_inbox_verified);
		icon.setImageResource(R.drawable.icon_verify_number_2);
		okbtn.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the arrow's space in the layout while the OK button is
		// shown.
		nextIcon.setVisibility(View.INVISIBLE);
		
		
		
	}

	
	
	
	private void onVerifyClicked(){
	}
	
	@Override
	public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {		
		View view = super.creatItemView(context, holder, position, parent);
		holder.set(view,R.id.highlight_title);
		holder.set(view,R.id.alert_icon);
		holder.set(view,R.id.next_icon);
		holder.set(view,R.id.highlight_btn_ok);
		return view;
	}
	
	@Override
	public void onItemClick(Context context) {
		onVerifyClicked();
	}
	
}

/*
 * Shows a shared location as a map image. For messages with a specific address it adds a name line
 * and an optional description line. The hasSpecificAddress flag, computed in the constructor and
 * again in setMessage, picks the layout, decides which text views createView registers and
 * bindView fills, and turns the picture icons off. Tapping the bubble opens MapActivity when maps
 * are supported, or else hands the location to MapIntentHelper.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.map.MapActivity;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GeoChatMessage;
import com.braranor.cocovoice.uiwidget.BubbleImageView;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.map.MapIntentHelper;

public class LocationItem extends ChatItemBase {

	public LocationItem(ChatMessageModel model, ChatItemActions host) {
		super(model, host);
		geoMessage = (GeoChatMessage) model;
		// The placeholder drawable is fetched once per item from the application context and
		// passed to loadImage on every bind.
		placeholderDrawable = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.map_default);
		hasSpecificAddress = checkSpecificAddress();
	}

	private GeoChatMessage geoMessage;
	private Drawable placeholderDrawable;
	
	private boolean hasSpecificAddress;
	
	/**
	 * The flag is recomputed here so that the layout choice and binding follow the new message. A
	 * changed flag also changes what getContentLayoutId returns.
	 */
	@Override
	public void setMessage(ChatMessageModel message) {
		super.setMessage(message);
		geoMessage = (GeoChatMessage) message;
		hasSpecificAddress = checkSpecificAddress();
	}
	
	@Override
	public void createMenu(ActionSheet menu) {
		menu.setTitle(R.string.send_location_title);
		if (canReply()) {
			menu.addItem(1, R.string.baba_common_reply);
		}
		menu.addItem(5, R.string.chat_forward);
		if (canRecall()) {
			menu.addItem(3, R.string.baba_common_recall);
		}
		menu.addItem(2, R.string.Delete);
		menu.addItem(12, R.string.baba_menu_moreoption);
	}
	
	@Override
	public void bindView(ViewCache holder, int groupRank, View cView, ViewGroup parent) {
		
		// location_first and location_second are registered only when the flag was true in
		// createView, so they are read only under the same flag.
		if (hasSpecificAddress) {
			TextView location1 = (TextView) holder.getView2(R.id.location_first);
			TextView location2 = (TextView) holder.getView2(R.id.location_second);
			location1.setText(geoMessage.getLocation());
			// An empty or null description hides the second line, and a present one shows it
			// again, which matters when a row is reused.
			if (TextUtils.isEmpty(geoMessage.getDescription())) {
				location2.setVisibility(View.GONE);
			} else {
				location2.setVisibility(View.VISIBLE);
				location2.setText(geoMessage.getDescription());
			}
		}
		
		((BubbleImageView)holder.getView2(R.id.chatPicContent)).loadImage(geoMessage.getImgUrl(),placeholderDrawable);
		super.bindView(holder, groupRank, cView, parent);
	}
	
	@Override
	public View createView(Context context, ViewCache holder, int groupRank,
			ViewGroup parent) {
		View cView = super.createView(context, holder, groupRank, parent);

		View content = cView.findViewById(R.id.msgContent);
		content.setTag(this);
		content.setOnClickListener(host.getOpenClickListener());
		content.setOnLongClickListener(host.getLongClickListener());

		
		holder.putView(R.id.chatPicContent, (ImageView) cView.findViewById(R.id.chatPicContent));
	
		if (hasSpecificAddress) {
			holder.setViewFor(cView, R.id.location_first);
			holder.setViewFor(cView, R.id.location_second);
		}
		
		return cView;
	}
	
	/**
	 * Direction, address flag and sub-merged state pick one of eight layouts. For example, a
	 * received message with no specific address in a sub-merged group gives chat_location_grecv.
	 */
	@Override
	public int getContentLayoutId() {
		if (fromOthers) {
			if (hasSpecificAddress) {
				return isSubMergedUi() ? R.layout.chat_location_grecv_msg : R.layout.chat_location_recv_msg;
			} else {
				return isSubMergedUi() ? R.layout.chat_location_grecv : R.layout.chat_location_recv;
			}
		} else {
			if (hasSpecificAddress) {
				return isSubMergedUi() ? R.layout.chat_location_gsend_msg : R.layout.chat_location_send_msg;
			} else {
				return isSubMergedUi() ? R.layout.chat_location_gsend : R.layout.chat_location_send;
			}
		}
		
	}
	

	@Override
	public void onContentClick(Context context) {
		Intent it = new Intent();
		UserLocation loc = new UserLocation();
		loc.latitude = geoMessage.getLat();
		loc.longitude = geoMessage.getLngt();
		loc.description = geoMessage.getAddrName();
		// When AppUtils reports no map support, MapIntentHelper gets only the coordinates and
		// address name. Otherwise MapActivity also receives the whole message.
		if(!AppUtils.isMapSupported()) {
			MapIntentHelper.openMap(context, loc);
		} else {
			it.putExtra("intent_location", loc);
			it.putExtra("intent_location_msg", geoMessage);
			it.setClass(context, MapActivity.class);
			context.startActivity(it);
		}
	}
	
	/**
	 * A null geoMessage counts as having no specific address.
	 */
	private boolean checkSpecificAddress() {
		 if (geoMessage != null) {
			 if (geoMessage.isSpecificAddress()) {
				 return true;
			 } 
		 }
		 
		return false;
	}

	@Override
	protected boolean usesPicIcons() {
		return !hasSpecificAddress;
	}

}

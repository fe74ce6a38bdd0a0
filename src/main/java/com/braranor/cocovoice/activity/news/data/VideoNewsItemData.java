/*
 * Renders a video news list row by reusing the normal news row's view creation and drawing, then
 * adding a video length label. creatItemView registers the label in the holder, and drawItemView
 * later fetches it by the same id. drawItemView fills it from the model's video_len seconds via
 * formatDuration.
 */
package com.braranor.cocovoice.activity.news.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class VideoNewsItemData extends NormalNewsItemData {

	public VideoNewsItemData(SomaNewsItemModel item) {
		super(item);
	}

	@Override
	public int getItemLayout() {
		return R.layout.item_somanews_video;
	}
	
	@Override
	public View creatItemView(Context context, ListItemViewHolder holder,
			int position, ViewGroup parent) {
		View view = super.creatItemView(context, holder, position, parent);
		// drawItemView looks the label up by this id, so the registration must happen when the
		// view is created, before any draw of the row.
		holder.set(view, R.id.video_len);
		return view;
	}
	
	@Override
	public void drawItemView(ListItemViewHolder holder, int position,
			View convertView, ViewGroup parent) {
		super.drawItemView(holder, position, convertView, parent);
		TextView view = (TextView) holder.get(R.id.video_len);
		if(null != view) {
			view.setText(formatDuration(item.video_len));
		}
	}
	
	// Formats a duration in seconds as [HH:]MM:SS; empty for non-positive values.
	private String formatDuration(int duration) {
		// For 3725 seconds this gives sec 5, min 2 and hour 1, so the result is "01:02:05". For 65
		// seconds the hour is 0 and is left out, so the result is "01:05".
		if (duration <= 0) {
			return "";
		} else {
			Integer sec = duration % 60;
			Integer min = duration / 60 % 60;
		    Integer hour = duration / 3600 %24;
		     
		    StringBuilder stringBuilder = new StringBuilder("");
		    // The hour field appears only when it is nonzero, so a result has two or three fields.
		    // Minutes and seconds are always padded to two digits.
		    if(hour != 0) {
		    	if(hour < 10){
		    		stringBuilder.append("0" + hour + ":");
		    	} else {
		    		stringBuilder.append(hour + ":");
		    	}
		    }
		    
		    if(min != 0) {
		    	if(min < 10) {
		    		stringBuilder.append("0" + min + ":");
		    	} else {
		    		stringBuilder.append(min + ":");
		    	}
		    } else {
		    	stringBuilder.append("00:");
		    }
		    
		    if(sec != 0) {
		    	if(sec < 10) {
		    		stringBuilder.append("0" + sec);
		    	} else {
		    		stringBuilder.append(sec);
		    	}
		    } else {
		    	stringBuilder.append("00");
		    }
		    return stringBuilder.toString();
		}
	}
}

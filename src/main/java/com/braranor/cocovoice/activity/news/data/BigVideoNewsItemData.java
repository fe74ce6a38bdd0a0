/*
 * A big news row that adds a video-length label to the layout and binding it inherits, formatting
 * the item's length in seconds as a clock string.
 */
package com.braranor.cocovoice.activity.news.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class BigVideoNewsItemData extends ToutiaoNewsItemData
{
	
	public BigVideoNewsItemData(SomaNewsItemModel item)
    {
        super(item);
    }

    public int getItemLayout()
    {
        return R.layout.item_somanews_video_big;
    }
	
    /**
     * Registers the video_len view after the parent registers image and title, so drawItemView can
     * fetch it from the holder.
     */
    public View creatItemView(Context context, ListItemViewHolder holderParent, int position, ViewGroup parent)
    {
        View view = super.creatItemView(context, holderParent, position, parent);
        holderParent.set(view, R.id.video_len);
        return view;
    }
    
    public void drawItemView(ListItemViewHolder holderParent, int position, View convertView, ViewGroup parent)
    {
    	super.drawItemView(holderParent, position, convertView, parent);
    	TextView video_len = (TextView)holderParent.get(R.id.video_len);
        if (video_len != null) {
        	video_len.setText(formatDuration(item.video_len));
        }
    }
	
    /**
     * Builds hh:mm:ss or mm:ss: hours appear only when nonzero, minutes and seconds always, each
     * padded to two digits; zero or negative input gives an empty string.
     */
    private String formatDuration(int seconds) {
		
    	String ret = "";
    	if (seconds <= 0) {
    		return ret;
    	}
    	else {
    		// Example: 3725 gives h=1, m=2, s=5, so "01:02:05"; 65 gives "01:05". Hours wrap at
    		// 24, so 90000 seconds gives "01:00:00".
    		Integer s = seconds % 60;
            Integer m = (seconds / 60) % 60;
            Integer h = (seconds / (60 * 60)) % 24;

            StringBuilder sb = new StringBuilder("");
            if (h != 0) {
                if (h < 10) {
                    sb.append("0" + h + ":");
                } else {
                    sb.append(h + ":");
                }
            }

            if (m != 0) {
                if (m < 10) {
                    sb.append("0" + m + ":");
                } else {
                    sb.append(m + ":");
                }
            }
            else {
            	sb.append("00:");
            }

            if (s != 0) {
                if (s < 10) {
                    sb.append("0" + s);
                } else {
                    sb.append(s);
                }
            }
            else {
            	sb.append("00");
            }

            return sb.toString();
    	}
	}
}

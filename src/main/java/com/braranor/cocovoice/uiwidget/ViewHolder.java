/*
 * Holds one item's views, the media path and position it shows, and a selection flag that starts
 * true; BitmapLoader hands it back through BitmapCallback.
 */
package com.braranor.cocovoice.uiwidget;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public ImageView imageView;
    public TextView sizeView;
    public TextView nameView;
    public TextView durationView;
    public ImageView thumbView;
    public ImageView playIcon;
    public boolean selected = true;
	public String path;
	public int position;
}

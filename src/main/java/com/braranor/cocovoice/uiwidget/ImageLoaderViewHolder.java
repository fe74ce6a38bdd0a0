/*
 * Public, mutable fields for one image list cell's views and state; ImageLoader passes it
 * unchanged to ImageLoaderListener.
 */
package com.braranor.cocovoice.uiwidget;

import android.widget.ImageView;
import android.widget.TextView;

public class ImageLoaderViewHolder {

	/** 图像 */
	public ImageView imageView;

	public TextView desc;

	/** 名称 */
	public TextView mNameView;

	/** 选中标识 */
	public ImageView select_on;

	/** 数量 */
	public TextView mFolderPicCountView;

	public String pathString;

	public ImageView gifTag;

	public boolean isOKImage = true;

	public int position;

}

/*
 * Inflates the banner layout once, then refills its avatar, name, message, time and small icon
 * from a BannerModel each time BannerManager shows a message. BannerManager adds the root from
 * getView to its window.
 */
package com.braranor.cocovoice.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class NewMsgBanner {
	private View rootView;
	private RoundedImageView avatarView;
	private TextView nameView;
	private TextView messageView;
	private TextView timeView;
	private View smallIconView;
	private Context context;
	
	public NewMsgBanner(Context context){
		this.context = context;
		initViews();
	}
	
	/**
	 * Inflated without a parent, so the view's size and position come from the window layout
	 * parameters BannerManager supplies.
	 */
	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.newmsg_banner,
				null);
		avatarView = (RoundedImageView) rootView.findViewById(R.id.useravatar_iv);
		nameView = (TextView) rootView.findViewById(R.id.username_tv);
		messageView = (TextView) rootView.findViewById(R.id.msginfo_tv);
		timeView = (TextView) rootView.findViewById(R.id.time_tv);
		smallIconView = rootView.findViewById(R.id.small_icon);
	}
	
	public View getView() {
		return rootView;
	}

	/**
	 * Name and message go through EmojiFactory, and the time is formatted by SessionHelper. The
	 * small icon is hidden first and shown again only when the bitmap callback fires, so a
	 * fallback drawable appears without it.
	 */
	public void resetView(BannerModel model) {
		EmojiFactory.setText(nameView, model.name);
		EmojiFactory.setText(messageView, model.message);
		SessionHelper.setDateString(timeView, model.time);
		smallIconView.setVisibility(View.GONE);
		Drawable drawable = model.getDrawable();
		// The model's fallback drawable fills both drawable arguments. For the news marker, the
		// image key is an empty string.
		avatarView.loadCustLayoutImage(model.getIcon(), null, new ImageViewEx.BitmapCallback() {
			
			@Override
			public void onBitmapLoaded(Bitmap bitmap) {
				avatarView.setImageBitmap(bitmap);
				smallIconView.setVisibility(View.VISIBLE);
			}
		}, drawable, drawable);
	}
}

/*
 * Row of type 5 that shows the current music text and a play-state icon. createView caches the
 * image and text views, and bindView fills them from the stored text and MusicController's paused
 * state. onAttach hands its context to MusicController.openChatActivity.
 */
package com.braranor.cocovoice.activity.session.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.audio.MusicController;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;

public class MusicPlayingItem extends SessionItemBase {
	
	private String text;
	private Drawable drawable;
	
	public MusicPlayingItem(String text) {
		super(5);
		this.text = text;
	}
	
	@Override
	public View createView(Context context, ViewCache viewCache, int position,
			ViewGroup parent) {
		View view = super.createView(context, viewCache, position, parent);
		
		viewCache.setViewFor(view, R.id.music_playing_img);
		viewCache.setViewFor(view, R.id.music_playing_text);
		return view;
	}

	@Override
	public void bindView(ViewCache viewCache, int position, View convertView,
			ViewGroup parent) {
		TextView tv = (TextView)viewCache.getView2(R.id.music_playing_text);
		// The stored text fills the single format argument of baba_chats_playing.
		tv.setText(AppUtils.formatString(R.string.baba_chats_playing, new Object[]{text}));
		
		ImageView iv = (ImageView)viewCache.getView2(R.id.music_playing_img);
		// When paused, the plain drawable resource is set instead of the rotating wrapper, so the
		// icon stands still.
		if (MusicController.getInstance().isPaused()) {
			iv.setImageResource(R.drawable.ic_music_playing);
		} else {
			// Rotating icon while music is playing
			if (drawable == null) {
				Drawable rawDrawable = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.ic_music_playing);
				drawable = new AutoRotateDrawable(rawDrawable, 5000);
			}
			iv.setImageDrawable(drawable);
		}
	}

	@Override
	public void onAttach(Context context) {
		MusicController.getInstance().openChatActivity(context);
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_session_music;
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}

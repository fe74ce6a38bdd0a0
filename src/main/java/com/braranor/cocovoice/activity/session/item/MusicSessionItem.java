/*
 * A session-list row shown while music plays, displaying "playing" text with the track title and a
 * music icon. The icon stays static while MediaController reports audio paused, and otherwise
 * rotates. Tapping the row hands off to MediaController's playing view, and the row has no
 * SessionModel.
 */
package com.braranor.cocovoice.activity.session.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.audio.MediaController;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;

public class MusicSessionItem extends RecentBaseItemData {

    private String musicText;
    private Drawable rotatingDrawable;

    public MusicSessionItem(String title) {
        super(5);
        musicText = title;
    }

    @Override
    public SessionModel getSessionModel() {
        return null;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_session_music;
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int index, ViewGroup parent) {
        // Registers the icon and text views in the holder so drawItemView can look them up by id
        // on every redraw.
        View convertView = super.creatItemView(context, holder, index, parent);
        holder.set(convertView, R.id.music_playing_img);
        holder.set(convertView, R.id.music_playing_text);
        return convertView;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int index, View convertView, ViewGroup parent) {
        TextView musicTextView = (TextView) holder.get(R.id.music_playing_text);
        musicTextView.setText(HelperFunc.getString(R.string.baba_chats_playing, musicText));
        ImageView musicImgView = (ImageView) holder.get(R.id.music_playing_img);
        // The paused state is read on each draw, so a redraw after pause or resume switches
        // between the static and rotating icon.
        if (MediaController.getInstance().isAudioPaused()) {
            musicImgView.setImageResource(R.drawable.ic_music_playing);
        } else {
			// The rotating drawable is built lazily once per item and reused on later redraws
			// instead of being rebuilt with a fresh animation each bind.
			if (rotatingDrawable == null) {
				Drawable around = BabaApplication.getAppContext().getResources()
						.getDrawable(R.drawable.ic_music_playing);
				// AutoRotateDrawable takes its interval in milliseconds, so the icon turns once
				// every 5000 ms.
				rotatingDrawable = new AutoRotateDrawable(around, 5000);
			}
			musicImgView.setImageDrawable(rotatingDrawable);
        }
    }

    @Override
    public void onItemClick(Context context) {
        MediaController.getInstance().goMusicPlayingView(context);
    }

}

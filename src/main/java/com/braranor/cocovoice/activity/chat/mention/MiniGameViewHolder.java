package com.braranor.cocovoice.activity.chat.mention;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.image.AnimatedImageView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One mini-game row of the mention panel (layout chat_mention_game_item): an animated logo for
 * games whose logo is an mp4, a still logo for the others, the game's name and description.
 */
public class MiniGameViewHolder extends RecyclerView.ViewHolder {

    public AnimatedImageView gameVideoView;
    public SimpleDraweeView gameIconView;
    public TextView nameText;
    public TextView descText;

    public MiniGameViewHolder(View view) {
        super(view);
        gameVideoView = (AnimatedImageView) view.findViewById(R.id.game_video);
        gameIconView = (SimpleDraweeView) view.findViewById(R.id.game_thumb);
        nameText = (TextView) view.findViewById(R.id.game_name);
        descText = (TextView) view.findViewById(R.id.game_desc);
    }
}

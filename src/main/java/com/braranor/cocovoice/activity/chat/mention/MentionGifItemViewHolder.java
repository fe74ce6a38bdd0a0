/*
 * Looks up once, by id, the animated image view and the progress spinner of one GIF cell, for
 * MentionGifAdapter to size and update on each bind.
 */
package com.braranor.cocovoice.activity.chat.mention;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.cpv.CircularProgressView;
import com.braranor.cocovoice.uiwidget.image.AnimatedImageView;

public class MentionGifItemViewHolder extends RecyclerView.ViewHolder {

    public AnimatedImageView gifView;
    public CircularProgressView circularProgressView;

    public MentionGifItemViewHolder(View view) {
        super(view);
        gifView = (AnimatedImageView) view.findViewById(R.id.gif);
        circularProgressView = (CircularProgressView) view.findViewById(R.id.circle_progress);
    }
}

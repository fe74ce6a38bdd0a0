/*
 * Looks up a row's image, text and badge views by id once, when the holder is built, so binding
 * can fill them directly through these package-private fields.
 */
package com.braranor.cocovoice.activity.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;

public class GameCenterItemViewHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView image;
    TextView text;
    TextView badge;

    public GameCenterItemViewHolder(View itemView) {
        super(itemView);
        image = (SimpleDraweeView) itemView.findViewById(R.id.item_gc_image);
        text = (TextView) itemView.findViewById(R.id.item_gc_text);
        badge = (TextView) itemView.findViewById(R.id.item_gc_badge);
    }
}

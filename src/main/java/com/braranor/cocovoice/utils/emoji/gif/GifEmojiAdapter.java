/*
 * Shows a GIF list just as GifAdapter does and reuses GifAdapter.GifViewHolder for its cells and
 * bind. Cell size, spinner and loading therefore behave the same; only the callback interface
 * differs. setGifs does not notify the RecyclerView, so the caller must.
 */
package com.braranor.cocovoice.utils.emoji.gif;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.cocovoice.dao.model.GifModel;

import java.util.List;

/**
 * The saved GIFs of the emoji panel (EmojiPanel), one playing GIF a cell; taps and long presses go
 * to the callback.
 */
public class GifEmojiAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

    public interface GifActionCallback {
        void onGifClick(int position, GifModel gifModel);

        void onGifLongClick(int position, GifModel gifModel);
    }

    private List<GifModel> gifs;
    private GifActionCallback callback;

    public void setCallback(GifActionCallback callback) {
        this.callback = callback;
    }

    public List<GifModel> getGifs() {
        return gifs;
    }

    public void setGifs(List<GifModel> gifs) {
        this.gifs = gifs;
    }

    @Override
    public GifAdapter.GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return GifAdapter.GifViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(GifAdapter.GifViewHolder holder, final int position) {
        // position and gif are captured at bind time for both listeners.
        final GifModel gif = gifs.get(position);
        holder.bind(gif);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read at tap time; with none set, the tap is ignored.
                if (callback != null) {
                    callback.onGifClick(position, gif);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onGifLongClick(position, gif);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifs == null ? 0 : gifs.size();
    }
}

/*
 * Shows stickers in a RecyclerView, each with a delete button that is visible only while the
 * sticker is in delete mode. Stickers with a file name are loaded through Glide, and the others
 * come from a bundled image resource. Clicks, delete taps and long clicks go to a single static
 * listener that every instance shares, together with the sticker and its layout position.
 */
package com.nordeno.android.sdk.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.GlideApp;
import com.nordeno.android.sdk.models.PackIconImage;

import java.util.List;

public class StampsAdapter extends RecyclerView.Adapter<StampsAdapter.ViewHolder> {
    private List<PackIconImage> mStickers;
    private static OnItemClickListener listener;

    public StampsAdapter(List<PackIconImage> stickers) {
        mStickers = stickers;
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        StampsAdapter.listener = listener;
    }

    public void removeOnItemClickListener(OnItemClickListener listener) {
        if (listener == StampsAdapter.listener)
            StampsAdapter.listener = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.nordeno_view_sdk_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.sticker = mStickers.get(position);
        // Hidden first because holders are recycled, then shown again only for a file-backed
        // sticker in delete mode.
        holder.delete.setVisibility(View.GONE);


        String fileName = holder.sticker.getFilename();
        if (fileName != null) {
            // Animated stickers show their thumbnail, while the others load straight from the file
            // name; Glide caches both the source and the resized result on disk.
            String path = holder.sticker.isAnimated() ? holder.sticker.getThumbnail() : fileName;
            GlideApp.with(holder.image.getContext())
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image);

            if (holder.sticker.isDeleteMode()) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }
        } else {
            holder.delete.setVisibility(View.GONE);
            // Stickers without a file name never show the delete button and use their built-in
            // image resource instead.
            holder.image.setImageResource(holder.sticker.getImageResource());
        }
    }

    @Override
    public int getItemCount() {
        return mStickers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView image;
        private View delete;
        private PackIconImage sticker;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.nordeno_icon);
            delete = view.findViewById(R.id.nordeno_stamp_delete);

            delete.setVisibility(View.GONE);
            delete.setOnClickListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The delete button shares this handler, so the view ID tells the two apart. The
            // button is hidden only when a listener is present to receive the delete, so without a
            // listener it stays visible.
            if (v.getId() == R.id.nordeno_stamp_delete) {
                if (listener != null) {
                    delete.setVisibility(View.GONE);
                    listener.onItemDelete(itemView, sticker, getLayoutPosition());
                }
            } else {
                // A plain tap always hides the delete button, even when no listener is set.
                delete.setVisibility(View.GONE);
                if (listener != null)
                    listener.onItemClick(itemView, sticker, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onItemLongClick(itemView, sticker, getLayoutPosition());
            // Returning true consumes the long press, even when no listener is set, so no ordinary
            // click follows it.
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, PackIconImage sticker, int position);
        void onItemDelete(View view, PackIconImage sticker, int position);
        void onItemLongClick(View view, PackIconImage sticker, int position);
    }
}

/*
 * Shows sticker thumbnails in a RecyclerView grid. The constructor works out one square cell size
 * from screen width, and every view holder created afterwards uses it for its image. Binding loads
 * each sticker through Glide, using the thumbnail for animated stickers. Clicks go to a single
 * listener held statically, so every adapter instance shares the listener and the cell size.
 */
package com.nordeno.android.sdk.adapters;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.GlideApp;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.helpers.Utilities;
import com.nordeno.android.sdk.models.PackIconImage;

import java.util.List;

/**
 * A sticker adapter class
 */
public class ComposerStickersAdapter extends RecyclerView.Adapter<ComposerStickersAdapter.ViewHolder> {
    private List<PackIconImage> mStickers;
    /**
     * Static, so the last adapter constructed sets the size for all instances. Holders read it
     * only when created, so existing holders keep their earlier size.
     */
    private static int size = 0;
    /**
     * Static and single: adding replaces any earlier listener for every instance.
     */
    private static OnItemClickListener listener;

    /**
     * Constructor
     *
     * @param stickers the list of {@link PackIconImage} to display as stickers
     * @param spans    the grid span count
     */
    public ComposerStickersAdapter(List<PackIconImage> stickers, int spans) {
        mStickers = stickers;
        Point p = ResourcesHelper.getScreenSize();
        // Screen width minus navigation bar height minus the gaps between columns, divided by
        // spans with integer truncation. Example: width 1080, bar 120, spacing 24 and 4 spans give
        // (1080 - 120 - 72) / 4 = 222. spans must be above 0, or the division throws.
        size = (p.x - Utilities.navigationBarHeight - (ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_xlarge_spacing) * (spans - 1))) / spans;
    }

    /**
     * @param l the item click listener
     */
    public void addOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    /**
     * @param l the listener to remove
     */
    public void removeOnItemClickListener(OnItemClickListener l) {
        // Clears only when the same listener is passed, so removing a stale one keeps a newer
        // registration.
        if (l == listener) {
            listener = null;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Not attached here; the RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.nordeno_view_sdk_sticker_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Kept on the holder so onClick reports the sticker bound at that moment.
        holder.sticker = mStickers.get(position);
        String url = holder.sticker.getFilename();
        // Animated stickers show their thumbnail; others load the filename.
        url = holder.sticker.isAnimated() ? holder.sticker.getThumbnail() : url;

        // Glide caches both the source and the resized image on disk, and dontAnimate skips the
        // fade when the image appears.
        GlideApp.with(holder.image.getContext()).load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return mStickers.size();
    }

    /**
     * An internal view holder class to display stickers
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PackIconImage sticker;
        private ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.nordeno_icon);
            // Width and height both use the computed size, giving square cells.
            image.getLayoutParams().height = size;
            image.getLayoutParams().width = size;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click with no registered listener is ignored; the position comes from the current
            // layout.
            if (listener != null) {
                listener.onItemClick(this.itemView, this.sticker, getLayoutPosition());
            }
        }
    }

    /**
     * A Listener sets on each sticker item to listen clicks
     */
    public interface OnItemClickListener {

        void onItemClick(View v, PackIconImage sticker, int position);
    }
}

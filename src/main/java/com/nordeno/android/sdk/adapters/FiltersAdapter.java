/*
 * Shows filter and border thumbnails in a RecyclerView, marking one selected item and reporting
 * taps with the tapped PackIconImage. Binding loads each thumbnail with Glide, draws overlapping
 * items through negative margins, and treats border icons differently from filters. Orientation is
 * read once at construction, and the click listener is static, so one listener serves all
 * instances.
 */
package com.nordeno.android.sdk.adapters;

import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.GlideApp;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.models.PackIconImage;

import java.util.List;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.ViewHolder> {
    private List<PackIconImage> mIcons;
    private static OnItemClickListener listener;
    /**
     * Read from resources once, when the class is first loaded, and used as the padding around
     * border thumbnails.
     */
    private static int padding = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_effects_padding);
    private int rotation;
    private int margin = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_xsmall_spacing);
    /**
     * -1 matches no position, so nothing is marked selected until setSelectedIndex is called.
     */
    private int selectedIndex = -1;
    private boolean isLandscape;

    public FiltersAdapter(List<PackIconImage> icons) {
        mIcons = icons;
        // Captured only here; the margin axis and border rotation follow this value for the
        // adapter's whole life.
        this.isLandscape = ResourcesHelper.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        FiltersAdapter.listener = listener;
    }

    public void removeOnItemClickListener(OnItemClickListener listener) {
        // Clears the listener only when the same object is passed in, so removing a listener that
        // was already replaced leaves the newer one alone.
        if (listener == FiltersAdapter.listener)
            FiltersAdapter.listener = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.nordeno_view_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.icon = mIcons.get(position);

        // Recycled holders may still carry a border item's padding, background or selection
        // marker, so all of them are reset before this item is applied.
        holder.image.setPadding(0, 0, 0, 0);
        holder.image.setBackgroundResource(0);

        holder.selectedFilter.setVisibility(View.GONE);
        holder.selectedBorder.setVisibility(View.GONE);
        // A selected border shows the border marker, while a selected filter shows the filter
        // marker; unselected items show neither.
        if (position == selectedIndex) {
            if(holder.icon.isBorder()) {
                holder.selectedBorder.setVisibility(View.VISIBLE);
            } else {
                holder.selectedFilter.setVisibility(View.VISIBLE);
            }
        }
        // Each item overlaps its neighbours by the xsmall spacing on both sides along the list
        // axis, top and bottom in landscape and left and right otherwise, except at the outer
        // ends. For example, with a margin of 4 pixels, a middle item gets -4 on both sides, the
        // first item gets 0 and -4, and the only item of a one-item list gets 0 on both sides.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.iconLayout.getLayoutParams();
        if (isLandscape) {
            params.topMargin = -margin;
            params.bottomMargin = -margin;
            if (position == 0)
                params.topMargin = 0;
            if (position == mIcons.size() - 1)
                params.bottomMargin = 0;
        } else {
            params.leftMargin = -margin;
            params.rightMargin = -margin;
            if (position == 0)
                params.leftMargin = 0;
            if (position == mIcons.size() - 1)
                params.rightMargin = 0;
        }

        GlideApp.with(holder.image.getContext())
                .load(holder.icon.getThumbnail())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);

        // Border thumbnails ignore the rotation set through setRotation: they stand at 0 degrees,
        // or 90 in landscape, and get a background with padding. Filters are turned by the
        // negative of that rotation, so a value of 90 draws them at -90 degrees.
        if (holder.icon.isBorder()) {
            holder.image.setRotation(0);
            if (isLandscape)
                holder.image.setRotation(90);

            holder.image.setBackgroundResource(R.drawable.nordeno_border_background);
            holder.image.setPadding(padding, padding, padding, padding);
        } else {
            holder.image.setRotation(-rotation);
        }
    }

    @Override
    public int getItemCount() {
        return mIcons.size();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View selectedFilter;
        private View selectedBorder;

        private ImageView image;
        private FrameLayout iconLayout;
        private PackIconImage icon;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.nordeno_icon);
            iconLayout = (FrameLayout) view.findViewById(R.id.nordeno_icon_layout);
            selectedBorder = view.findViewById(R.id.nordeno_border_selected);
            selectedFilter = view.findViewById(R.id.nordeno_filter_selected);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the icon bound to this holder rather than a position.
            if (listener != null)
                listener.onItemClick(itemView, icon);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, PackIconImage icon);
    }
}

/*
 * Shows style thumbnails in a RecyclerView at a fixed square size and marks the style whose file
 * name matches the selected name. Glide loads each thumbnail, and taps report the bound style and
 * its position through a static listener that all instances share. destroy clears that listener
 * together with the selection.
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
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.models.PackIconImage;

import java.util.List;

public class StylesAdapter extends RecyclerView.Adapter<StylesAdapter.ViewHolder> {
    private List<PackIconImage> styles;
    private String selectedIcon;
    private static OnItemClickListener listener;
    /**
     * Read from resources once, when the class is first loaded, and applied as both width and
     * height of every thumbnail.
     */
    private static int size = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_style_icon);


    public StylesAdapter(List<PackIconImage> styles) {
        this.styles = styles;
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        StylesAdapter.listener = listener;
    }

    public void removeOnItemClickListener(OnItemClickListener listener) {
        if (listener == StylesAdapter.listener)
            StylesAdapter.listener = null;
    }

    /**
     * Because the listener is static, this clears it for every StylesAdapter, not just this one.
     */
    public void destroy() {
        listener = null;
        selectedIcon = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.nordeno_view_style_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.style = styles.get(position);
        holder.selected.setVisibility(View.GONE);

        // The match ignores case, so "Bold.png" matches "bold.png". A null selection matches
        // nothing, because equalsIgnoreCase returns false for null, so no marker is shown.
        if (holder.style.getFilename().equalsIgnoreCase(selectedIcon)) {
            holder.selected.setVisibility(View.VISIBLE);
        }

        GlideApp.with(holder.image.getContext())
                .load(holder.style.getThumbnail())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    /**
     * Only stores the name; rows show the new marker only after the adapter is refreshed.
     */
    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View selected;
        private ImageView image;
        private PackIconImage style;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.nordeno_icon);
            // Sized once when the holder is created, so recycled holders keep this size for every
            // style bound to them.
            image.getLayoutParams().height = size;
            image.getLayoutParams().width = size;
            view.setOnClickListener(this);
            selected = view.findViewById(R.id.nordeno_icon_selected);
            selected.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The style passed is whichever one was bound most recently to this holder.
            if (listener != null)
                listener.onItemClick(itemView, style, getLayoutPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, PackIconImage style, int position);
    }
}

/*
 * Shows the filter mode labels as text in a RecyclerView, marks the selected one by opacity and
 * reports taps by position through a static listener shared by all instances. In landscape, which
 * is read once at construction, each label is sized to the filter text dimension and turned 270
 * degrees so that it reads along the list.
 */
package com.nordeno.android.sdk.adapters;

import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.ResourcesHelper;

import java.util.List;

public class FiltersModesAdapter extends RecyclerView.Adapter<FiltersModesAdapter.ViewHolder> {
    private List<Integer> mLabels;
    private static OnItemClickListener listener;
    private int selectedIndex;
    private boolean isLandscape;

    public FiltersModesAdapter(List<Integer> labels) {
        this.mLabels = labels;
        // Read only once, so a later change of orientation does not affect this adapter.
        this.isLandscape = ResourcesHelper.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        FiltersModesAdapter.listener = listener;
    }

    public void removeOnItemClickListener(OnItemClickListener listener) {
        // Leaves a newer listener in place when a stale one is passed.
        if (listener == FiltersModesAdapter.listener)
            FiltersModesAdapter.listener = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.nordeno_view_filter_mode_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each label is an int, so setText(int) resolves it as a string resource ID.
        holder.text.setText(mLabels.get(position));
        if (isLandscape) {
            // The pivot is half the text size dimension in integer pixels, for example 15 for a
            // size of 30, so the 270 degree turn below happens around that point instead of the
            // view's default centre.
            holder.text.setPivotX(ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_filters_text_size) / 2);
            holder.text.setPivotY(ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_filters_text_size) / 2);

            holder.text.setGravity(Gravity.CENTER);
            // The height is forced to the same dimension and the padding is removed, so the
            // rotated label fits a square of that size.
            holder.text.getLayoutParams().height = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_filters_text_size);
            holder.text.setPadding(0, 0, 0, 0);
            holder.text.getLayoutParams().height = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_filters_text_size);
            holder.text.setRotation(270);
        }

        // Starts at 0, so the first label is drawn as selected until setSelectedIndex is called.
        if (selectedIndex == position) {
            holder.text.setAlpha(1);
        } else {
            holder.text.setAlpha(0.5f);
        }
    }

    @Override
    public int getItemCount() {
        return mLabels.size();
    }

    public int getItem(int position) {
        return mLabels.get(position);
    }

    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index; the caller must refresh the adapter for the opacity to change.
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView text;

        ViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.nordeno_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The reported position is the layout position at the moment of the tap.
            if (listener != null)
                listener.onItemClick(itemView, getLayoutPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

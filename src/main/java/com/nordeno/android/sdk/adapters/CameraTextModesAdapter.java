/*
 * Shows a row of camera modes as text labels in a RecyclerView and marks one as selected by
 * opacity. The list holds string resource IDs, the selected index is held here, and taps are
 * reported through a listener held in a static field.
 */
package com.nordeno.android.sdk.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordeno.android.sdk.R;

import java.util.List;

public class CameraTextModesAdapter extends RecyclerView.Adapter<CameraTextModesAdapter.ViewHolder> {
    private List<Integer> modes;
    /**
     * Static, so it is shared by every instance: setting a listener on one adapter replaces it for
     * all, and each ViewHolder reads it at click time.
     */
    private static OnItemClickListener listener;
    private int selectedIndex;

    public CameraTextModesAdapter(List<Integer> modes) {
        this.modes = modes;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        CameraTextModesAdapter.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.nordeno_view_camera_mode_text, parent, false));
    }

    @Override
    public void onBindViewHolder(CameraTextModesAdapter.ViewHolder holder, int position) {
        // The Integer unboxes to int, so TextView.setText(int) treats it as a string resource ID
        // rather than as a number to print.
        holder.text.setText(modes.get(position));
        // Starts at 0, so the first mode is drawn as selected until setSelectedIndex is called;
        // the selected row is fully opaque and every other row is at half opacity.
        if (selectedIndex == position) {
            holder.text.setAlpha(1);
        } else {
            holder.text.setAlpha(0.5f);
        }
    }

    /**
     * Only stores the index; rows are not redrawn until the caller notifies the adapter.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }

    public int getItem(int position) {
        return modes.get(position);
    }

    /**
     * Returns the list held by the adapter, not a copy.
     */
    public List<Integer> getItems() {
        return modes;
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
            // Reports the position as currently laid out, which can differ from the adapter
            // position while changes are being animated.
            if (listener != null)
                listener.onItemClick(itemView, getLayoutPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

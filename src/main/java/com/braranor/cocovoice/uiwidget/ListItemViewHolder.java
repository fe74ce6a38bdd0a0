/*
 * Per-row store of child views keyed by view id, together with the row's layout type and its bound
 * item data, all kept until the row is reused.
 */
package com.braranor.cocovoice.uiwidget;

import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import com.braranor.cocovoice.activity.itemdata.BaseListItemData;

public class ListItemViewHolder {

    private SparseArrayCompat<View> views;

    private int layoutType;

    private BaseListItemData itemData;

    public ListItemViewHolder() {
        views = new SparseArrayCompat<View>();
        // layoutType is 0 until setLayoutType is called.
        layoutType = 0;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getLayoutType() {
        return this.layoutType;
    }

    /**
     * Looks up id inside viewHolder once and stores the result, which is null if no child has that
     * id.
     */
    public void set(View viewHolder, int id) {
        views.put(id, viewHolder.findViewById(id));
    }

    public void set(int id, View view) {
        views.put(id, view);
    }

    /** The cached view, as the type the caller assigns it to. */
    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        // The cast is unchecked; assigning the view to the wrong type throws ClassCastException at
        // the caller.
        return (T) views.get(id);
    }

    public void setItemData(BaseListItemData itemData) {
        this.itemData = itemData;
    }

    public BaseListItemData getItemData() {
        return this.itemData;
    }

    /**
     * Drops only the cached views; layoutType and itemData are kept.
     */
    public void clear() {
        views.clear();
    }
}

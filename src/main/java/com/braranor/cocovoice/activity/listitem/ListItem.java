/*
 * Declares what a list row must supply: its layout and bound view, selectability and visibility
 * checks, identity keys and name, query matching, selection, and attach and recycle hooks.
 */
package com.braranor.cocovoice.activity.listitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.cocovoice.dao.model.sns.SnsModel;

public interface ListItem {
    int getLayoutId();

    View getView(Context context, int position, View view, ViewGroup parent);

    void onRecycle();

    boolean isSelectable();

    boolean canShow(Context context);

    String getKey();

    void onAttach(Context context);

    SnsModel getSnsModel();

    boolean matchesQuery(String query);

    String getId();

    String getName();

    void setItemSelected(boolean selected);
}

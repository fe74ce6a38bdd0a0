/*
 * Builds a row from the call_log_empty layout. Its one wired view, tell_friends, opens
 * ShareHelper's tell-friend dialog with an empty string and "calls".
 */
package com.braranor.cocovoice.activity.calls.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.ShareHelper;

public class CallLogEmptyItem extends BaseListItemData {
    public CallLogEmptyItem() {
    }

    public int getItemLayout() {
        return R.layout.call_log_empty;
    }

    /**
     * The listener is attached once, when the view is created. set must come before get, because
     * get reads back the view that set stored.
     */
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View view = super.creatItemView(context, holder, position, parent);
        holder.set(view, R.id.tell_friends);
        holder.get(R.id.tell_friends).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareHelper.popTellFriendDialog(view.getContext(), "", "calls");
            }
        });
        return view;
    }
}

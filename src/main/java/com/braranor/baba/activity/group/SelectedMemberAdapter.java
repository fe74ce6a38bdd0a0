/*
 * Shows one avatar per selected user id held in the given set, resolving each position with
 * ContactSelectFragment.getSelectedIdAt. The set is kept by reference, so the count and items
 * follow changes to it. Rows are recycled through ViewHolder, and spacer views on both sides of
 * each avatar are hidden at the list's ends.
 */
package com.braranor.baba.activity.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;

import java.util.Set;

public class SelectedMemberAdapter extends BaseAdapter {
    /**
     * Null means empty: count 0 and null items.
     */
    private Set<Long> contacts;

    public SelectedMemberAdapter(Set<Long> contacts) {
        this.contacts = contacts;
    }

    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    public Object getItem(int position) {
        return contacts == null ? null : ContactSelectFragment.getSelectedIdAt(contacts, position);
    }

    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SelectedMemberAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SelectedMemberAdapter.ViewHolder();
            // Inflated with the application context and no parent.
            convertView = LayoutInflater.from(ApplicationHelper.getContext()).inflate(R.layout.list_item_selectedgroupmember, null);
            viewHolder.avatar = (ContactAvatarWidget) convertView.findViewById(R.id.avatar);
            viewHolder.leftEmptyView = convertView.findViewById(R.id.avatar_left_empty);
            viewHolder.rightEmptyView = convertView.findViewById(R.id.avatar_right_empty);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectedMemberAdapter.ViewHolder) convertView.getTag();
        }

        // Both spacers are reset first because a recycled row may have one hidden. With 3 items,
        // position 0 hides the left spacer, 2 hides the right, 1 keeps both; with 1 item only the
        // left is hidden, since the checks are exclusive.
        viewHolder.leftEmptyView.setVisibility(View.VISIBLE);
        viewHolder.rightEmptyView.setVisibility(View.VISIBLE);

        if (position == 0) {
            viewHolder.leftEmptyView.setVisibility(View.GONE);
        } else if (position == getCount() - 1) {
            viewHolder.rightEmptyView.setVisibility(View.GONE);
        }

        viewHolder.avatar.setUserOrGroup(UserDataManager.getUser(ContactSelectFragment.getSelectedIdAt(contacts, position)), null);

        return convertView;
    }

    class ViewHolder {
        private ContactAvatarWidget avatar;
        private View leftEmptyView;
        private View rightEmptyView;
    }
}

/*
 * Feeds the horizontal strip of selected members, one avatar per id in the set it is given, in
 * that set's iteration order. It keeps the set itself rather than a copy, so each
 * notifyDataSetChanged shows the fragment's current selection.
 */
package com.braranor.baba.activity.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;

import java.util.Set;

public class SelectedGroupMemberAdapter extends BaseAdapter {

    private Set<Long> selectedIds;
    public SelectedGroupMemberAdapter(Set<Long> selectIds) {
        selectedIds = selectIds;
    }

    @Override
    public int getCount() {
        return selectedIds==null? 0 : selectedIds.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedIds==null? null : SelectGroupMembersFragment.getTarget(selectedIds, position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids don't stay with a user when the selection
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ApplicationHelper.getContext()).inflate(R.layout.list_item_selectedgroupmember, null);
            holder.avatar = (ContactAvatarWidget) convertView.findViewById(R.id.avatar);
            holder.avatarLeftEmpty = convertView.findViewById(R.id.avatar_left_empty);
            holder.avatarRightEmpty = convertView.findViewById(R.id.avatar_right_empty);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both spacers are reset on each bind because rows are recycled; the first avatar drops
        // its left spacer and the last its right, and with a single avatar only the left one is
        // hidden.
        holder.avatarLeftEmpty.setVisibility(View.VISIBLE);
        holder.avatarRightEmpty.setVisibility(View.VISIBLE);
        if (position == 0) {
            holder.avatarLeftEmpty.setVisibility(View.GONE);
        } else if (position == getCount() - 1) {
            holder.avatarRightEmpty.setVisibility(View.GONE);
        }

        // Looks up the id by walking the set to this position, so each bind costs time linear in
        // the selection size.
        UserModel tempUser = UserHelper.getUserModel(SelectGroupMembersFragment.getTarget(selectedIds, position).longValue());
        holder.avatar.setUserOrGroup(tempUser, null);
        return convertView;
    }

    class ViewHolder {
        private ContactAvatarWidget avatar;
        private View avatarLeftEmpty;
        private View avatarRightEmpty;
    }

}

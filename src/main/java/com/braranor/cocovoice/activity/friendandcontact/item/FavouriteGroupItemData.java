/*
 * List row for a favourite group, showing name, avatar, member count and a favourite icon in the
 * index slot. The constructor copies name, member count and avatar from the locally stored
 * GroupModel into the given GroupInfo. Because the GroupInfo is changed in place, the caller's
 * object sees these values too. If no local model exists, the constructor only fires a group info
 * request and keeps the GroupInfo as passed. Sorting, indexing and filtering all use that
 * GroupInfo name, and a tap hands the group id to ItemClick.onClikc.
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class FavouriteGroupItemData extends ContatcsItemDataBase {
    private ItemClick clickListener;
    private boolean selected = false;
    private GroupInfo groupInfo;
    GroupModel groupModel;

    public FavouriteGroupItemData(GroupInfo groupInfo, ItemClick clickListener) {
        this.clickListener = clickListener;
        groupModel = GroupHelper.getGroupModel(groupInfo.getGid());

        if (groupModel != null) {
            groupInfo.setName(groupModel.getDisplayName());
            groupInfo.setMemberCount(groupModel.getMemberCount());
            groupInfo.setAvatar(groupModel.getGroupAvatar());
        } else {
            // With no local model, the row keeps the caller's name and count, and groupModel stays
            // null. The request is fired but its result is not read here.
            GroupHelper.getGroupInfoRequest(groupInfo.getGid());
        }

        this.groupInfo = groupInfo;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_contact2;
    }

    @Override
    public String getIndex() {
        // A null result from getAlpha becomes an empty index.
        String index = HelperFunc.getAlpha(groupInfo.getName());
        return index != null ? index : "";
    }

    @Override
    public String getSortKey() {
        // The raw name is the sort key, so order follows it as-is, and a null name gives a null
        // key.
        return groupInfo.getName();
    }

    @Override
    public String getIndexDisplay() {
        // Returns "#" for a null or blank name, otherwise the first non-space character, so "
        // Team" gives "T".
        String name = groupInfo.getName();
        if (name == null) {
            return "#";
        }
        String trim = name.trim();
        if (trim.length() == 0) {
            return "#";
        }
        return trim.charAt(0) + "";
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, final int position, View convertView, ViewGroup parent) {
        final TextView nameView = (TextView) holder.get(R.id.contact_name);
        EmojiFactory.setText(nameView, groupInfo.getName());

        View footLine = (holder.get(R.id.contact_bottom_divider));
        if (footLine != null) {
            footLine.setVisibility(isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
        }

        // The index slot shows the favourite icon instead of a letter. Its text is cleared and the
        // drawable is bounded to its minimum size, because setCompoundDrawables draws nothing
        // without bounds.
        TextView indexView = (TextView) holder.get(R.id.contact_index);
        if (indexView != null) {
            indexView.setVisibility(ishowIndex() ? View.VISIBLE : View.INVISIBLE);
            indexView.setText("");
            Drawable drawable = indexView.getContext().getResources().getDrawable(R.drawable.contact_icon_fav);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            indexView.setCompoundDrawables(drawable, null, null, null);
        }

        ContactAvatarWidget avatarWidget = ((ContactAvatarWidget) holder.get(R.id.user_avatar));
        // The avatar is drawn from the local GroupModel, which is null when the constructor found
        // none.
        avatarWidget.setUserOrGroup(null, groupModel);

        TextView tvMembers = (TextView) holder.get(R.id.note);
        // Counts above 1 use the plural string and exactly 1 uses the singular string. Zero or
        // less leaves the note empty. For example, 5 formats groupmems with 5.
        tvMembers.setText(groupInfo.getMemberCount() > 1 ? BabaApplication.getAppContext().getString(R.string.baba_ios_group_groupmems, groupInfo.getMemberCount()) : (groupInfo.getMemberCount() == 1 ? BabaApplication.getAppContext()
                .getString(R.string.baba_ios_group_groupmem, groupInfo.getMemberCount()) : ""));

        View itemLayout = holder.get(R.id.contact_layout);
        itemLayout.setBackgroundResource(R.drawable.list_item_background);

        (holder.get(R.id.invite_tv)).setVisibility(View.GONE);

    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        // drawItemView fetches these ids through the holder, so any id read there must be
        // registered here.
        View view = super.creatItemView(context, holder, position, parent);
        holder.set(view, R.id.contact_index);
        holder.set(view, R.id.contact_name);
        holder.set(view, R.id.contact_bottom_divider);
        holder.set(view, R.id.contact_layout);
        holder.set(view, R.id.note);
        holder.set(view, R.id.invite_tv);
        holder.set(view, R.id.user_avatar);
        return view;
    }

    @Override
    public void onItemClick(Context context) {
        // Only the group id is passed on, through onClikc rather than onClick.
        if (clickListener != null) {
            clickListener.onClikc(groupInfo.getGid());
        }
    }

    @Override
    public boolean filter(String key) {
        // Case-sensitive substring match on the group name, and a null name never matches.
        String name = groupInfo.getName();
        if (name != null) {
            return name.contains(key);
        }
        return false;
    }
}

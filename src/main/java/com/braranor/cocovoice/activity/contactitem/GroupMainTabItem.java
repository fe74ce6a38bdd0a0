/*
 * Shows one favourite group row. getKey, getName, bindView and matchesQuery all read the GroupInfo
 * fields, which after construction hold the stored values whenever the lookup by gid succeeded.
 * bindView draws the name, divider, avatar and a member-count line. The fields and memberText are
 * protected so that subclasses such as the picker row can reuse them.
 */
package com.braranor.cocovoice.activity.contactitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * Favourite-group row of the main contact list. A stored group overwrites the name, member count
 * and avatar of the given GroupInfo; a tap hands the group id to the listener.
 */
public class GroupMainTabItem extends BaseContactItem {

    protected GroupInfo group;
    /**
     * Null when the lookup finds nothing; bindView then passes null for both the user and the
     * group to the avatar widget.
     */
    protected GroupModel groupModel;
    protected ItemClickListener listener;

    public GroupMainTabItem(GroupInfo group, ItemClickListener listener) {
        this.listener = listener;
        // The passed GroupInfo is changed in place, so the caller's object also ends up with the
        // stored name, count and avatar.
        groupModel = GroupFacade.getGroup(group.getGid());
        if (groupModel != null) {
            group.setName(groupModel.getDisplayName());
            group.setMemberCount(groupModel.getMemberCount());
            group.setAvatar(groupModel.getGroupAvatar());
        }
        this.group = group;
    }

    @Override
    public String getKey() {
        // A null sort key becomes "" for the sorter.
        String s = AppUtils.getSortKey(group.getName());
        return s == null ? "" : s;
    }

    @Override
    public String getId() {
        return String.valueOf(group.getGid());
    }

    @Override
    public String getName() {
        String name = group.getName();
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        // For example, " Family" gives "F", and a null or blank name goes under "#".
        return "" + name.trim().charAt(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_contact2maintab;
    }

    @Override
    public void bindView(ViewCache vc, int num, View convertView, ViewGroup parent) {
        TextView nameView = (TextView) vc.getView2(R.id.contact_name);
        EmojiManager.setEmojiText(nameView, group.getName());

        View divider = vc.getView2(R.id.contact_bottom_divider);
        if (divider != null) {
            divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
        }

        ContactAvatarWidget avatarView = (ContactAvatarWidget) vc.getView2(R.id.user_avatar);
        avatarView.setUserOrGroup(null, groupModel);

        TextView membersView = (TextView) vc.getView2(R.id.note);
        // memberText needs a Context to read string resources, and it takes that Context from the
        // view itself.
        membersView.setText(memberText(membersView.getContext(), group.getMemberCount()));

        vc.getView2(R.id.contact_layout).setBackgroundResource(R.drawable.list_item_background);
        // These two views are null-checked, unlike contact_layout just above, which every layout a
        // subclass uses must provide.
        View invite = vc.getView2(R.id.invite_tv);
        if (invite != null) {
            invite.setVisibility(View.GONE);
        }
        View video = vc.getView2(R.id.video_ll);
        if (video != null) {
            video.setVisibility(View.GONE);
        }
    }

    /**
     * "n members" for more than one, the singular for one, nothing for none.
     */
    protected static String memberText(Context context, int count) {
        // For example, 5 gives the plural string filled with 5, 1 gives the singular, and 0 or a
        // negative count gives an empty line.
        if (count > 1) {
            return context.getString(R.string.baba_ios_group_groupmems, count);
        }
        if (count == 1) {
            return context.getString(R.string.baba_ios_group_groupmem, count);
        }
        return "";
    }

    @Override
    public View createView(Context context, ViewCache vc, int num, ViewGroup parent) {
        View convertView = super.createView(context, vc, num, parent);
        vc.setViewFor(convertView, R.id.contact_name);
        vc.setViewFor(convertView, R.id.contact_bottom_divider);
        vc.setViewFor(convertView, R.id.contact_layout);
        vc.setViewFor(convertView, R.id.note);
        vc.setViewFor(convertView, R.id.user_avatar);
        vc.setViewFor(convertView, R.id.invite_tv);
        vc.setViewFor(convertView, R.id.video_ll);
        return convertView;
    }

    @Override
    public void onAttach(Context context) {
        if (listener != null) {
            // Only the gid is handed over, not the GroupInfo or the GroupModel.
            listener.onIdClick(group.getGid());
        }
    }

    @Override
    public boolean matchesQuery(String query) {
        String name = group.getName();
        // Case-insensitive substring match on the group name, which is the stored display name
        // whenever the lookup succeeded.
        return name != null && query != null && name.toLowerCase().contains(query.toLowerCase());
    }
}

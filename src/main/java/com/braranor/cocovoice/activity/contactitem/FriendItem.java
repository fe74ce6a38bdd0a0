/*
 * Shows one friend row. The user is looked up once, by the friend's user id, in the constructor,
 * and the reference is never refreshed afterwards. getKey, getId and getName feed sorting and the
 * letter index from that user, with fallbacks when the lookup gave null. bindView draws the name,
 * note and avatar from the user, or the raw id and the friend's own note without one. A tap
 * reaches the listener only when a user was found, and matchesQuery searches the display name.
 */
package com.braranor.cocovoice.activity.contactitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * Row for a friend (a user added without an address-book contact) in the main contact list.
 */
public class FriendItem extends BaseContactItem {

    private FriendModel friend;
    private UserModel user;
    private ItemClickListener listener;

    public FriendItem(FriendModel friend, ItemClickListener listener) {
        this.friend = friend;
        this.listener = listener;
        // Can be null, and every method here that reads it checks for null first.
        this.user = UserDataManager.getUser(friend.getUserId());
    }

    @Override
    public String getKey() {
        // With no user, or a null sort key, the key becomes "", so the sorter never sees null.
        String s = user == null ? null : AppUtils.getSortKey(user.getNameForSort());
        return s == null ? "" : s;
    }

    @Override
    public String getId() {
        // Without a user, the numeric user id serves as the id; for example, 1234 gives "1234".
        return user == null ? String.valueOf(friend.getUserId()) : user.getSortAlpha();
    }

    @Override
    public String getName() {
        String name = user == null ? null : user.getNameForSort();
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        // The index letter is the first character after trimming; for example, "  anna" gives "a".
        // A null, empty or blank name goes under "#".
        return "" + name.trim().charAt(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_contact2maintab;
    }

    @Override
    public void bindView(ViewCache vc, int num, View convertView, ViewGroup parent) {
        TextView nameView = (TextView) vc.getView2(R.id.contact_name);
        AppUtils.applyTextStyle(nameView);
        TextView noteView = (TextView) vc.getView2(R.id.note);
        ContactAvatarWidget avatarView = (ContactAvatarWidget) vc.getView2(R.id.user_avatar);
        if (user != null) {
            EmojiManager.setEmojiText(nameView, user.getDisplayName());
            EmojiManager.setEmojiText(noteView, user.getDisPlayNote());
            avatarView.setUserOrGroup(user, null);
        } else {
            // With no user, the name shows "+" before the id, so 1234 becomes "+1234", and the
            // note comes from the FriendModel.
            nameView.setText("+" + friend.getUserId());
            noteView.setText(friend.getNote());
        }

        View divider = vc.getView2(R.id.contact_bottom_divider);
        if (divider != null) {
            divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        // Unlike the divider, these three lookups are not null-checked, so createView must
        // register contact_layout, invite_tv and video_ll, which it does. Friend rows always hide
        // the invite and video views.
        vc.getView2(R.id.contact_layout).setBackgroundResource(R.drawable.list_item_background);
        vc.getView2(R.id.invite_tv).setVisibility(View.GONE);
        vc.getView2(R.id.video_ll).setVisibility(View.GONE);
    }

    @Override
    public View createView(Context context, ViewCache vc, int num, ViewGroup parent) {
        View convertView = super.createView(context, vc, num, parent);
        vc.setViewFor(convertView, R.id.contact_name);
        vc.setViewFor(convertView, R.id.contact_bottom_divider);
        vc.setViewFor(convertView, R.id.contact_layout);
        vc.setViewFor(convertView, R.id.user_avatar);
        vc.setViewFor(convertView, R.id.note);
        vc.setViewFor(convertView, R.id.invite_tv);
        vc.setViewFor(convertView, R.id.video_ll);
        return convertView;
    }

    @Override
    public void onAttach(Context context) {
        if (listener != null && user != null) {
            listener.onUserClick(user);
        }
    }

    @Override
    public UserModel getUser() {
        return user;
    }

    @Override
    public boolean matchesQuery(String query) {
        String name = user == null ? null : user.getDisplayName();
        // This is a case-insensitive substring match on the display name. A missing user, a null
        // name or a null query never matches.
        return name != null && query != null && name.toLowerCase().contains(query.toLowerCase());
    }
}

package com.braranor.cocovoice.activity.contactitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * Contact row of the pickers (one user, with an index letter on the first row of each letter run).
 */
public class UserContactItem extends BaseContactItem {

    protected UserModel user;
    protected String userIdText;
    protected ItemClickListener listener;
    protected boolean blocked = false;

    public UserContactItem(UserModel user, ItemClickListener listener) {
        this.user = user;
        this.listener = listener;
        this.blocked = BlockListHelper.isBlocked(user.getUserId());
    }

    @Override
    public String getKey() {
        String s = AppUtils.getSortKey(user.getNameForSort());
        return s == null ? "" : s;
    }

    @Override
    public String getId() {
        return user.getSortAlpha();
    }

    @Override
    public String getName() {
        String name = user.getNameForSort();
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        return "" + name.trim().charAt(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_contact2;
    }

    @Override
    public void bindView(ViewCache vc, int num, View convertView, ViewGroup parent) {
        if (userIdText == null) {
            userIdText = PhoneNumberFormatter.formatWithCountryCode(null, "+" + user.getUserId());
        }
        TextView nameTxtView = (TextView) vc.getView2(R.id.contact_name);
        AppUtils.applyTextStyle(nameTxtView);
        EmojiManager.setEmojiText(nameTxtView, user.getDisplayName());

        View divider = vc.getView2(R.id.contact_bottom_divider);
        if (divider != null) {
            divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
        }

        ContactAvatarWidget avatarImageView = (ContactAvatarWidget) vc.getView2(R.id.user_avatar);
        avatarImageView.setUserOrGroup(user, null);

        TextView indexView = (TextView) vc.getView2(R.id.contact_index);
        if (indexView != null) {
            indexView.setVisibility(isFavorite() ? View.VISIBLE : View.INVISIBLE);
            String alpha = user.getSortAlpha();
            indexView.setText(TextUtils.isEmpty(alpha) ? "#" : alpha.substring(0, 1).toUpperCase());
        }

        TextView tvNote = (TextView) vc.getView2(R.id.note);
        View inviteView = vc.getView2(R.id.invite_tv);
        if (user.isBaba()) {
            EmojiManager.setEmojiText(tvNote, user.getDisPlayNote());
            inviteView.setVisibility(View.GONE);
        } else {
            tvNote.setText(userIdText);
            inviteView.setVisibility(View.VISIBLE);
            inviteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InviteShareHelper.sendSmsInvite(v.getContext(), user.getUserId() + "", "contacts_invite");
                }
            });
        }

        View mainLayout = vc.getView2(R.id.contact_layout);
        if (blocked) {
            mainLayout.setBackgroundResource(R.xml.list_item_bg_normal);
            tvNote.setText(nameTxtView.getContext().getResources().getString(R.string.baba_unblock_hold));
            nameTxtView.setTextColor(nameTxtView.getContext().getResources().getColor(R.color.color_7b7b7b));
        } else {
            mainLayout.setBackgroundResource(R.drawable.list_item_background);
            nameTxtView.setTextColor(nameTxtView.getContext().getResources().getColor(R.color.black_333333));
        }
    }

    @Override
    public View createView(Context context, ViewCache vc, int num, ViewGroup parent) {
        View convertView = super.createView(context, vc, num, parent);
        vc.setViewFor(convertView, R.id.contact_index);
        vc.setViewFor(convertView, R.id.contact_name);
        vc.setViewFor(convertView, R.id.contact_bottom_divider);
        vc.setViewFor(convertView, R.id.contact_layout);
        vc.setViewFor(convertView, R.id.user_avatar);
        vc.setViewFor(convertView, R.id.note);
        vc.setViewFor(convertView, R.id.invite_tv);
        return convertView;
    }

    @Override
    public void onAttach(Context context) {
        if (!user.isBaba()) {
            InviteShareHelper.sendSmsInvite(context, user.getUserId() + "", "contacts_invite");
        } else if (!blocked && listener != null) {
            listener.onUserClick(user);
        }
    }

    @Override
    public UserModel getUser() {
        return user;
    }

    /**
     * Matches the display name or "+id", ignoring spaces and case.
     */
    @Override
    public boolean matchesQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        String q = query.toLowerCase().replace(" ", "");
        String[] names = {user.getDisplayName(), "+" + user.getUserId()};
        for (String name : names) {
            if (name != null && name.toLowerCase().replace(" ", "").contains(q)) {
                return true;
            }
        }
        return false;
    }
}

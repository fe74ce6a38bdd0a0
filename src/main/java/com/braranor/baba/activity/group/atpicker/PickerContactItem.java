/*
 * Binds one row of the contact picker. It fills in the name with emoji support, the divider, the
 * avatar and the letter header that the fragment's setFavorite marks. Users for whom isBaba is
 * true show their note and the first letter of getSortAlpha. Other users lose the avatar and
 * index, show the formatted phone number and get an SMS-invite click handler. Blocked rows are
 * greyed and show an unblock hint.
 */
package com.braranor.baba.activity.group.atpicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.contactitem.BaseContactItem;
import com.braranor.cocovoice.activity.contactitem.UserContactItem;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.InviteShareHelper;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class PickerContactItem extends UserContactItem {

    public PickerContactItem(UserModel user, BaseContactItem.ItemClickListener listener) {
        super(user, listener);
    }

    @Override
    public void bindView(ViewCache holder, int position, View itemView, ViewGroup parent) {
        // Formatted once, from "+" plus the user id, then reused on later binds of the same item.
        if(userIdText == null){
            userIdText =
                PhoneNumberFormatter.formatWithCountryCode(null, "+" + user.getUserId());
        }
        TextView contactName = (TextView) holder.getView2(R.id.contact_name);
        AppUtils.applyTextStyle(contactName);
        EmojiManager.setEmojiText(contactName, user.getNotificationName(true));
        
        View line = holder.getView2(R.id.contact_bottom_divider);
        if (line != null) {
            // INVISIBLE rather than GONE, so the row keeps its height whether or not the divider
            // shows.
            line.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
        }
        ContactAvatarWidget userAvatar = (ContactAvatarWidget) holder.getView2(R.id.user_avatar);

        userAvatar.setUserOrGroup(user, null);
        userAvatar.setVisibility(View.VISIBLE);
        TextView indexView = (TextView) holder.getView2(R.id.contact_index);
        if (indexView != null) {
            // The index letter shows only on the first item of each letter group, as marked by the
            // fragment's setFavorite loop.
            indexView.setVisibility(isFavorite() ? View.VISIBLE : View.INVISIBLE);
        }
        TextView noteTv = (TextView) holder.getView2(R.id.note);
        
        if (user != null && user.isBaba()) {
            EmojiManager.setEmojiText(noteTv, user.getDisPlayNote());

            // Shows the uppercased first character of the sort alpha; for example "zoe" gives "Z".
            // This needs a non-empty sort alpha.
            indexView.setText(user.getSortAlpha().substring(0, 1).toUpperCase());
            
            indexView.setCompoundDrawables(null, null, null, null);

        } else {
            // 普通联系人
            userAvatar.setVisibility(View.GONE);
            holder.getView2(R.id.contact_index).setVisibility(View.INVISIBLE);
            // For these users the note line shows the formatted number built at the top of
            // bindView.
            noteTv.setText(userIdText);
            
            holder.getView2(R.id.invite_tv).setVisibility(View.VISIBLE);
            holder.getView2(R.id.invite_tv).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The invite is sent using the raw user id and the "contacts_invite" tag.
                    InviteShareHelper.sendSmsInvite(v.getContext(), ""+user.getUserId(), "contacts_invite");
                }
            });
        }

        // Runs after both branches, so the invite view ends up GONE on every bind.
        holder.getView2(R.id.invite_tv).setVisibility(View.GONE);

        View layoutView = holder.getView2(R.id.contact_layout);
        // Both branches set the background and the name color, so no styling from an earlier bind
        // remains. For blocked users the note is also replaced by the unblock hint.
        if (blocked) {
            layoutView.setBackgroundResource(R.xml.list_item_bg_normal);
            noteTv.setText(contactName.getContext().getResources().getString(R.string.baba_unblock_hold));
            contactName.setTextColor(contactName.getContext().getResources().getColor(R.color.color_7b7b7b));
        } else {
            layoutView.setBackgroundResource(R.drawable.list_item_background);
            contactName.setTextColor(contactName.getContext().getResources().getColor(R.color.black_333333));
        }
    }

}

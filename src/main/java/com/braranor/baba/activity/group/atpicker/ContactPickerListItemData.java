/*
 * Draws one contact-picker row for a UserModel on top of the local-contacts item. drawItemView
 * fills the name, divider, avatar, index letter and note. When the model is null or isBaba() is
 * false, the row hides the avatar, shows the formatted phone number as its note and attaches an
 * SMS invite listener. Otherwise it shows the display note and the first letter of the sort key. A
 * blocked row (isBlock) then gets a grey name, another background and an unblock hint as its note.
 * The formatted phone number is cached in displayPhone on the first draw.
 */
package com.braranor.baba.activity.group.atpicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.friendandcontact.item.LocalContactsItemData;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.PhoneFormatUtils;
import com.braranor.cocovoice.utils.ShareHelper;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class ContactPickerListItemData extends LocalContactsItemData {
    public ContactPickerListItemData(UserModel user, ContatcsItemDataBase.ItemClick clickimpl) {
        super(user, clickimpl);
    }

    /**
     * The blocked flag goes to the superclass and is read back as isBlock when the row is drawn.
     */
    public ContactPickerListItemData(UserModel user, ContatcsItemDataBase.ItemClick clickimpl, boolean blocked) {
        super(user, clickimpl, blocked);
    }

    public void drawItemView(ListItemViewHolder holder, int position, View view, ViewGroup parent) {
        // Formatted once and reused on later draws; the id gets a "+" prefix, so id 15551234567 is
        // formatted from "+15551234567".
        if (this.displayPhone == null) {
            this.displayPhone = PhoneFormatUtils.getFormatPhone(null, "+" + this.model.getUserId());
        }
        TextView contactName = (TextView) holder.get(R.id.contact_name);
        HelperFunc.setFakeBoldText(contactName);
        EmojiFactory.setText(contactName, model.getNotificationName(true));
        View footLine = holder.get(R.id.contact_bottom_divider);
        if (footLine != null) {
            // 0 and 4 are View.VISIBLE and View.INVISIBLE; INVISIBLE keeps the divider's space, so
            // row height does not change.
            footLine.setVisibility(this.isShowFootLine() ? 0 : 4);
        }
        ContactAvatarWidget img = (ContactAvatarWidget) holder.get(R.id.user_avatar);
        img.setUserOrGroup(model, null);
        img.setVisibility(View.VISIBLE);

        TextView index = (TextView) holder.get(R.id.contact_index);
        if (index != null) {
            index.setVisibility(this.ishowIndex() ? 0 : 4);

        }
        TextView note = (TextView) holder.get(R.id.note);
        // The invite listener reads model only when tapped, and passes the user id as a string
        // with the "contacts_invite" tag.
        if (model == null || !model.isBaba()) {
            img.setVisibility(View.GONE);
            holder.get(R.id.contact_index).setVisibility(View.INVISIBLE);
            note.setText(displayPhone);
            holder.get(R.id.invite_tv).setVisibility(View.VISIBLE);
            holder.get(R.id.invite_tv).setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShareHelper.shareFromSms(v.getContext(), "" + model.getUserId(), "contacts_invite");

                }
            });

        } else {
            EmojiFactory.setText(note, model.getDisPlayNote());
            // Takes the first character of the sort key, upper-cased, so "wang" shows "W";
            // getSortAlpha must return a non-empty string. Compound drawables are cleared so a
            // recycled view does not keep an old icon.
            index.setText(model.getSortAlpha().substring(0, 1).toUpperCase());
            index.setCompoundDrawables(null, null, null, null);
        }
        holder.get(R.id.invite_tv).setVisibility(View.GONE);


        View layout = holder.get(R.id.contact_layout);
        // Must stay after the note assignments above, because a blocked row replaces the note with
        // the unblock hint; the else branch resets the colour and background that a recycled
        // blocked row would otherwise keep.
        if (isBlock) {
            layout.setBackgroundResource(R.xml.list_item_bg_normal);
            note.setText(contactName.getContext().getResources().getString(R.string.baba_unblock_hold));
            contactName.setTextColor(contactName.getContext().getResources().getColor(R.color.color_7b7b7b));
        } else {
            layout.setBackgroundResource(R.drawable.list_item_background);
            contactName.setTextColor(contactName.getContext().getResources().getColor(R.color.black_333333));
        }
    }
}

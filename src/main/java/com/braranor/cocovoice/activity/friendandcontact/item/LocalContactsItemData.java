/*
 * List row for a phone contact, drawn in two ways. A user whose isBaba is true shows the note and
 * an upper-cased sort letter. Anyone else has the avatar hidden and shows a phone number formatted
 * from the user id. A blocked flag greys the row, replaces the note with an unblock hint, drops
 * taps and makes a long press offer unblock through MainTabActivity. Filtering matches the key
 * against the number, name, alias and display name, ignoring case and spaces.
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.PhoneFormatUtils;
import com.braranor.cocovoice.utils.ShareHelper;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class LocalContactsItemData extends ContatcsItemDataBase {
    protected ItemClick clickListener;
    protected String displayPhone;
    protected UserModel model;
    protected boolean isBlock = false;

    public LocalContactsItemData(UserModel model, ItemClick clickListener) {
        this.model = model;
        this.clickListener = clickListener;
    }

    public LocalContactsItemData(UserModel model, ItemClick clickListener, boolean isBlock) {
        this.model = model;
        this.clickListener = clickListener;
        this.isBlock = isBlock;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_contact2;
    }

    @Override
    public String getIndex() {
        // A null result from getAlpha becomes an empty index.
        String index = HelperFunc.getAlpha(model.getNameForSort());
        return index != null ? index : "";
    }

    @Override
    public String getSortKey() {
        return model.getSortAlpha();
    }

    @Override
    public String getIndexDisplay() {
        // Returns "#" for a null or blank sort name, otherwise the first non-space character.
        String name = model.getNameForSort();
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
        // The formatted phone is built from "+" plus the user id on the first draw and cached in
        // the field, so later draws reuse it.
        if (displayPhone == null) {
            displayPhone = PhoneFormatUtils.getFormatPhone(null, "+" + model.getUserId());
        }
        final TextView nameView = (TextView) holder.get(R.id.contact_name);
        HelperFunc.setFakeBoldText(nameView);
        EmojiFactory.setText(nameView, model.getDisplayName());

        View footLine = (holder.get(R.id.contact_bottom_divider));
        if (footLine != null) {
            footLine.setVisibility(isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
        }

        ContactAvatarWidget avatarWidget = ((ContactAvatarWidget) holder.get(R.id.user_avatar));
        avatarWidget.setUserOrGroup(model, null);
        // Visibility is reset to VISIBLE on every draw because the non-registered branch below
        // sets it to GONE.
        avatarWidget.setVisibility(View.VISIBLE);

        TextView indexView = (TextView) holder.get(R.id.contact_index);
        // This toggles the index by the showIndex flag. The non-registered branch below then
        // forces it INVISIBLE whatever the flag says.
        if (indexView != null) {
            indexView.setVisibility(ishowIndex() ? View.VISIBLE : View.INVISIBLE);
        }


        final TextView noteView = (TextView) holder.get(R.id.note);
        // Registered users show the upper-cased first character of the sort alpha, so "alice"
        // gives "A". getSortAlpha must be non-empty or substring throws. Compound drawables are
        // cleared so that any icon set earlier on this view is removed.
        if (model != null && model.isBaba()) {
            EmojiFactory.setText(noteView, model.getDisPlayNote());
            indexView.setText(model.getSortAlpha().substring(0,1).toUpperCase());
            indexView.setCompoundDrawables(null,null,null,null);
        } else {
            // Non-registered rows hide the avatar and the index and show the cached formatted
            // phone as the note. The invite view gets a listener that starts an SMS share to the
            // user id.
            avatarWidget.setVisibility(View.GONE);
        	holder.get(R.id.contact_index).setVisibility(View.INVISIBLE);
            noteView.setText(displayPhone);
            (holder.get(R.id.invite_tv)).setVisibility(View.VISIBLE);
            (holder.get(R.id.invite_tv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.shareFromSms(v.getContext(), model.getUserId() + "", "contacts_invite");
                }
            });
        }

        (holder.get(R.id.invite_tv)).setVisibility(View.GONE);
        
        // This runs after the note is set above, so a blocked row always ends with the unblock
        // hint, whichever branch ran.
        View itemLayout = holder.get(R.id.contact_layout);
        if (isBlock) {
            itemLayout.setBackgroundResource(R.xml.list_item_bg_normal);
            noteView.setText(nameView.getContext().getResources().getString(R.string.baba_unblock_hold));
            nameView.setTextColor(nameView.getContext().getResources().getColor(R.color.color_7b7b7b));
        } else {
            itemLayout.setBackgroundResource(R.drawable.list_item_background);
            nameView.setTextColor(nameView.getContext().getResources().getColor(R.color.black_333333));
        }

    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View view = super.creatItemView(context, holder, position, parent);
        holder.set(view, R.id.contact_index);
        holder.set(view, R.id.contact_name);
        holder.set(view, R.id.contact_bottom_divider);
        holder.set(view, R.id.contact_layout);
        holder.set(view, R.id.user_avatar);
        holder.set(view, R.id.note);
        holder.set(view, R.id.invite_tv);
        return view;
    }

    @Override
    public void onItemClick(Context context) {
        // Blocked rows ignore taps, and a null listener is tolerated.
        if (!isBlock && clickListener != null) {
            clickListener.onClick(model);
        }
    }
    
    @Override
    public boolean onItemLongClick(Context context) {
        // Returning false leaves the long press unhandled for unblocked rows.
        if(!isBlock){
            return false;
        }
        final ICocoContextMenu contextMenu = CocoContextMenu.createContextMenu(context);

        contextMenu.setHeaderTitle(EmojiFactory.getSpannable(model.getDisplayName(), 32));
        // menuID is ignored because the menu has one entry. The context is cast to
        // MainTabActivity, so the menu must be shown from that activity.
        contextMenu.setCocoMenuItemClickListener(new ICocoContextMenu.ICocoContextMenuItemClickListener() {
            @Override
            public void onCocoContextMenuItemClick(Context context, int menuID) {
                ((MainTabActivity) context).unBlockUser(model.getUserId());
            }
        });
        contextMenu.addItem(R.string.unblock_user, R.string.unblock_user);
        contextMenu.show();
        return true;
    }
    @Override
    public UserModel getUserModel() {
        return model;
    }

    @Override
    public boolean filter(String key) {
        // A null or empty key returns false. Otherwise the key and each candidate are lower-cased
        // with spaces removed, and a substring test stops at the first hit. Null candidates are
        // skipped. For example, key "+1 555" becomes "+1555" and matches user id 15551234 through
        // "+15551234".
        boolean find = false;
        if (!TextUtils.isEmpty(key)) {
            key = key.toLowerCase().replace(" ", "");
            for (String str : new String[] { "+" + model.getUserId(), model.getName(), model.getAlias(), model.getDisplayName() }) {
                if (str != null && str.toLowerCase().replace(" ", "").contains(key)) {
                    find = true;
                    break;
                }
            }
        }
        return find;
    }
}

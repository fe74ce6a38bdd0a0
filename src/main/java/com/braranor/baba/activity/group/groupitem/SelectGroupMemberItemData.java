/*
 * A selectable contact row used when picking group members. Selection is not stored in the item:
 * isSelected asks the IContainUser owner whether it holds the user id, and each draw swaps the
 * avatar for the selected_avatar image accordingly. The index, sort key and index display come
 * from the user's name-for-sort and sort alpha. filter matches a query against the "+id" phone
 * string, name, alias and display name, ignoring case and spaces. A click passes the UserModel to
 * the ItemClick listener, and a long press opens a context menu only when blocked is true.
 */
package com.braranor.baba.activity.group.groupitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.PhoneFormatUtils;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class SelectGroupMemberItemData extends ContatcsItemDataBase {

    /**
     * Implemented by the owner of the selection; called on every draw, so it should be cheap.
     */
    public interface IContainUser {
        boolean containsUser(long userId);
    }

    private Drawable defaultAvatar;

    private IContainUser userContainer;

    private UserModel userModel;

    private String phoneText;

    private ItemClick itemClickListener;

    /**
     * Starts false; a long press only opens the menu while this is true.
     */
    private boolean blocked = false;

    public SelectGroupMemberItemData(IContainUser mFragment,
                                     UserModel model, ItemClick clickimpl) {

        userModel = model;

        userContainer = mFragment;

        itemClickListener = clickimpl;

        // Dereferences model, so the constructor needs a non-null UserModel; the phone text is
        // built once from "+" plus the id.
        phoneText = PhoneFormatUtils.getFormatPhone(null,
                "+" + model.getUserId());

        defaultAvatar = BabaApplication.getAppContext().getResources()
                .getDrawable(R.drawable.default_avatar);
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_select_groupmember;
    }

    @Override
    public String getIndex() {
        // A null from getAlpha is turned into "", so callers never get null.
        String index = HelperFunc.getAlpha(userModel.getNameForSort());
        if (index == null) {
            index = "";
        }
        return index;
    }

    @Override
    public String getSortKey() {
        return userModel.getSortAlpha();
    }

    @Override
    public String getIndexDisplay() {
        // Returns "#" for a null or whitespace-only name, otherwise the first character of the
        // trimmed name without changing its case, so " alice " gives "a".
        String nickname = userModel.getNameForSort();
        if (nickname == null) {
            return "#";
        } else if (nickname.trim().length() == 0) {
            return "#";
        } else {
            return "" + nickname.trim().charAt(0);

        }

    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position,
                             View convertView, ViewGroup itemviewGroup) {
        TextView contactName = (TextView) holder.get(R.id.contact_name);
        EmojiFactory.setText(contactName, userModel.getDisplayName());

        View footLine = holder.get(R.id.contact_bottom_divider);
        if (footLine != null) {
            footLine.setVisibility(this.isShowFootLine() ? View.VISIBLE
                    : View.INVISIBLE);
        }

        ContactAvatarWidget imgAvatar = (ContactAvatarWidget) holder.get(R.id.user_avatar);
        ImageView imgSelectedAvatar = (ImageView) holder.get(R.id.selected_avatar);
        // The two images overlap and only one is visible at a time; the avatar is loaded only when
        // it is shown.
        if (isSelected()) {
            imgAvatar.setVisibility(View.INVISIBLE);
            imgSelectedAvatar.setVisibility(View.VISIBLE);

        } else {
            imgSelectedAvatar.setVisibility(View.INVISIBLE);
            imgAvatar.setVisibility(View.VISIBLE);
            imgAvatar.setUserOrGroup(userModel, null);
        }


        TextView index = (TextView) holder.get(R.id.contact_index);
        if (index != null) {
            index.setVisibility(ishowIndex() ? View.VISIBLE
                    : View.INVISIBLE);

        }

        // The index text is written only for users where isBaba() is true; for others this method
        // leaves it as it was.
        if (userModel != null && userModel.isBaba()) {

            // First letter of the sort key, upper-cased, e.g. "li" gives "L"; an empty sort key
            // would throw here.
            index.setText(userModel.getSortAlpha().substring(0, 1).toUpperCase());
        }

        TextView note = (TextView) holder.get(R.id.note);
        if (userModel != null && userModel.isBaba()) {
            EmojiFactory.setText(note, userModel.getDisPlayNote());
        } else {
            note.setText(phoneText);
        }

        View layout = holder.get(R.id.contact_layout);


        // Always the normal background and dark text; this row has no blocked styling.
        layout.setBackgroundResource(R.drawable.list_item_background);
        contactName.setTextColor(contactName.getContext().getResources().getColor(R.color.black_333333));
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder,
                              int position, ViewGroup itemviewGroup) {
        View itemView = super.creatItemView(context, holder, position,
                itemviewGroup);
        holder.set(itemView, R.id.contact_index);
        holder.set(itemView, R.id.contact_name);
        holder.set(itemView, R.id.contact_bottom_divider);
        holder.set(itemView, R.id.contact_layout);
        holder.set(itemView, R.id.note);
        holder.set(itemView, R.id.user_avatar);
        holder.set(itemView, R.id.selected_avatar);
        return itemView;
    }

    @Override
    public void onItemClick(Context context) {
        // The item changes no state itself; a change in selection appears only after the container
        // is updated and the row is drawn again.
        if (itemClickListener != null) {
            itemClickListener.onClick(userModel);
        }
    }

    @Override
    public boolean onItemLongClick(Context context) {
        // Returning true consumes the long press; false lets other long-click handling run.
        if (blocked) {
            ICocoContextMenu contextMenu = CocoContextMenu
                    .createContextMenu(context);
            contextMenu
                    .setHeaderTitle(EmojiFactory.getSpannable(
                            userModel.getDisplayName(), 32));
            contextMenu
                    .setCocoMenuItemClickListener(new ICocoContextMenu.ICocoContextMenuItemClickListener() {

                        @Override
                        public void onCocoContextMenuItemClick(Context c, int item) {

                        }
                    });
            contextMenu.addItem(R.string.unblock_user, R.string.unblock_user);
            contextMenu.show();
            return true;
        }
        return false;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public boolean filter(String mfilter) {
        // An empty or null query returns false, not a match-all. The query and each field are
        // lower-cased and stripped of spaces, so "Jo Hn" matches "John Smith" and "555 1234"
        // matches "+15551234567". Null fields are skipped, and the first match returns true.
        if (!TextUtils.isEmpty(mfilter)) {
            mfilter = mfilter.toLowerCase().replace(" ", "");
            String[] sourceStr = {"+" + userModel.getUserId(), userModel.getName(),
                    userModel.getAlias(), userModel.getDisplayName()};
            for (String param : sourceStr) {
                if (param != null && param
                        .toLowerCase()
                        .replace(" ", "")
                        .contains(mfilter)) {
                    return true;
                }
            }

        }
        return false;
    }

    private boolean isSelected() {
        // Needs a non-null container; the answer can change between draws without the item
        // knowing.
        return userContainer.containsUser(userModel.getUserId());
    }
}

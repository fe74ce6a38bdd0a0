/*
 * List row for one user, showing name, avatar and note, with a blocked mode that changes both its
 * look and its behaviour. The constructor fixes the user and the block flag. Sort and index values
 * come from the model's sort name, and drawItemView fills the views that creatItemView registered.
 * When unblocked, a tap goes to the ItemClick listener and a long press is ignored. When blocked,
 * taps are dropped and a long press opens a one-item menu that unblocks the user through
 * MainTabActivity.
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import android.content.Context;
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
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class FavourateItemData extends ContatcsItemDataBase {
    private ItemClick clickListener;
    private boolean block = false;
    private UserModel model;

    public FavourateItemData(UserModel model, ItemClick clickListener) {
        this.model = model;
        this.clickListener = clickListener;
    }
    
    public FavourateItemData(UserModel model, ItemClick clickListener, boolean isBlock) {
        this.model = model;
        this.clickListener = clickListener;
        this.block = isBlock;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_contact2;
    }

    @Override
    public String getIndex() {
        // getAlpha may return null, and an empty string is then used instead, so this method never
        // returns null.
        String index = HelperFunc.getAlpha(model.getNameForSort());
        return index != null ? index : "";
    }

    @Override
    public String getSortKey() {
        return model.getSortAlpha();
    }
    
    /**
     * Falls back to "#" when the sort name is null or blank. Otherwise it returns the first
     * non-space character, so "  bob" gives "b".
     */
    @Override
    public String getIndexDisplay() {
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
      final TextView nameView = (TextView) holder.get(R.id.contact_name);
      EmojiFactory.setText(nameView, model.getDisplayName()); 

        View footLine = (holder.get(R.id.contact_bottom_divider));
        // The divider may be missing from the layout, so it is toggled only when found. INVISIBLE
        // keeps its space when it is hidden.
        if (footLine != null) {
            footLine.setVisibility(isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
        }

        ContactAvatarWidget avatarWidget = ((ContactAvatarWidget) holder.get(R.id.user_avatar));
        avatarWidget.setUserOrGroup(model, null);

        final TextView noteView = (TextView) holder.get(R.id.note);
        EmojiFactory.setText(noteView, model.getDisPlayNote());
        
        View itemLayout = holder.get(R.id.contact_layout);
        // Both branches set the background and the name colour, so whatever state the views held
        // from an earlier draw is overwritten.
        if (block) {
            itemLayout.setBackgroundResource(R.xml.list_item_bg_normal);
            // Blocked rows replace the note written just above with the unblock hint.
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
        holder.set(view, R.id.contact_name);
        holder.set(view, R.id.contact_bottom_divider);
        holder.set(view, R.id.contact_layout);
        holder.set(view, R.id.note);
        holder.set(view, R.id.user_avatar);
        return view;
    }
    
    @Override
    public void onItemClick(Context context) {
        // Blocked rows ignore taps, and a null listener is tolerated.
        if (!block && clickListener != null) {
            clickListener.onClick(model);
        }
    }
    
    @Override
    public boolean onItemLongClick(Context context) {
        // Returning false leaves the long press unhandled for unblocked rows.
        if(!block){
            return false;
        }
        final ICocoContextMenu contextMenu = CocoContextMenu.createContextMenu(context);

        // The header shows the display name turned into an emoji-aware spannable.
        contextMenu.setHeaderTitle(EmojiFactory.getSpannable(model.getDisplayName(), 32));
        // The listener ignores menuID because the menu has a single entry. It casts the context to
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
        String name = model.getDisplayName();
        if (name != null) {
            return name.contains(key);
        }
        return false;
    }
}

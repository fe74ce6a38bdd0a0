/*
 * Represents one phone-book contact as a row in the main-tab contact list, holding its user model,
 * a click callback and block and search flags. The list calls creatItemView to register the row's
 * child views in the holder, then drawItemView to fill them. The name, note, call or invite button
 * and background depend on whether the contact is a Baba user, is blocked, or is shown in search
 * results. Taps go to the callback for Baba users or start an SMS invite otherwise, and a long
 * press on a blocked contact offers unblocking; getIndex, getSortKey, getIndexDisplay and filter
 * supply grouping, ordering and matching.
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.search.SearchUtil;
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

public class MaintabLocalContactsItemData extends ContatcsItemDataBase {
    private UserModel userModel;
    private ItemClick clickListener;
    /**
     * Phone text built from "+" and the user id on the first draw, then cached for later redraws
     * of this item.
     */
    private String formattedPhone;
    /**
     * When true the row is greyed, its note shows the unblock hint, taps are ignored and a long
     * press offers unblocking.
     */
    private boolean blocked = false;
    /**
     * Set only by setSearchKey and never cleared, so an item stays in search mode once a key is
     * given.
     */
    private boolean searching = false;
    private String searchKey = "";

    /**
     * Reads the block state through BlockHelper once here; a later block change is not seen until
     * a new item is built.
     */
    public MaintabLocalContactsItemData(UserModel usermodel, ItemClick clickListener) {
        this.userModel = usermodel;
        this.clickListener = clickListener;
        this.blocked = BlockHelper.isBlock(usermodel.getUserId());
    }

    /**
     * Takes the block state from the caller instead of querying it, and turns on the bottom
     * divider.
     */
    public MaintabLocalContactsItemData(UserModel usermodel, ItemClick clickListener, boolean blocked) {
        this.userModel = usermodel;
        this.clickListener = clickListener;
        this.blocked = blocked;
        this.setShowFootLine(true);

    }

    /**
     * Puts the row in search mode: the name is highlighted against key, and the call and invite
     * buttons become invisible while still taking their space.
     */
    public void setSearchKey(String key) {
        this.searchKey = key;
        this.searching = true;
        this.setShowFootLine(true);
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_contact2maintab;
    }

    @Override
    public String getIndex() {
        // Section key from the sort name, or an empty string when HelperFunc.getAlpha yields null.
        String alpha = HelperFunc.getAlpha(userModel.getNameForSort());
        if (alpha == null) return "";
        return alpha;
    }

    @Override
    public String getSortKey() {
        return userModel.getSortAlpha();
    }

    @Override
    public String getIndexDisplay() {

        String dName = userModel.getNameForSort();

        // A null or blank sort name falls into the "#" section; otherwise the first non-space
        // character is used, e.g. " Anna" gives "A".
        if (dName == null) {
            return "#";
        }

        if (dName.trim().length() == 0) {
            return "#";
        }
        return dName.trim().charAt(0) + "";
    }


    @Override
    public void drawItemView(ListItemViewHolder holder, int pos, View convertView, ViewGroup parent) {
        if (formattedPhone == null) {
            formattedPhone = PhoneFormatUtils.getFormatPhone(null, "+" + userModel.getUserId());
        }
        TextView tvName = (TextView) holder.get(R.id.contact_name);
        HelperFunc.setFakeBoldText(tvName);
        // Highlighting needs a non-empty key as well as search mode; without it the name is set
        // with emoji rendering.
        if (searching && !TextUtils.isEmpty(searchKey)) {
            CharSequence cs = SearchUtil.getHightStringBuilder(searchKey, tvName, userModel.getDisplayName());
            tvName.setText(cs);
            holder.get(R.id.img_video).setVisibility(View.INVISIBLE);
        } else {
            EmojiFactory.setText(tvName, userModel.getDisplayName());
        }
        View divider = holder.get(R.id.contact_bottom_divider);
        // Guarded because the holder may return null for the divider.
        if (divider != null) {
            divider.setVisibility(this.isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
        }
        ((ContactAvatarWidget) holder.get(R.id.user_avatar)).setUserOrGroup(userModel, null);
        TextView note = (TextView) holder.get(R.id.note);
        // Baba users show their note and a call button that dials their id; other contacts show
        // the formatted phone and an invite button that sends an SMS invite. Listeners are set on
        // every draw because the holder's views are reused across items.
        if (userModel != null && userModel.isBaba()) {
            EmojiFactory.setText(note, userModel.getDisPlayNote());
            holder.get(R.id.invite_tv).setVisibility(View.GONE);
            holder.get(R.id.video_ll).setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
            holder.get(R.id.video_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the button's context to MainTabActivity, so this row must be hosted by
                    // that activity.
                    ChatUtil.doDialAction((MainTabActivity) v.getContext(), userModel.getUserId(), -1);
                }
            });
        } else {
            note.setText(formattedPhone);
            holder.get(R.id.video_ll).setVisibility(View.GONE);
            holder.get(R.id.invite_tv).setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
            holder.get(R.id.invite_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.shareFromSms(v.getContext(), userModel.getUserId() + "", "contacts_invite");
                }
            });

        }
        View contactLayout = holder.get(R.id.contact_layout);
        // Applied after the note was set, so a blocked contact's note is overwritten with the
        // unblock hint. Both branches set colour and background so a reused view does not keep the
        // previous item's look.
        if (blocked) {
            contactLayout.setBackgroundResource(R.xml.list_item_bg_normal);
            note.setText(tvName.getContext().getResources().getString(R.string.baba_unblock_hold));
            tvName.setTextColor(tvName.getContext().getResources().getColor(R.color.color_7b7b7b));
        } else {
            contactLayout.setBackgroundResource(R.drawable.list_item_background);
            tvName.setTextColor(tvName.getContext().getResources().getColor(R.color.black_333333));
        }
        //视频入口
        if (userModel != null) {
            ((ImageView) holder.get(R.id.img_video)).setImageResource(VoipUtil.isApiLevelSupportVideoCall() && SettingHelper.getEnableVideoCall() && ContactsHelper.isBabaUser(userModel.getUserId()) ? R.drawable.contact_info_videocall : R.drawable.infor_btn_call);
        }
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int pos, ViewGroup parent) {
        // The base class inflates the view; each id read in drawItemView is registered here, so
        // the two lists must stay in step.
        View view = super.creatItemView(context, holder, pos, parent);
        //设置Item布局

        holder.set(view, R.id.contact_name);
        holder.set(view, R.id.contact_bottom_divider);
        holder.set(view, R.id.contact_layout);
        holder.set(view, R.id.user_avatar);
        holder.set(view, R.id.note);
        holder.set(view, R.id.invite_tv);
        holder.set(view, R.id.video_ll);
        holder.set(view, R.id.img_video);
        return view;
    }

    @Override
    public void onItemClick(Context context) {
        // Blocked Baba users ignore taps. Non-Baba contacts get the same SMS invite, tagged
        // "contacts_invite", as the invite button.
        if (userModel == null || userModel.isBaba()) {
            if (!blocked && clickListener != null) {
                clickListener.onClick(userModel);
            }
        } else {
            ShareHelper.shareFromSms(context, userModel.getUserId() + "", "contacts_invite");
        }
    }

    @Override
    public boolean onItemLongClick(Context context) {
        // Only blocked items consume the long press; the menu's single item unblocks through
        // MainTabActivity, which the context must be. Returning false leaves the press unhandled.
        if (blocked) {
            ICocoContextMenu menu = CocoContextMenu.createContextMenu(context);
            menu.setHeaderTitle(EmojiFactory.getSpannable(userModel.getDisplayName(), 32));
            menu.setCocoMenuItemClickListener(new ICocoContextMenu.ICocoContextMenuItemClickListener() {
                @Override
                public void onCocoContextMenuItemClick(Context context, int itemId) {
                    ((MainTabActivity) context).unBlockUser(userModel.getUserId());
                }
            });
            menu.addItem(R.string.unblock_user, R.string.unblock_user);
            menu.show();

            return true;
        }
        return false;
    }

    @Override
    public UserModel getUserModel() {
        return userModel;
    }

    @Override
    public boolean filter(String sub) {
        // Matches the display name or the "+"-prefixed id, so both "86" and "+86" find an id
        // starting with 86.
        return matchesText(this.userModel.getDisplayName(), sub)
                || matchesText("+" + this.userModel.getUserId(), sub);
    }

    /**
     * Case-insensitive substring test after removing all spaces; e.g. "Ann Lee" against "nl"
     * becomes "annlee", which contains "nl", so true. Empty text or a null sub gives false, while
     * an empty sub matches any non-empty text.
     */
    private static boolean matchesText(String text, String sub) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (sub == null) {
            return false;
        }
        text = text.trim().toLowerCase().replaceAll(" ", "");
        sub = sub.trim().toLowerCase().replaceAll(" ", "");
        return text.indexOf(sub) >= 0;
    }
}

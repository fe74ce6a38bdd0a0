/*
 * Shows one member row in a group-info list. The constructor resolves the user, falls back to a
 * bare UserModel that carries only the id, and takes the logged-in user once. creatItemView
 * registers the five child views that drawItemView later fetches by the same ids. Drawing shows
 * the "me" string for the logged-in user and the notification name for anyone else, plus the note,
 * the avatar, an admin label and the row's enabled state. A click passes the member's user id to
 * the optional callback.
 */
package com.braranor.baba.activity.group.groupitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class GroupInfoMemberItem extends BaseListItemData {

    private CurrentUser loginUser;

    private UserModel userModel;

    private Drawable defaultAvatar;

    /**
     * Optional; when it is null, clicks do nothing beyond the base handling.
     */
    private OnItemClickCallBack clickCallBack;

    public interface OnItemClickCallBack {
        public void onItemClick(long userid);
    }

    private boolean admin;

    private boolean clickEnabled;

    public GroupInfoMemberItem(long userid,
                               OnItemClickCallBack m_OnItemClickCallBack, boolean isAdmin, boolean isEnableClick) {

        userModel = UserHelper.getUserModel(userid);

        // Users not found locally still get a row, so userModel is non-null after construction.
        if (userModel == null) {
            userModel = new UserModel();
            userModel.setUserId(userid);
        }

        clickCallBack = m_OnItemClickCallBack;

        admin = isAdmin;

        clickEnabled = isEnableClick;

        // Taken once here; drawItemView compares ids against this snapshot, not against the
        // current login.
        loginUser = LoginedUserMgr.getCurrentLoginedUser();

        defaultAvatar = BabaApplication.getAppContext().getResources()
                .getDrawable(R.drawable.default_avatar);

    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_group_info_member;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position,
                             View convertView, ViewGroup itemviewGroup) {

        RelativeLayout rlyItem = (RelativeLayout) holder
                .get(R.id.item_layout);

        TextView tvName = (TextView) holder
                .get(R.id.list_item_group_info_member_name);

        TextView tvNote = (TextView) holder
                .get(R.id.list_item_group_info_member_note);

        ContactAvatarWidget imgAvatar = (ContactAvatarWidget) holder.get(R.id.list_item_group_info_member_avatar);

        TextView tvAdmin = (TextView) holder
                .get(R.id.list_item_group_info_member_admin);

        if (userModel != null) {

            // With no logged-in user the name view is not written, while the note and avatar still
            // are.
            if(loginUser!=null){
                if (loginUser.getUserId() == userModel.getUserId()) {

                    EmojiFactory.setText(tvName, BabaApplication.getAppContext().getResources().getString(R.string.baba_grpchat_me));

                } else {
                    EmojiFactory.setText(tvName, userModel.getNotificationName(true));

                }
            }



            EmojiFactory.setText(tvNote, userModel.getDisPlayNote());

            imgAvatar.setUserOrGroup(userModel, null);

        }

        // GONE removes the label's space, unlike INVISIBLE.
        tvAdmin.setVisibility(admin ? View.VISIBLE : View.GONE);
        // Controls whether the item layout accepts presses, as set by the constructor.
        rlyItem.setEnabled(clickEnabled);
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder,
                              int position, ViewGroup itemviewGroup) {

        View itemView = super.creatItemView(context, holder, position,
                itemviewGroup);

        // drawItemView fetches these views through holder.get, so a view id used there must first
        // be registered here.
        holder.set(itemView, R.id.list_item_group_info_member_name);

        holder.set(itemView, R.id.list_item_group_info_member_note);

        holder.set(itemView, R.id.list_item_group_info_member_avatar);

        holder.set(itemView, R.id.list_item_group_info_member_admin);

        holder.set(itemView, R.id.item_layout);

        return itemView;
    }

    @Override
    public void onItemClick(Context context) {
        super.onItemClick(context);

        // Passes only the user id, not the model.
        if (clickCallBack != null && userModel != null) {
            clickCallBack.onItemClick(userModel.getUserId());
        }
    }

    public UserModel getUserModel() {
        return userModel;
    }

}

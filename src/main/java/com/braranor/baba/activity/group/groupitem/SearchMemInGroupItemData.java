/*
 * Draws a group-member row for a search result, using the same layout and view ids as the
 * group-info member row. When the user is the logged-in user, the row shows the "me" string and
 * the note. Otherwise the search model writes the name and note, highlighted against the search
 * key: SearchUserModel through its group-member method, any other model through the generic one.
 * If the user or the logged-in user is missing, both texts are cleared. The avatar is always set
 * from the search model's user and group model.
 */
package com.braranor.baba.activity.group.groupitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.search.model.SearchModel;
import com.braranor.cocovoice.activity.search.model.SearchUserModel;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class SearchMemInGroupItemData extends BaseListItemData {

    private CurrentUser loginUser;

    private SearchModel searchModel;

    private UserModel userModel;

    private Context context;

    private boolean admin;

    /**
     * Passed unchanged to the highlight methods, which also get the stored context.
     */
    private String searchKey;

    private boolean clickEnabled;

    public SearchMemInGroupItemData(Context mContext, SearchModel mSearchModel, String key, boolean isAdmin, boolean isEnableClick) {

        // Taken from the search model and may be null. Drawing then clears name and note.
        userModel = mSearchModel.getmUserInfoDB();

        admin = isAdmin;

        clickEnabled = isEnableClick;

        loginUser = LoginedUserMgr.getCurrentLoginedUser();

        searchModel = mSearchModel;

        searchKey = key;

        context = mContext;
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

        // Both are needed because the branch compares their ids; clearing the texts otherwise
        // stops a recycled view from showing a previous row's name.
        if (userModel != null && loginUser != null) {

            if (loginUser.getUserId() == userModel.getUserId()) {

                EmojiFactory.setText(tvName, BabaApplication.getAppContext().getResources().getString(R.string.baba_grpchat_me));
                EmojiFactory.setText(tvNote, userModel.getDisPlayNote());

            } else if (searchModel instanceof SearchUserModel) {

                ((SearchUserModel) searchModel).setGroupMemberTitleHight(searchKey, tvName, tvNote, this.context);

            } else {
                // Any other SearchModel subtype uses the generic highlighter, which fills the same
                // two views.
                searchModel.setTitleHight(searchKey, tvName, tvNote, this.context);
            }

        } else {
            tvName.setText("");
            tvNote.setText("");
        }

        // Runs outside the null check, so a group model can still set the avatar when the user
        // model is null.
        imgAvatar.setUserOrGroup(searchModel.getmUserInfoDB(), searchModel.getGroupModel());

        tvAdmin.setVisibility(admin ? View.VISIBLE : View.GONE);
        rlyItem.setEnabled(clickEnabled);
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder,
                              int position, ViewGroup itemviewGroup) {

        View itemView = super.creatItemView(context, holder, position,
                itemviewGroup);

        // Same ids as the group-info member layout; each one fetched in drawItemView must be
        // registered here.
        holder.set(itemView, R.id.list_item_group_info_member_name);

        holder.set(itemView, R.id.list_item_group_info_member_note);

        holder.set(itemView, R.id.list_item_group_info_member_avatar);

        holder.set(itemView, R.id.list_item_group_info_member_admin);

        holder.set(itemView, R.id.item_layout);

        return itemView;
    }

    @Override
    public void onItemClick(Context context) {
        // Adds nothing to the base click handling; this row has no callback.
        super.onItemClick(context);


    }

    public UserModel getUserModel() {
        return userModel;
    }

}

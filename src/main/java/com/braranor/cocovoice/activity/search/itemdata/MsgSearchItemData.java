/*
 * Row for a message search hit: it keeps SearchItemData's model, layout and click routing, but
 * also registers and fills a msg_time view with the model's message time. Unlike the parent, it
 * does not make the name fake bold.
 */
package com.braranor.cocovoice.activity.search.itemdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.search.model.SearchModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class MsgSearchItemData extends SearchItemData {

  public MsgSearchItemData(SearchModel mSearchModel, String searchKey, Context mContext) {
    super(mSearchModel, searchKey, mContext);
  }

  @Override
  public int getItemLayout() {
    return super.getItemLayout();
  }

  @Override
  public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
    TextView txtName = (TextView) holder.get(R.id.search_name);
    TextView txtMsg = (TextView) holder.get(R.id.search_msg);
    ImageView imgGroupChatIcon = (ImageView) holder.get(R.id.item_ic_group);
    // The model highlights the search key in the name and message views itself.
    mSearchModel.setTitleHight(searchKey, txtName, txtMsg, mContext);

    TextView txtMsgTime = (TextView) holder.get(R.id.msg_time);
    mSearchModel.setMsgTime(txtMsgTime);

    ContactAvatarWidget mAvatarView = (ContactAvatarWidget) holder.get(R.id.search_avatar);
    // A public account model wins for the avatar; otherwise the user and group models are passed
    // together.
    if (mSearchModel.getPublicAccountModel() != null) {
      mAvatarView.setPublicAccount(mSearchModel.getPublicAccountModel());
    } else {
      mAvatarView.setUserOrGroup(mSearchModel.getmUserInfoDB(), mSearchModel.getGroupModel());
    }
    // isGroupChat is true only for session or message models with chat type 1.
    if (isGroupChat())
      imgGroupChatIcon.setVisibility(View.VISIBLE);
    else
      imgGroupChatIcon.setVisibility(View.GONE);
    imgGroupChatIcon.setImageResource(R.drawable.ic_group);
    View v = holder.get(R.id.contact_bottom_divider);
    if (v != null) {
      // INVISIBLE keeps the divider's space, so rows keep one height whether or not the foot line
      // shows.
      v.setVisibility(isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
    View v = super.creatItemView(context, holder, position, parent);
    holder.set(v, R.id.search_name);
    holder.set(v, R.id.search_msg);
    holder.set(v, R.id.search_avatar);
    // msg_time is the one view SearchItemData.creatItemView does not register; drawItemView reads
    // it.
    holder.set(v, R.id.msg_time);
    holder.set(v, R.id.item_ic_group);
    holder.set(v, R.id.contact_bottom_divider);
    return v;
  }

  @Override
  public void onItemClick(Context context) {
    super.onItemClick(context);
  }

  @Override
  public SearchModel getSearchModel() {
    return super.getSearchModel();
  }

}

/*
 * Default row for a search hit wrapping a SearchModel. It chooses a layout by model type and draws
 * the highlighted name and text, the avatar, the group icon and the divider. On click it routes by
 * model type to a chat, the chat-history search page or a public account page. It also gives index
 * and sort keys from the model's display name and name alpha, and carries a session time set from
 * outside for SessionModelComparator.
 */
package com.braranor.cocovoice.activity.search.itemdata;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.search.Comparator.SessionModelComparator;
import com.braranor.cocovoice.activity.search.model.SearchModel;
import com.braranor.cocovoice.activity.search.model.SearchMsgModel;
import com.braranor.cocovoice.activity.search.model.SearchSessionModel;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;

public class SearchItemData extends BaseListItemData implements SessionModelComparator.SessionModelComparatorData {
  private static final String logTag = SearchItemData.class.getSimpleName();
  protected SearchModel mSearchModel;
  protected String searchKey;
  protected Context mContext;
  /**
   * Stays 0 until setSessionTime is called.
   */
  private long sessionTime;

  public SearchItemData(SearchModel mSearchModel, String searchKey, Context mContext) {
    this.mSearchModel = mSearchModel;
    this.searchKey = searchKey;
    this.mContext = mContext;
  }

  @Override
  public int getItemLayout() {
    // Server public accounts use their own layout; every other type uses list_item_search.
    if (mSearchModel.getType() == SearchModel.SEARCH_PUBLICACCOUNT_FROMSERVER) {
      return R.layout.list_item_search_publicaccount_from_server;
    }
    return R.layout.list_item_search;
  }

  @Override
  public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
    TextView txtName = (TextView) holder.get(R.id.search_name);
    TextView txtMsg = (TextView) holder.get(R.id.search_msg);
    ImageView imgGroupChatIcon = (ImageView) holder.get(R.id.item_ic_group);
    HelperFunc.setFakeBoldText(txtName);
    mSearchModel.setTitleHight(searchKey, txtName, txtMsg, mContext);

    ContactAvatarWidget mAvatarView = (ContactAvatarWidget) holder.get(R.id.search_avatar);
    if (mSearchModel.getPublicAccountModel() != null) {
      mAvatarView.setPublicAccount(mSearchModel.getPublicAccountModel());
    } else {
      mAvatarView.setUserOrGroup(mSearchModel.getmUserInfoDB(), mSearchModel.getGroupModel());
    }
    if (isGroupChat())
      imgGroupChatIcon.setVisibility(View.VISIBLE);
    else
      imgGroupChatIcon.setVisibility(View.GONE);
    imgGroupChatIcon.setImageResource(R.drawable.ic_group);
    View v = holder.get(R.id.contact_bottom_divider);
    if (v != null) {
      v.setVisibility(isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
    }
  }

  protected boolean isGroupChat() {
    // Only session and message models can count as group chats, and only when their chat type is
    // 1; other models never show the group icon.
    return (mSearchModel instanceof SearchSessionModel || mSearchModel instanceof SearchMsgModel)
        && mSearchModel.getChatType() == 1;
  }

  @Override
  public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
    View v = super.creatItemView(context, holder, position, parent);
    holder.set(v, R.id.search_name);
    holder.set(v, R.id.search_msg);
    holder.set(v, R.id.search_avatar);
    holder.set(v, R.id.item_ic_group);
    holder.set(v, R.id.contact_bottom_divider);

    TextView msgTx = (TextView) holder.get(R.id.search_msg);
    return v;
  }

  @Override
  public void onItemClick(Context context) {
    if (mSearchModel != null) {
      switch (mSearchModel.getType()) {
        case 0:
          // Chat starts use the context given to the constructor, while page starts below use the
          // context passed to the click.
          ChatUtil.startP2pChatActivity(getActivityContext(), mSearchModel.getSessionId());
          break;
        case 2:
          ChatUtil.startGroupChatActivity(getActivityContext(), mSearchModel.getSessionId());
          break;
        case 3:
          SearchMsgModel m = (SearchMsgModel) mSearchModel;
          // A single matching message opens its chat at that row through CHAT_SEARCHKEY_ROWID;
          // several matches open the chat-history search page with the key and the message model.
          if (m.isOneMsg()) {
            Intent intent = ChatUtil.getChatIntent(getActivityContext(), m.getSessionId(), m.getChatType());
            intent.putExtra("CHAT_SEARCHKEY_ROWID", m.getRowId());
            ChatUtil.startChatActivity(getActivityContext(), intent);
          } else {
            Intent moreMsgIntent = new Intent();
            moreMsgIntent.putExtra("search_key", searchKey);
            moreMsgIntent.putExtra("search_msg", m);
            SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_SEARCH_CHAT_HISTORYS, moreMsgIntent);
          }
          break;
        case 4:
          ChatUtil.startChatActivity(getActivityContext(), mSearchModel.getSessionId(), mSearchModel.getChatType());
          break;
        case 6:
        case 5:
          // Types 5 and 6 need a public account model: a followed account opens its chat,
          // otherwise its info page by pid; with no model nothing happens.
          if (mSearchModel.getPublicAccountModel() != null) {
            if (mSearchModel.getPublicAccountModel().isFollow()) {
              ChatUtil.startPublicAccountChatActivity(getActivityContext(), mSearchModel.getSessionId());
            } else {
              Intent followIntent = new Intent();
              followIntent.putExtra("cocoIdIndex", mSearchModel.getPublicAccountModel().getPid());
              followIntent.putExtra("intent_switchfragment_key", false);
              SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_PUBLICACCOUNT_INFO,
                  followIntent);
            }
          }
          break;
        default:
          break;
      }
    }
  }

  private Context getActivityContext() {
    return mContext;
  }

  public SearchModel getSearchModel() {
    return mSearchModel;
  }

  @Override
  public String getIndex() {
    // Falls back to "" when getAlpha gives null, so this never returns null.
    String index = HelperFunc.getAlpha(mSearchModel.getDisplayName());
    return index == null ? "" : index;
  }

  @Override
  public String getSortKey() {

    return mSearchModel.getNameAlpha();
  }

  @Override
  public long getSessionTime() {

    return this.sessionTime;
  }

  /**
   * Set from outside; getSessionTime returns it to SessionModelComparator.
   */
  public void setSessionTime(long time) {
    this.sessionTime = time;
  }

}

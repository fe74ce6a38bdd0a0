/*
 * Entry row that offers a server search for public accounts matching the typed key. It shows
 * "Search <key>" with the key highlighted, a fixed public-accounts caption and a fixed icon. On
 * click it opens SearchSrvPubAccountFragment through MainTabActivity with the key. It holds no
 * model; everything it draws comes from the key and app resources.
 */
package com.braranor.cocovoice.activity.search.itemdata;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.search.SearchConstants;
import com.braranor.cocovoice.activity.search.SearchUtil;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;

public class SearchSrvPubAccountItemData extends BaseListItemData {
  private static final String logTag = SearchSrvPubAccountItemData.class.getSimpleName();
  protected String searchKey;
  protected Context mContext;

  public SearchSrvPubAccountItemData(String searchKey, Context mContext) {
    this.searchKey = searchKey;
    this.mContext = mContext;
  }

  @Override
  public int getItemLayout() {

    return R.layout.list_item_search;
  }

  @Override
  public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
    TextView txtName = (TextView) holder.get(R.id.search_name);
    TextView txtMsg = (TextView) holder.get(R.id.search_msg);
    ImageView imgGroupChatIcon = (ImageView) holder.get(R.id.item_ic_group);
    HelperFunc.setFakeBoldText(txtName);
    // With an empty key the name view keeps its previous text.
    if (!TextUtils.isEmpty(searchKey)) {
      // This local shadows the field: for key "abc" it is the full text "Search abc", while
      // this.searchKey is the part highlighted.
      String searchKey = BabaApplication.getAppContext().getString(R.string.Search) + " " + this.searchKey;

      txtName.setText(SearchUtil.getHightStringBuilder(this.searchKey, txtName, searchKey, BabaApplication
          .getAppContext().getString(R.string.Search)));
    }
    txtMsg.setText(R.string.baba_publicaccounts);
    txtMsg.setVisibility(View.VISIBLE);
    ContactAvatarWidget mAvatarView = (ContactAvatarWidget) holder.get(R.id.search_avatar);

    // No image source is passed, only the public-accounts drawable.
    mAvatarView.loadImage(null, BabaApplication.getAppContext().getResources()
        .getDrawable(R.drawable.icon_public_accounts));
    // The group icon is always hidden for this row.
    imgGroupChatIcon.setVisibility(View.GONE);
    View v = holder.get(R.id.contact_bottom_divider);
    if (v != null) {
      v.setVisibility(isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
    View v = super.creatItemView(context, holder, position, parent);
    holder.set(v, R.id.search_name);
    holder.set(v, R.id.search_msg);
    holder.set(v, R.id.search_avatar);
    holder.set(v, R.id.item_ic_group);
    holder.set(v, R.id.contact_bottom_divider);
    return v;
  }

  @Override
  public void onItemClick(Context context) {

    Intent intent = new Intent(context, MainTabActivity.class);
    // The page is SearchSrvPubAccountFragment, which reads key_search_keyword as
    // its starting keyword.
    intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_SEARCH_SRV_PUBACCOUNT);
    // The type goes along with the keyword.
    intent.putExtra("key_search_type", SearchConstants.TYPE_SRV_PUB_ACCOUNT);
    intent.putExtra("key_search_keyword", searchKey);
    // Inside MainTabActivity it goes through startMainTabActivity; any other context uses a plain
    // startActivity.
    if (context instanceof MainTabActivity) {
      MainTabActivity.startMainTabActivity(context, intent);
    } else {
      context.startActivity(intent);
    }
  }
}

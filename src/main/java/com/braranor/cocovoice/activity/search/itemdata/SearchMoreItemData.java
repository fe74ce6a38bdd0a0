/*
 * "More results" row for one search category. It shows a title chosen by the request bean's type.
 * On click it opens MainTabActivity on the single-type search page with that type and keyword.
 */
package com.braranor.cocovoice.activity.search.itemdata;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.activity.search.manager.SearchResult;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class SearchMoreItemData extends BaseListItemData {
  public Context context;
  public SearchRequestBean requestBean;
  public SearchResult result;

  public SearchMoreItemData(Context context, SearchRequestBean requestBean) {
    this.context = context;
    this.requestBean = requestBean;
  }

  @Override
  public int getItemLayout() {
    return R.layout.list_item_search_more;
  }

  @Override
  public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
    View v = super.creatItemView(context, holder, position, parent);
    holder.set(v, R.id.txt_search_more_title);
    holder.set(v, R.id.contact_bottom_divider);
    return v;
  }

  @Override
  public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
    // With no request bean the title and divider are left as they are.
    if (requestBean != null) {
      TextView txtMoreSearch = (TextView) holder.get(R.id.txt_search_more_title);
      txtMoreSearch.setText(titleForType(requestBean.type));
      View v = holder.get(R.id.contact_bottom_divider);
      if (v != null) {
        v.setVisibility(isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
      }
    }
  }

  @Override
  public void onItemClick(Context context) {
    super.onItemClick(context);
    Intent intent = new Intent(context, MainTabActivity.class);
    intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_SEARCH_SINGLE);
    intent.putExtra("key_search_type", requestBean.type);
    intent.putExtra("key_search_keyword", requestBean.keyword);
    // Inside MainTabActivity it goes through startMainTabActivity; any other context uses a plain
    // startActivity.
    if (context instanceof MainTabActivity) {
      MainTabActivity.startMainTabActivity(context, intent);
    } else {
      context.startActivity(intent);
    }
  }

  /**
   * Type 1 gives the more-contacts title, 2 chat history, 3 call history, 4 groups and 5 followed
   * public accounts, all read through the application context; any other type gives an empty
   * title.
   */
  private String titleForType(int type) {
    String result = "";
    switch (type) {
      case 1: {
        result = BabaApplication.getAppContext().getResources().getString(R.string.baba_search_morecontacts);
        break;
      }

      case 2: {
        result = BabaApplication.getAppContext().getResources().getString(R.string.baba_search_morechathistory);
        break;
      }

      case 3: {
        result = BabaApplication.getAppContext().getResources().getString(R.string.baba_search_morecallhistory);
        break;
      }
      case 4: {
        result = BabaApplication.getAppContext().getResources().getString(R.string.baba_search_moregroups);
        break;
      }

      case 5: {
        result = BabaApplication.getAppContext().getResources().getString(R.string.baba_search_morepubaccfollowed);
        break;
      }

      default:
        break;

    }
    return result;
  }
}

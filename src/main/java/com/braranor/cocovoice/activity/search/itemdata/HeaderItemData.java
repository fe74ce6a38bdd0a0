/*
 * List row that shows a section heading: it inflates listview_item_search_head, keeps the heading
 * text given to the constructor and draws it into the alpha text view, and it matches no filter
 * key and shows no index.
 */
package com.braranor.cocovoice.activity.search.itemdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class HeaderItemData extends BaseListItemData {
  private String index;
  private String indexDisplay;

  public HeaderItemData(String indexDisplay) {
    this.indexDisplay = indexDisplay;
  }

  @Override
  public String getIndex() {
    return index;
  }

  @Override
  public String getSortKey() {
    return getIndex();
  }

  @Override
  public String getIndexDisplay() {

    return indexDisplay;
  }

  @Override
  public boolean filter(String key) {
    return false;
  }

  @Override
  public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
    TextView txtAlpha = (TextView) holder.get(R.id.listview_with_index_item_alpha);
    txtAlpha.setText(this.indexDisplay);
  }

  @Override
  public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
    // The alpha view is registered in the holder when the row is created so drawItemView can fetch
    // it on every redraw of a reused view.
    View v = super.creatItemView(context, holder, position, parent);
    holder.set(v, R.id.listview_with_index_item_alpha);
    return v;
  }

  @Override
  public int getItemLayout() {
    return R.layout.listview_item_search_head;
  }


  @Override
  public boolean needShowIndex() {

    return false;
  }

}

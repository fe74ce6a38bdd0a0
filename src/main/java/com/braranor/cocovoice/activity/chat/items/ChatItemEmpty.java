/*
 * Blank spacer row in the list; it supplies only a layout and draws nothing of its own.
 */
package com.braranor.cocovoice.activity.chat.items;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.CacheBaseListItemData;

public final class ChatItemEmpty extends CacheBaseListItemData {

  @Override
  public int getSubItemLayout() {
    return R.layout.list_item_split_empty;
  }
}

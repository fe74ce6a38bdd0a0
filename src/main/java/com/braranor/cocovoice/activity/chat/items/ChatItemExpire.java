/*
 * Chat row for an expired message, always drawn with a received-side layout.
 */
package com.braranor.cocovoice.activity.chat.items;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;

public class ChatItemExpire extends BaseChatItem {

  public ChatItemExpire(ChatMessageModel msgInfo, ChatItemActions actions) {
    super(msgInfo, actions);
  }

  /**
   * Offers only delete and more options, with no reply or forward entries.
   */
  @Override
  public void updateMenu(ICocoContextMenu menu) {
    menu.setHeaderTitle(R.string.message);
    menu.addItem(2, R.string.Delete);
    menu.addItem(11, R.string.baba_menu_moreoption);
  }

  @Override
  public int getSubItemLayout() {
    return isSubMergedUi() ? R.layout.chat_expire_grecv : R.layout.chat_expire_recv;
  }

  /**
   * Turns off the avatar long-press action for this row.
   */
  @Override
  protected boolean enableAvatarLongClick(){
    return false;
  }
}

/*
 * Holds the shared click and long-click listeners that chat rows attach to their views, plus
 * helpers that pass calls on to the chat controller. Each listener reads the row's BaseChatItem
 * from the clicked view's tag, so a row must set itself as that tag before the listener can act,
 * and a missing tag makes most handlers do nothing. Long-pressing a message builds a context menu
 * and lets the item fill it with numbered entries. The chosen id then comes back through one
 * handler that calls the controller or the message model. The link and rich-media helpers add the
 * controller's trust state and public account model before handing off to PageUtil.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.control.IChatControl;
import com.braranor.cocovoice.activity.chat.image.ChatPicManager;
import com.braranor.cocovoice.activity.chat.mention.GifServiceImpl;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.util.PageUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;

public class ChatItemActions {
  /**
   * Shared by every listener and helper here; all actions the rows trigger end up on this
   * controller.
   */
  private IChatControl chatControl;

  public ChatItemActions(IChatControl chatControl) {
    this.chatControl = chatControl;
  }

  /**
   * Created once per instance and reused by every row, so it keeps no per-row state; the item
   * comes from the view tag on each click.
   */
  private OnClickListener avatarClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      BaseChatItem itemData = (BaseChatItem) v.getTag();

      if (itemData != null) {
        itemData.showUserInfo(v.getContext());
      }
    }
  };

  public OnClickListener getAvatarClick() {
    return this.avatarClickListener;
  }

  /**
   * Passes the sender id to the controller's dealAt, and returns true even when the tag is
   * missing, so the long press is always consumed.
   */
  private OnLongClickListener avatarLongClickListener = new OnLongClickListener() {

    @Override
    public boolean onLongClick(View v) {
      BaseChatItem item = (BaseChatItem) v.getTag();
      if (item != null) {

        chatControl.dealAt(item.getFromId());

      }
      return true;
    }
  };

  public OnLongClickListener getAvatarLongClick() {
    return avatarLongClickListener;
  }

  /**
   * Ignores the view tag and always opens the profile for the fixed id 10000.
   */
  private OnClickListener cocoteamClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      ChatUtil.showUserInfo(v.getContext(), 10000L);
    }
  };

  public OnClickListener getCocoteamClick() {
    return cocoteamClickListener;
  }

  /**
   * Jumps to the message this one replies to, acting only when the message, its relate data, the
   * sender uid and the relate message id are all present.
   */
  private OnClickListener replyItemClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      final BaseChatItem itemData = (BaseChatItem) v.getTag();

      if (itemData != null) {
        ChatMessageModel msgInfo = itemData.getMessageDBInfo();
        if (msgInfo != null) {
          RelateMsgPB relateMsgPB = msgInfo.getRelateMsgPB();
          if (relateMsgPB != null
                  && relateMsgPB.sender_uid != null
                  && relateMsgPB.relate_msg_id != null) {
            chatControl.goSelectReplyItem(relateMsgPB.sender_uid, relateMsgPB.relate_msg_id);
          }
        }
      }
    }
  };

  public OnClickListener getReplyItemClickListener() {
    return replyItemClickListener;
  }

  private OnClickListener msgClickListener = new OnClickListener() {
    @Override
    public void onClick(final View v) {
      final BaseChatItem itemData = (BaseChatItem) v.getTag();

      if (itemData != null) {
        itemData.doClickAction(v.getContext());
      }
    }
  };

  public OnClickListener getMsgClick() {
    return msgClickListener;
  }

  private OnLongClickListener msgLongClickListener = new OnLongClickListener() {
    // The menu ids match the ones items add in updateMenu: for example 1 is added under the reply
    // label, 2 under Delete, 4 under forward and 11 under more options.
    private ICocoContextMenu.ICocoContextMenuItemClickListener menuItemClickListener = new ICocoContextMenu.ICocoContextMenuItemClickListener() {
      @Override
      public void onCocoContextMenuItemClick(final Context aContext, final int id) {
        // A null selectedItem means no item is waiting for a choice, so a repeated menu callback
        // does nothing.
        if (selectedItem != null) {
          switch (id) {
            case 1: {
              ChatMessageModel chatMessage = selectedItem.getMessageDBInfo();
              if (chatMessage != null) {
                chatControl.onClickReplyMsg(chatMessage);
              }
              break;
            }
            case 3:
              ChatMessageModel msgInfo = selectedItem.getMessageDBInfo();
              if (msgInfo != null) {
                msgInfo.copyContentData();
              }
              break;
            case 2:
              // Deletion waits for confirmation; the message is read now, so clearing selectedItem
              // below does not change what the dialog deletes.
              showDeleteConfirm(aContext, selectedItem.getMessageDBInfo());
              break;
            case 11:
              ChatMessageModel messageInfo = selectedItem.getMessageDBInfo();
              // Enters selection mode, preselecting this message's row when its model is
              // available.
              if (messageInfo == null) {
                chatControl.setSelectMode(true);
              } else {
                chatControl.setSelectMode(true, messageInfo.getRowid());
              }
              break;
            case 6:
              ChatMessageModel msgInfoSave = selectedItem.getMessageDBInfo();
              if (msgInfoSave != null) {
                msgInfoSave.saveMediaToSomaFolder(true);
              }
              break;
           case 7:
              ChatMessageModel msgShareMoments = selectedItem.getMessageDBInfo();
              if (msgShareMoments != null) {
                msgShareMoments.shareMediaToSomaMoments(aContext);
              }
              break;
            case 4:
              chatControl.forwardMessage(aContext, selectedItem.getMessageDBInfo());
              break;
            case 8:
              chatControl.downloadSticker(aContext, selectedItem.getMessageDBInfo());
              break;
            case 5:
              ChatMessageModel message = selectedItem.getMessageDBInfo();
              // Only GIF messages are added; the loading indicator is shown before the server
              // call.
              if (message != null && message instanceof GifChatMessage) {
                chatControl.showLoading();
                GifServiceImpl.addGifOnServerAfterMessageSent(((GifChatMessage) message).getBlobObj(), true);
              }
              break;

          }
          // Cleared after every id, including unknown ones, so a later menu event cannot act on a
          // stale row.
          selectedItem = null;
        }
      }

      private void showDeleteConfirm(Context context, final ChatMessageModel message) {
        CocoAlertDialog.newBuilder(context).setTitle(R.string.confirm_tag)
            .setMessage(R.string.talk_delete_message_alert)
            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
              }
            }).setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                chatControl.deleteMessage(message);
              }
            }).create().show();
      }
    };

    // Set on each long press and read when the menu reports a choice; one field serves all rows,
    // so a new long press before the choice replaces the target.
    private BaseChatItem selectedItem;

    @Override
    public boolean onLongClick(final View v) {
      // Returning false when the view carries no item leaves the press unconsumed for other
      // handlers.
      selectedItem = (BaseChatItem) v.getTag();
      if (selectedItem == null) {
        return false;
      }

      ICocoContextMenu menu = CocoContextMenu.createContextMenu(v.getContext());
      menu.setCocoMenuItemClickListener(menuItemClickListener);
      // The item decides which entries appear; the listener is set first so every entry routes to
      // menuItemClickListener.
      selectedItem.updateMenu(menu);
      menu.show();
      return true;
    }

  };

  public OnLongClickListener getMsgLongClick() {
    return msgLongClickListener;
  }

  private OnClickListener resendClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      final BaseChatItem itemData = (BaseChatItem) v.getTag();

      if (itemData != null) {
        showResendDialog(itemData, v);
      }
    }
  };

  public OnClickListener getResendClick() {
    return resendClickListener;
  }

  /**
   * Only items whose send failed get the dialog, and a tap on any other item does nothing;
   * confirming resends the item's stored message.
   */
  private void showResendDialog(final BaseChatItem item, View view) {

    if (item.isSendFailed()) {
      CocoAlertDialog.newBuilder(view.getContext()).setMessage(R.string.delivery_fail_resend)
          .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
          })
          .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              ChatMessageHelper.reSendMessage(item.getMessageDBInfo());
            }
          }).create().show();
    }
  }

  public ChatPicManager getChatPicManager() {
    return this.chatControl.getChatPicManager();
  }

  public void checkAudioCallback() {
    chatControl.checkAudioCallback();
  }

  public void dealRichMediaUrl(Context context, String url, int pageType) {
    PageUtil.dealRichMediaUrl(context, url, chatControl.isTrustSession(),
        chatControl.getPublicAccountModel(), pageType);
  }

  /**
   * Uses -1 as the rich-media page type when the caller has none.
   */
  public void dealLink(Context activity, String url, boolean checkFromTrust) {
    dealLink(activity, url, checkFromTrust, -1);
  }

  public void dealLink(Context activity, String url, boolean checkFromTrust, int richMediaUrlPageType) {
    // Empty urls, null contexts and contexts that are not a CocoBaseActivity are ignored without
    // any message.
    if (!TextUtils.isEmpty(url) && activity != null && activity instanceof CocoBaseActivity) {
      boolean handleTrustProtocol = false;
      // Trust handling is on only if the caller asks for it and the session is trusted; with
      // checkFromTrust false it stays off whatever the session.
      if (checkFromTrust) {
        handleTrustProtocol = chatControl.isTrustSession();
      }

      PageUtil.dealSomaUri((CocoBaseActivity) activity, Uri.parse(url), handleTrustProtocol,
          chatControl.getPublicAccountModel(), 1, richMediaUrlPageType);
    }
  }



  public IChatControl getControl() {
    return chatControl;
  }
}

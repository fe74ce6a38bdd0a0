/*
 * Holds one set of click and long-click listeners that every chat row shares, plus thin wrappers
 * around the ChatView it is built with. Rows store their ChatItemBase as the view tag, so each
 * listener reads getTag and skips views whose tag is null. It then routes to either the item
 * (profile, content open) or the ChatView (mention, reply jump, resend prompt). Long presses go to
 * a single LongClickHandler, which builds the item's ActionSheet and hands the choice to
 * MenuItemHandler. The ChatView is set once in the constructor and is used by several listeners,
 * so it has to be non-null before they fire.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.control.ChatView;
import com.braranor.cocovoice.activity.chat.imagecache.ChatPicManager;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.selvevik.javaserver.imchatserver.proto.RelateMsgPB;

public class ChatItemActions {
    /**
     * A tap on this view opens the profile of the tagged item's sender, using the tapped view's
     * context.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ChatItemBase base = (ChatItemBase) v.getTag();
            if (base != null) {
                base.openSenderProfile(v.getContext());
            }
        }
    };
    /**
     * Reports the sender uid through dealAt. Returning true consumes the long press so no
     * click follows.
     */
    private View.OnLongClickListener contentLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            ChatItemBase base = (ChatItemBase) v.getTag();
            if (base != null) {
                listener.dealAt(base.getSenderUid());
            }
            return true;
        }


    };
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignores which row was tapped: every tap opens the same chat, fixed at id 10000L.
            CallUtil.openChatByCocoId(v.getContext(), 10000L);
        }
    };
    private View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ChatItemBase chatItem = (ChatItemBase) v.getTag();
            if (chatItem != null) {
                ChatMessageModel messageModel = chatItem.getChatMessage();
                if (messageModel != null) {
                    RelateMsgPB relateMsgPB = messageModel.getRelateMsgPB();
                    // The jump needs both the sender uid and the related message id. A message
                    // that is not a reply, or that lacks either field, makes the tap do nothing.
                    if (relateMsgPB != null && relateMsgPB.sender_uid != null && relateMsgPB.relate_msg_id != null) {
                        listener.goSelectReplyItem(relateMsgPB.sender_uid, relateMsgPB.relate_msg_id);
                    }
                }
            }
        }
    };
    private View.OnClickListener openClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ChatItemBase base = (ChatItemBase) v.getTag();
            if (base != null) {
                // Each item type decides what opening means through its own onContentClick; for
                // example, VoipMessageItem places a call and WebclipItem opens its URL.
                base.onContentClick(v.getContext());
            }
        }
    };
    /**
     * A single handler serves every row. It keeps the long-pressed item in selectedItem until
     * MenuItemHandler acts on the chosen menu entry.
     */
    private View.OnLongClickListener longClickListener = new LongClickHandler(this);
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ChatItemBase item = (ChatItemBase) v.getTag();
            if (item != null) {
                // The tap only does something for a message whose send failed; for any other item,
                // showResendDialog shows nothing.
                showResendDialog(item, v);
            }
        }
    };
    ChatView listener;


    public ChatItemActions(ChatView plug) {
        this.listener = plug;
    }


    public View.OnClickListener getContentClickListener() {
        return contentClickListener;
    }

    public View.OnLongClickListener getContentLongClickListener() {
        return contentLongClickListener;
    }


    public View.OnClickListener getOpenClickListener() {
        return openClickListener;
    }


    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public View.OnClickListener getMenuClickListener() {
        return menuClickListener;
    }

    public View.OnClickListener getReplyClickListener() {
        return replyClickListener;
    }

    /**
     * Show a dialog to prompt user to resend the failed message
     */
    private void showResendDialog(final ChatItemBase item, View v) {
        // Cancel has an empty listener, so it only dismisses the dialog. OK hands the item's
        // message, as read at click time, to ChatMessageSender.resendMessage.
        if (item.isSendFailed()) {
            AlertDialogBuilder.with(v.getContext())
                    .setMessage(R.string.delivery_fail_resend)
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ChatMessageSender.resendMessage(item.getChatMessage());
                                }
                            }).build().show();
        }
    }


    /**
     * @return the {@link ChatPicManager} of the chat view
     */
    public ChatPicManager getChatPicManager() {
        return listener.getChatPicManager();
    }

    /**
     * Makes the chat the audio callback when none is set.
     */
    public void checkAudioCallback() {
        listener.checkAudioCallback();
    }

    /**
     * Open a web url
     *
     * @param url    url to open
     */
    public void openUrl(Context context, String url, int action) {
        // Passes whether the session is trusted and the chat's public account along with the URL.
        // context has to be a CocoBaseActivity, since it is cast with no check before the call.
        AdClickHandler.handleUrl((CocoBaseActivity) context, url, listener.isTrustSession(), listener.getPublicAccount(), 1, action);
    }

    /**
     * Open a {@link Uri} given as a string; empty strings are ignored
     *
     * @param context
     * @param uriStr    uri to open
     */
    public void openUri(Context context, String uriStr, boolean showTitle, int action) {
        // Null and empty strings both return here, before Uri.parse is reached.
        if (TextUtils.isEmpty(uriStr)) {
            return;
        }
        // A null context, or one that is not a CocoBaseActivity, is dropped with no error, so no
        // URI opens.
        if (context != null && context instanceof CocoBaseActivity) {
            // Progress is shown only when showTitle is set and the chat is a trusted session.
            boolean showProgress = showTitle ? listener.isTrustSession() : false;
            AdClickHandler.handleUri((CocoBaseActivity) context, Uri.parse(uriStr), showProgress, listener.getPublicAccount(), 1, action);
        }
    }

    public ChatView getListener() {
        return listener;
    }


}

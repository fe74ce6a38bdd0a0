/*
 * Shows a shared web link as a chat row, with the title, description and preview image from a
 * WebclipChatMessage. A tap opens the link through ChatItemActions.openUri. The menu offers reply
 * and recall only when the base class allows them; forward, delete and more options are always
 * present. Incoming rows have a separate sub-merged layout, while outgoing rows always use one
 * layout.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;

public class WebclipItem extends ChatItemBase {
    private WebclipChatMessage webclipMessage;

    public WebclipItem(ChatMessageModel message, ChatItemActions chatActions) {
        super(message, chatActions);
        webclipMessage = (WebclipChatMessage) message;

    }

    @Override
    public void createMenu(ActionSheet actionSheet) {
        actionSheet.setTitle(R.string.chats_descriptor_web_clip);
        if (canReply()) {
            actionSheet.addItem(1, R.string.baba_common_reply);
        }
        actionSheet.addItem(5, R.string.chat_forward);
        if (canRecall()) {
            actionSheet.addItem(3, R.string.baba_common_recall);
        }
        actionSheet.addItem(2, R.string.Delete);
        actionSheet.addItem(12, R.string.baba_menu_moreoption);
    }

    @Override
    public void bindView(ViewCache cache, int position, View convertView,
            ViewGroup parent) {
        View layoutMsg = cache.getView2(R.id.msgContent);
        // Tagging the content view lets the shared ChatItemActions listeners find this item from
        // the tapped view.
        layoutMsg.setTag(this);
        TextView webclip_title = (TextView) cache
                .getView2(R.id.webclip_title);
        TextView webclip_des = (TextView) cache
                .getView2(R.id.webclip_des);
        // An empty title hides its view, so no blank line takes space. The text is still set on
        // every bind.
        webclip_title.setVisibility(TextUtils.isEmpty(webclipMessage.getTitle()) ? View.GONE : View.VISIBLE);
        webclip_title.setText(webclipMessage.getTitle());
        // Without a description, the URL is shown in its place.
        webclip_des.setText(TextUtils.isEmpty(webclipMessage.getDescription()) ? webclipMessage
                .getUrl() : webclipMessage.getDescription());

        ImageViewEx webclip_avatar = (ImageViewEx) cache
                .getView2(R.id.webclip_Avatar);
        String image = webclipMessage.getImage();
        // The preview loads only when the message has an image; otherwise loadImage is not called
        // on this bind.
        if (!TextUtils.isEmpty(image)) {
            webclip_avatar.loadImage(image);
        }

        super.bindView(cache, position, convertView, parent);
    }

    @Override
    public View createView(Context context, ViewCache viewHolder, int index,
            ViewGroup parent) {
        View contentView = super.createView(context, viewHolder, index, parent);

        viewHolder.setViewFor(contentView, R.id.webclip_Avatar);
        viewHolder.setViewFor(contentView, R.id.webclip_title);
        viewHolder.setViewFor(contentView, R.id.webclip_des);

        return contentView;
    }

    @Override
    public void onContentClick(Context context) {
        // With showTitle false, openUri shows no progress whatever the session's trust, and action
        // -1 is passed on to AdClickHandler. An empty URL is ignored by openUri.
        host.openUri(context, webclipMessage.getUrl(), false, -1);
    }

    @Override
    public int getContentLayoutId() {
        if (fromOthers) {
            // Incoming messages.
            if (isSubMergedUi()) {
                return R.layout.chat_webclip_grecv;
            }
            return R.layout.chat_webclip_recv;
        } else {
            return R.layout.chat_webclip_send;
        }
    }

}

/*
 * Renders a shared web link as a chat bubble with an optional title, a description line and a
 * preview image, and opens the link on click. creatItemView registers the three sub-views in the
 * holder once. drawItemView then fills them from the WebclipChatMessage on each bind before
 * handing on to the base class.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;

public class ChatItemWebclip extends BaseChatItem  {
    private WebclipChatMessage webclipMessage;

    public ChatItemWebclip(ChatMessageModel msgInfo,
                           ChatItemActions actions) {
        super(msgInfo, actions);
        webclipMessage =  (WebclipChatMessage) msgInfo;
    }

    public void updateMenu(ICocoContextMenu menu){
        menu.setHeaderTitle(R.string.chats_descriptor_web_clip);
        // Reply is offered only when canReplyNow allows it; forward, delete and more options are
        // always added.
        if (canReplyNow()) {
            menu.addItem(1, R.string.baba_common_reply);
        }
        menu.addItem(4,R.string.chat_forward);
        menu.addItem(2,R.string.Delete);
        menu.addItem(11,R.string.baba_menu_moreoption);
    }

    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        View msgView = holder.get(R.id.msgContent);
        // Tagged with this item so listeners on the content view can find the message behind it.
        msgView.setTag(this);
        TextView titleView = (TextView) holder.get(R.id.webclip_title);
        TextView descriptionView = (TextView) holder.get(R.id.webclip_des);

        // An empty or null title hides the title row instead of leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(webclipMessage.getTitle()) ? View.GONE : View.VISIBLE);
        titleView.setText(webclipMessage.getTitle());
        // Falls back to the raw URL, so a link with no description still shows some text.
        String description = TextUtils.isEmpty(webclipMessage.getDescription()) ? webclipMessage.getUrl():webclipMessage.getDescription();
        descriptionView.setText(description);

        ImageViewEx avatarView = (ImageViewEx) holder.get(R.id.webclip_Avatar);
        String imgUrl = webclipMessage.getImage();
        // The image is loaded only when the message has an image URL; otherwise avatarView is left
        // untouched.
        if (!TextUtils.isEmpty(imgUrl)) {
            avatarView.loadImage(imgUrl);
        }
        super.drawItemView(holder, position, convertView, parent);
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View base = super.creatItemView(context, holder, position, parent);
        holder.set(base,R.id.webclip_Avatar);
        holder.set(base,R.id.webclip_title);
        holder.set(base,R.id.webclip_des);
        return base;
    }

    @Override
    public void doClickAction(Context context) {
        // Hands the stored URL to the shared link handler in m_actions.
        m_actions.dealLink(context, webclipMessage.getUrl(),false);
    }

    public int getSubItemLayout(){
        // Received items pick the merged-group layout when isSubMergedUi holds; sent items always
        // use the send layout.
        return isRevItem ? (isSubMergedUi() ? R.layout.chat_webclip_grecv : R.layout.chat_webclip_recv) : R.layout.chat_webclip_send;
    }
}

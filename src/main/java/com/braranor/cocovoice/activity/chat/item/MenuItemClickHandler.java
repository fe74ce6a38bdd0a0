/*
 * Handles the item chosen in the action sheet that a long press on a multi-entry rich media bubble
 * opens. It reaches that bubble through its MultiRichMediaLongClickListener owner. Item ids match
 * those added by MultiRichMediaBubble.createMenu: 2 asks to confirm a delete, 12 enters select
 * mode and 5 forwards one entry. Forwarding reads bubble.clickPos, which onLongClick sets from the
 * pressed row's tag before the user can pick an item.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;

class MenuItemClickHandler implements ActionSheet.ActionSheetListener{
    final MultiRichMediaLongClickListener owner;
    
    MenuItemClickHandler(MultiRichMediaLongClickListener owner) {
        this.owner = owner;
    }


    @Override
    public void onItemClick(Context context, int id) {
        // Without a bubble there is nothing to act on, so every item is ignored.
        if(owner.bubble==null)return;
        switch (id) {
            case 2:
                owner.showDeleteConfirm(context,owner.bubble.getChatMessage());
                break;
            case 12:
                ChatMessageModel msg =owner.bubble.getChatMessage();
                // Without a message, select mode starts with no row preselected; otherwise the
                // message's rowid is passed so that row starts selected.
                if(msg==null){
                    owner.bubble.host.getListener().setSelectMode(true);
                }else{
                    owner.bubble.host.getListener().setSelectMode(true,msg.getRowid());
                }
                break;
                
            case 5:
                // clickPos stays -1 until a long press stores a row tag, so a negative value means
                // no row is known.
                if (owner.bubble.clickPos < 0) {
                    AZusLog.e(MultiRichMediaBubble.TAG, "bad click Pos");
                    return;
                }

                WebclipChatMessage msg2 = new WebclipChatMessage();
                String pic, title, desc, url;
                // Tag 0 is the first entry and tag n is entry n-1 of the other list, so a press on
                // the row tagged 3 forwards getOtherRichMedias().get(2).
                if (owner.bubble.clickPos == 0) {
                    title = owner.bubble.richMediaBlob.getFirstRichMedia().title;
                    desc = owner.bubble.richMediaBlob.getFirstRichMedia().desc;
                    pic = owner.bubble.richMediaBlob.getFirstRichMedia().prewImgUrl;
                    url = owner.bubble.richMediaBlob.getFirstRichMedia().url;
                } else {
                    title = owner.bubble.richMediaBlob.getOtherRichMedias()
                            .get(owner.bubble.clickPos - 1).title;
                    desc = owner.bubble.richMediaBlob.getOtherRichMedias()
                            .get(owner.bubble.clickPos - 1).desc;
                    pic = owner.bubble.richMediaBlob.getOtherRichMedias()
                            .get(owner.bubble.clickPos - 1).prewImgUrl;
                    url = owner.bubble.richMediaBlob.getOtherRichMedias()
                            .get(owner.bubble.clickPos - 1).url;
                }

                // Only the chosen entry is forwarded, as a single web clip that keeps the original
                // message's fromtype.
                msg2.setTitle(title);
                msg2.setUrl(url);
                msg2.setDescription(desc);
                msg2.setImage(pic);
                msg2.setFromtype(owner.bubble.message.getFromtype());
                owner.bubble.host.getListener().forwardMessage(context, msg2);

                AZusLog.d(MultiRichMediaBubble.TAG, "clickPos ==  " + owner.bubble.clickPos + " title == " + title
                        + " " + "url == " + url);

                break;

            default:
                break;
        }
    }
}

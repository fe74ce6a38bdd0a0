/*
 * Renders a chat message that shares a whole sticker set as a title, a fixed description string
 * and the set's cover image. The constructor casts the message model and keeps its blob, whose
 * setID drives the menu, the cover URL and the click target. createView registers the three
 * content views in the ViewCache and bindView reads them back by id, so both methods must use the
 * same ids. The layout depends on message direction and on the merged-group UI flag.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.dao.model.blobs.ShareStickerBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.ShareStickerChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class ShareStickerItem extends ChatItemBase {
	
	private ShareStickerChatMessage stickerMessage;
	private ShareStickerBlob blob;
	
	public ShareStickerItem(ChatMessageModel chatMessage,ChatItemActions actions) {
		super(chatMessage,actions);
		// The cast throws ClassCastException for any other message type, so this item must only be
		// built for share-sticker messages.
		this.stickerMessage = (ShareStickerChatMessage)chatMessage;
		blob = stickerMessage.getBlobObj();
	}

	@Override
	public void createMenu(ActionSheet actionSheet) {
		actionSheet.setTitle(R.string.chats_descriptor_sticker);
		if(canReply()){
			actionSheet.addItem(1, R.string.baba_common_reply);
		}
		actionSheet.addItem(5, R.string.chat_forward);
		// The download entry appears only when the shared set is not already among the user's
		// custom stickers; forward, delete and more options are added in every case.
		if (StickerHelper.isNotInCustomStickers(blob.setID))
			actionSheet.addItem(9, R.string.sticker_download_button);
		if(canRecall()){
			actionSheet.addItem(3, R.string.baba_common_recall);
		}
		actionSheet.addItem(2, R.string.Delete);
		actionSheet.addItem(12, R.string.baba_menu_moreoption);
	}
	
	
	@Override
	public void bindView(ViewCache holder,final int position, View convertView,
			ViewGroup parent) {
		// Tagging the content view with this item lets a handler on that view reach the item, and
		// so its blob, from the view alone.
		holder.getView2(R.id.msgContent).setTag(this);
		TextView titleView = (TextView)holder.getView2(R.id.stickerset_title);
		TextView descView = (TextView)holder.getView2(R.id.stickerset_des);
		
		EmojiManager.setEmojiText(titleView, blob.stickerTitle);
		EmojiManager.setEmojiText(descView, AppUtils.getString(R.string.chats_sticker_share_desc));
		
		ImageViewEx imageViewEx = (ImageViewEx) holder.getView2(R.id.stickerset_Avatar);
		// The cover URL comes from setID alone, so every message sharing the same set shows the
		// same cover.
		imageViewEx.loadImage(StickerHelper.getCoverUrl(blob.setID));
		
		super.bindView(holder, position, convertView, parent);
	}

	@Override
	public View createView(Context context, ViewCache viewHolder,int position, ViewGroup viewGroup) {
		// The base view is created first; the ids registered next are the ones bindView later
		// fetches with getView2.
		View view = super.createView(context, viewHolder, position, viewGroup);
		viewHolder.setViewFor(view, R.id.stickerset_Avatar);
		viewHolder.setViewFor(view, R.id.stickerset_title);
		viewHolder.setViewFor(view, R.id.stickerset_des);
		return view;
	}
	
	@Override
	public void onContentClick(Context context) {
		StickerHelper.openStickerDetail(context, blob.setID, false);
	}

	@Override
	public int getContentLayoutId() {
		// Four layouts in all: received or sent, each with a merged-group variant chosen by
		// isSubMergedUi.
		if(isFromOthers()){
			return isSubMergedUi()?R.layout.chat_stickerset_grecv:R.layout.chat_stickerset_recv;
		}else{
			return isSubMergedUi()?R.layout.chat_stickerset_gsend:R.layout.chat_stickerset_send;
		}
	}
}

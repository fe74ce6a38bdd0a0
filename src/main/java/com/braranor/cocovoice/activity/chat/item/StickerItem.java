/*
 * Shows a single animated sticker in chat, played from a locally cached GIF file through a Fresco
 * controller. bindView builds the sticker's GIF URL from setID and stickerID and checks the
 * download cache; on a hit it builds the controller once and attaches it, otherwise it shows a
 * spinner. controller and controllerBound are per-item state, and createView clears
 * controllerBound for each new view so the kept controller is attached to that view on the next
 * bind. A click opens a sticker detail screen only when the file is cached.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.dao.model.blobs.StickerBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.StickerChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;

public class StickerItem extends ChatItemBase{
	
	private StickerChatMessage stickerMessage;
	private StickerBlob blob;

	/**
	 * Built once from the cached file path and reused on later binds; stays null until a non-empty
	 * path is found.
	 */
	private DraweeController controller;
	/**
	 * True once controller has been set on the current view, so rebinding the same view does not
	 * call setController again.
	 */
	private boolean controllerBound;
	
	public StickerItem(ChatMessageModel chatMessage,ChatItemActions actions) {
		super(chatMessage,actions);
		this.stickerMessage = (StickerChatMessage)chatMessage;
		blob = stickerMessage.getBlobObj();
	}

	@Override
	public void createMenu(ActionSheet actionSheet) {
		actionSheet.setTitle(R.string.chats_descriptor_sticker);
		if(canReply()){
			actionSheet.addItem(1, R.string.baba_common_reply);
		}
		// Forward is offered only when StickerHelper reports the set as available, whereas
		// share-sticker messages always offer it.
		if (StickerHelper.isStickerAvailable(blob.setID))
			actionSheet.addItem(5, R.string.chat_forward);
		if (StickerHelper.isNotInCustomStickers(blob.setID))
			actionSheet.addItem(9, R.string.sticker_download_button);
		if(canRecall()){
			actionSheet.addItem(3, R.string.baba_common_recall);
		}
		actionSheet.addItem(2, R.string.Delete);
		actionSheet.addItem(12, R.string.baba_menu_moreoption);
	}
	
	private void loadGif(String url, SimpleDraweeView simpleDraweeView) {
		// With an empty path no controller is built and nothing is attached; controller stays
		// null, so the next bind tries again.
		if(controller==null){
			final String filePath = DownloadManager2.getFilePath(url);
			if (!TextUtils.isEmpty(filePath)) {
				// Auto-play starts the animation as soon as the local file loads.
				controller = Fresco.newDraweeControllerBuilder()
						.setAutoPlayAnimations(true)
						.setUri(Uri.parse("file://" + filePath))
						.build();
			}
		}
		
		if(!controllerBound&& controller!=null){
			simpleDraweeView.setController(controller);
			controllerBound = true;
		}
	}
	
	@Override
	protected boolean usesPicIcons(){
		return true;
	}
	
	@Override
	public void bindView(ViewCache holder, final int position, View convertView, ViewGroup parent) {
		SimpleDraweeView messageContent = (SimpleDraweeView)holder.getView2(R.id.gifContent);
		messageContent.setTag(this);
		View progressBar = holder.getView2(R.id.loading_progress);
		// The sticker's file name is its id plus ".gif"; for stickerID 7 that is "7.gif" within
		// set setID.
		String imagePath = StickerHelper.getFileUrl(blob.setID, blob.stickerID + ".gif");
		// A cached file hides the spinner and shows the GIF. Without one, its download starts, the
		// view is INVISIBLE, which keeps its space in the layout, and the spinner shows.
		if(DownloadManager2.fetch(imagePath)!=null){
			if(progressBar!=null) progressBar.setVisibility(View.GONE);
			loadGif(imagePath, messageContent);
			messageContent.setVisibility(View.VISIBLE);
		}else{
			if(progressBar!=null) progressBar.setVisibility(View.VISIBLE);
			messageContent.setVisibility(View.INVISIBLE);
		}
		super.bindView(holder, position, convertView, parent);
	}

	@Override
	public View createView(Context context, ViewCache viewHolder,int position, ViewGroup viewGroup) {
		View view =  super.createView(context, viewHolder, position, viewGroup);
		viewHolder.setViewFor(view, R.id.gifContent);
		viewHolder.setViewFor(view, R.id.loading_progress);
		// A freshly created view has no controller on it yet, so the flag is cleared and loadGif
		// attaches the existing controller on the next bind.
		controllerBound = false;
		return view;
	}
	
	@Override
	public int getContentLayoutId() {
		if(isFromOthers()){
			return isSubMergedUi()?R.layout.chat_sticker_grecv:R.layout.chat_sticker_recv;
		}else{
			// Sent stickers use one layout whether or not the merged-group UI is active.
			return R.layout.chat_sticker_send;
		}
	}
	
	@Override
	public void onContentClick(Context context) {
		
		String imagePath = StickerHelper.getFileUrl(blob.setID, blob.stickerID + ".gif");
		// When the GIF is not cached locally the click does nothing.
		if (DownloadManager2.getCachedFile(imagePath) != null) {
			Intent intent = new Intent();
			intent.putExtra("KEY_STICKER_SETID", blob.setID);
			intent.putExtra("KEY_STICKER_ID", blob.stickerID);
			intent.putExtra("STICKER_URL", imagePath);
			// The set id, sticker id and URL travel as intent extras to the navigator's screen 53.
			MainTabNavigator.open(context, 53, intent);
		}
	}
}

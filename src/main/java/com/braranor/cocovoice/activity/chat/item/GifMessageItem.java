/*
 * Shows a GIF chat message as a blurred thumbnail under an animated image view. createView,
 * bindView and the retry button can each attach the load controller. Loading starts only when the
 * GIF is downloaded, its playable URL is pending in MediaDownloadTask, or shouldAutoDownload
 * allows it; otherwise the retry button is shown. The shared autoLoadStarted flag keeps a
 * controller from being rebuilt on every bind, and the load callbacks update whatever holder is
 * current when they fire.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.PicViewerActivityHelper;
import com.braranor.cocovoice.activity.chat.imagezoom.ZoomThumbnailInfo;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.blobs.GifBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.image.AnimatedImageView;
import com.braranor.cocovoice.uiwidget.image.BitmapUtils;
import com.braranor.cocovoice.uiwidget.image.ImageRequest2;
import com.braranor.cocovoice.uiwidget.image.LoadCallback;
import com.braranor.cocovoice.utils.BitmapBlurUtils;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;

public class GifMessageItem extends ImageMessageItem {

	private GifBlob gifBlob;
	
	private GifChatMessage gifMessage;
	/**
	 * Set once a load controller has been attached. It is never cleared here, so after a failed
	 * load only retryLoad starts another one.
	 */
	private boolean autoLoadStarted;
	
	/**
	 * Holds the decoded thumbnail, or its blurred copy when blurring succeeds, so the decode and
	 * blur run once per item rather than on every bind.
	 */
	private Bitmap thumbBitmap;
	
	public GifMessageItem(ChatMessageModel model, ChatItemActions host) {
		super(model, host);
		gifMessage = (GifChatMessage) model;
		gifBlob = gifMessage.getBlobObj();
	}
	
	
	/**
	 * Forward and save-to-GIFs appear only for a downloaded GIF, and save also needs the
	 * isGifVisible config switch. Delete and the more-options entry are always added last, after
	 * the optional reply and recall entries.
	 */
	@Override
	public void createMenu(ActionSheet menu) {
		menu.setTitle(R.string.baba_chats_gif);
		
		if (canReply()) {
			menu.addItem(1, R.string.baba_common_reply);
		}
		if (gifMessage.isDownloaded()) {
			menu.addItem(5, R.string.chat_forward);
			if (SomaConfigManager.getInstance().isGifVisible()) {
				menu.addItem(6, R.string.baba_chats_savetogifs);
			}
		}

		if (canRecall()) {
			menu.addItem(3, R.string.baba_common_recall);
		}

		menu.addItem(2, R.string.Delete);
		
		menu.addItem(12, R.string.baba_menu_moreoption);
		
	}


	@Override
	public void bindView(final ViewCache holder, int groupRank,  View cView, ViewGroup parent) {
		ImageView bluredThumb = (ImageView)holder.getView2(R.id.gifPicContentBlur);
		
		AnimatedImageView contentImage = (AnimatedImageView)holder.getView2(R.id.gifPicContent);
		setImageView(contentImage);
		
		// Errors thrown anywhere in this block are caught and ignored, so a bad thumbnail leaves
		// the blurred view as it was and the bind goes on. A null result is retried on the next
		// bind, and a null from blur keeps the unblurred thumbnail.
		try{
			if(thumbBitmap == null) {
				thumbBitmap = BitmapUtils.decodeBase64Bitmap(gifBlob.thumb_bytes);
				if (thumbBitmap != null) {
					Bitmap bluredBitmap = BitmapBlurUtils.blur(thumbBitmap, 2, false);
					if (null != bluredBitmap) {
						thumbBitmap = bluredBitmap;
					}
				}
			}
			
			if(thumbBitmap != null) {
				bluredThumb.setImageBitmap(thumbBitmap);
			}
		}catch(Throwable t) {
			
		}
		
		// Skipped when createView or retryLoad has already attached a controller. A GIF that is
		// neither downloaded, pending nor auto-downloadable keeps the retry state that createView
		// set.
		if(!autoLoadStarted && (gifMessage.isDownloaded() || MediaDownloadTask.isPending(gifBlob.getPlayAbleUrl()) || shouldAutoDownload())) {
			holder.getView2(R.id.retry).setVisibility(View.GONE);
			
			View progress = holder.getView2(R.id.circle_progress);
			progress.setVisibility(View.VISIBLE);
			contentImage.setSomaDraweeController(buildController());
			autoLoadStarted = true;
		}
		
		super.bindView(holder, groupRank, cView, parent);
	}
	
	@Override
	public View createView(Context context, ViewCache holder, int groupRank, ViewGroup parent) {
		View cView = super.createView(context, holder, groupRank, parent);
		
		holder.setViewFor(cView, R.id.gifPicContent);
		holder.setViewFor(cView, R.id.gifPicContentBlur);
		holder.setViewFor(cView, R.id.circle_progress);
		holder.setViewFor(cView, R.id.pic_parent);
		holder.setViewFor(cView, R.id.retry);
		
		View parentView = holder.getView2(R.id.pic_parent);
		
		// computeImageSize returns {width, height} from the blob's dimensions. The padding
		// constants are added on top, so the parent frame is slightly larger than the picture.
		int[] size = computeImageSize(gifBlob.width, gifBlob.height);
		
		ViewGroup.LayoutParams params = parentView.getLayoutParams();
		params.width = size[0] + SMALL_PADDING_DP;
		params.height = size[1] + TINY_PADDING_DP;
		
		
		ImageView retry = (ImageView)holder.getView2(R.id.retry);
		
		retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				retryLoad();
			}
		});
		
		
		// Same three-way test as in bindView. When it passes, the controller is attached here and
		// autoLoadStarted is set, so the bindView that follows does not build a second one.
		if(gifMessage.isDownloaded() || MediaDownloadTask.isPending(gifBlob.getPlayAbleUrl()) || shouldAutoDownload()) {
			retry.setVisibility(View.GONE);
			
			
			AnimatedImageView contentImage = (AnimatedImageView)holder.getView2(R.id.gifPicContent);
			contentImage.setSomaDraweeController(buildController());
			autoLoadStarted = true;
		} else {
			// Nothing will load on its own in this case, so tapping retry is the only way to start
			// the download.
			retry.setVisibility(View.VISIBLE);
			holder.getView2(R.id.circle_progress).setVisibility(View.GONE);
		}
		
		
		
		return cView;
	}

	/**
	 * Returns false when the user option is 0 or the network type code is 0, and option 1 also
	 * needs type 1. So option 1 with type 3 gives false, while option 2 with type 3 gives true.
	 */
	private boolean shouldAutoDownload() {
		int networkCond = UserPrefs.getGifAutoDownloadOption();
		if(networkCond == 0) {
			return false;
		}

		int type = NetworkBroadcastReceiver.refreshNetworkTypeCode();
		if(type == 0) {
			return false;
		}

		// option 1 only allows loading on network type 1
		if(networkCond == 1 && 1 != type) {
			return false;
		}

		return true;
	}


	private void retryLoad() {
		ViewCache holder = getCurrentHolder();
		if (holder == null)
			return;
		
		View ret = holder.getView2(R.id.retry);
		if (ret != null)
			ret.setVisibility(View.GONE);
		
		
		View progress = holder.getView2(R.id.circle_progress);
		progress.setVisibility(View.VISIBLE);
		// Marking the URL pending makes later createView and bindView calls take the loading
		// branch instead of showing retry again.
		MediaDownloadTask.markPending(gifBlob.getPlayAbleUrl());
		
		AnimatedImageView contentImage = (AnimatedImageView)holder.getView2(R.id.gifPicContent);
		contentImage.setSomaDraweeController(buildController());
		
		autoLoadStarted = true;
	}
	
	private ImageRequest2 buildController() {
		ImageRequest2.ImageRequestBuilder2 builder = new ImageRequest2.ImageRequestBuilder2().setUrl(gifBlob.getPlayAbleUrl()).setCacheKey(gifBlob.prevUrl);
		
		builder.setCallback(new LoadCallback() {
			
			@Override
			public void onLoadSuccess() {
				// The holder is looked up when the callback fires rather than captured earlier.
				// The update therefore reaches the row that currently shows this item, and is
				// dropped if no row does.
				ViewCache holder = getCurrentHolder();
				if (holder == null)
					return;
				
				View progress = holder.getView2(R.id.circle_progress);
				if (progress != null)
					progress.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadFailure() {
				ViewCache holder = getCurrentHolder();
				if (holder == null)
					return;
				
				View ret = holder.getView2(R.id.retry);
				if (ret != null)
					ret.setVisibility(View.VISIBLE);
				
				View progress = holder.getView2(R.id.circle_progress);
				if (progress != null)
					progress.setVisibility(View.GONE);
			}
		});
		
		return builder.build();
	}
	
	
	@Override
	public int getContentLayoutId() {
		if (fromOthers) {
			return isSubMergedUi() ? R.layout.chat_gif_grecv : R.layout.chat_gif_recv;
		} else {
			return R.layout.chat_gif_send;
		}
	}
	
	
	@Override
	protected boolean usesPicIcons() {
		return true;
	}


	@Override
	public void onContentClick(Context context)  {
		super.onContentClick(context);
		
		// not downloaded => don't open
		if(!gifMessage.isDownloaded())
			return;
		
		// getImageView is set during bindView. The context must be a CocoBaseActivity, or the cast
		// for the helper throws ClassCastException.
		if(getImageView() != null) {
			Intent intent = new Intent();
			intent.setClass(context, MainTabActivity.class);
			intent.putExtra("key_fragment", 2);
			intent.putExtra("intent_picture_msg", message);
			intent.putExtra("CHAT_TYPE", message.getSessionType());
			PicViewerActivityHelper helper = new PicViewerActivityHelper((CocoBaseActivity) context, intent);
			helper.init(ZoomThumbnailInfo.fromImageView(getListView(), getMessageRowId(), getImageView()));
		}
	}
	
}

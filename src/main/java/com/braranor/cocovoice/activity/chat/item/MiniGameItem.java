/*
 * Shows a mini game card with its name, description, thumbnail and a leaderboard of up to 15
 * players. createView fills in the text and asks the mini game service for ranks while the blob
 * has none. bindView loads the thumbnail and calls drawRankList, which draws only once rankGot is
 * true and only once per view. The rankLoaded flag, cleared by createView and bindMessage, decides
 * whether a draw may run; refreshTask reruns it against the current holder.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.blobs.MiniGameRankUserBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.MiniGameChatMessage;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.image.AnimatedImageView;
import com.braranor.cocovoice.uiwidget.image.ImageRequest2;
import com.braranor.cocovoice.uiwidget.image.LoadCallback;

public class MiniGameItem extends ChatItemBase {

	private MiniGameChatMessage gameMessage;
	private MiniGameBlob gameBlob;
	
	/**
	 * Read from LanguageManager in createView and used to order the parts of each rank line.
	 */
	private boolean rtlLayout;
	
	public MiniGameItem(ChatMessageModel model, ChatItemActions host) {
		super(model, host);
		
		bindMessage(model);
	}
	
	@Override
	public void setMessage(ChatMessageModel message) {
		super.setMessage(message);
		bindMessage(message);
	}
	
	/**
	 * Shared by the constructor and setMessage, and the model must be a MiniGameChatMessage.
	 * rankLoaded is cleared only when the new blob lacks ranks, so a blob that already has them
	 * keeps the earlier flag.
	 */
	private void bindMessage(ChatMessageModel model) {
		gameMessage = (MiniGameChatMessage) model;
		this.gameBlob = gameMessage.getBlobObj();
		
		if(!gameBlob.rankGot)
			rankLoaded = false; // rank not got
	}


	@Override
	public void createMenu(ActionSheet menu) {
		menu.setTitle(R.string.baba_games);
		menu.addItem(5, R.string.chat_forward);
		menu.addItem(2, R.string.Delete);
		menu.addItem(12, R.string.baba_menu_moreoption);
	}


	@Override
	public void bindView(final ViewCache holder, int groupRank,  View cView, ViewGroup parent) {
		super.bindView(holder, groupRank, cView, parent);
		
		AnimatedImageView contentImage = (AnimatedImageView)holder.getView2(R.id.game_thumb);
		// The thumbnail loads from image_url with logo_url as cache key. Both callbacks are empty,
		// so the load result changes nothing else in the row.
		ImageRequest2 controller = new ImageRequest2.ImageRequestBuilder2()
				.setUrl(gameBlob.image_url)
				.setCacheKey(gameBlob.logo_url)
				.setCallback(new LoadCallback() {
					
					@Override
					public void onLoadSuccess() {
						
					}
					
					@Override
					public void onLoadFailure() {
						
					}
				}).build();

		contentImage.setSomaDraweeController(controller);
		
		drawRankList(holder);
	}
	
	
	
	
	@Override
	public View createView(Context context, ViewCache holder, int groupRank, ViewGroup parent) {
		View cView = super.createView(context, holder, groupRank, parent);
		rtlLayout = LanguageManager.isRtl();
		// A fresh view has no rank rows yet, so the flag is cleared to let drawRankList fill it.
		rankLoaded = false;
		holder.setViewFor(cView, R.id.game_name);
		holder.setViewFor(cView, R.id.game_desc);
		holder.setViewFor(cView, R.id.game_topplayer);
		holder.setViewFor(cView, R.id.game_thumb);
		
		holder.setViewFor(cView, R.id.game_rank_list);
		
		TextView name = (TextView)holder.getView2(R.id.game_name);
		name.setText(gameBlob.name);
		
		TextView desc = (TextView)holder.getView2(R.id.game_desc);
		desc.setText(gameBlob.description);
		
		// The request is sent from every createView for as long as the blob has no ranks.
		if(!gameBlob.rankGot){
			ServiceLocator.getMiniGameService().requestRank(gameMessage);
		}
		
		return cView;
	}
	
	private boolean rankLoaded;
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			drawRankList(getCurrentHolder());
			
		}
	};
	private void drawRankList(ViewCache holder) {
		// Returns without drawing when there is no holder, no ranks yet, or rows already drawn for
		// this view.
		if (null == holder || !gameBlob.rankGot || rankLoaded)
			return;

		LinearLayout playerList = (LinearLayout)holder.getView2(R.id.game_rank_list);
		playerList.removeAllViews();
		int validCount = 0;
		for (MiniGameRankUserBlob rankUser : gameBlob.ranks) {
			if("0".equals(rankUser.score))
				continue; // skip 0 score rank
			
			
			TextView subTitleView = new TextView(playerList.getContext());
			subTitleView.setTextAppearance(playerList.getContext(), R.style.text_list_item_chatrank);
			
			
			
			// With rank 1, nickname A and score 90, an RTL line reads "90 A .1" aligned right, and
			// an LTR line reads "1. A 90" aligned left.
			if (rtlLayout) {
				subTitleView.setGravity(Gravity.RIGHT);
				subTitleView.setText(rankUser.score + " " + rankUser.nickName + " ." + rankUser.rank);
			} else {
				subTitleView.setGravity(Gravity.LEFT);
				subTitleView.setText(rankUser.rank + ". " +
						rankUser.nickName   + " "+
						rankUser.score 
						);
			}
				
			
			playerList.addView(subTitleView);
			validCount++;
			
			// Only rows with a non-zero score count toward the 15-row limit.
			if(validCount >= 15) {
				break;
			}
		}

		
		View topTitleView = holder.getView2(R.id.game_topplayer);
		// The top-player header is shown only when at least one row was added.
		topTitleView.setVisibility(validCount > 0 ? View.VISIBLE : View.GONE);
		
		rankLoaded = true;
	}

	@Override
	public void onContentClick(Context context) {
		host.getListener().openMiniGame(context, gameBlob);
	}

	@Override
	public int getContentLayoutId() {
		return fromOthers ? R.layout.chat_minigame_recv : R.layout.chat_minigame_send;
	}

}

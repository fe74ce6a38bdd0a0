/*
 * Shows a chat's pictures, short videos and GIFs full screen in a swipeable pager that sits on top
 * of a host activity. The constructor stores the activity and the launch intent. createView then
 * builds the toolbar and pager and starts the open animation through PicViewerAnimControl.
 * onStartAnimEnd runs loadData on a worker thread, which reads the tapped message from the intent,
 * queries and sorts the session's picture messages, and hands them to showMessages on the UI
 * thread to bind the adapter, select the tapped page and reveal the pager. Taps toggle the
 * toolbar, and closeImage animates back toward the matching row of the list that opened the
 * viewer. The static instance lets removePicWindow reach whichever viewer is live.
 */
package com.braranor.cocovoice.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.ToolbarHelper;
import com.braranor.cocovoice.activity.chat.items.ChatPicBase;
import com.braranor.cocovoice.activity.chat.mention.GifServiceImpl;
import com.braranor.cocovoice.activity.chat.pictureViewer.PicViewerAnimControl;
import com.braranor.cocovoice.activity.chat.pictureViewer.PictureItemData;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.consts.CocoConstants;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.uiwidget.ImageLoader;
import com.braranor.cocovoice.uiwidget.ImageLoaderViewHolder;
import com.braranor.cocovoice.uiwidget.animated.AnimatedDrawable;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.uiwidget.photoview.PhotoViewAttacher;
import com.braranor.cocovoice.uiwidget.viewpager.HackyViewPager;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.VoipManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class PictureViewerFragment implements View.OnLongClickListener, PhotoViewAttacher.OnViewTapListener{
	private static final String logTag = PictureViewerFragment.class.getSimpleName();
	/**
	 * Extra keys for the launching intent: the tapped message, the whole list passed on to the
	 * show-all page, and whether a short video should start playing once the pager appears.
	 */
	public static final String INTENT_PICTURE_MSG = "intent_picture_msg";
	public static final String INTENT_PICTURE_MSG_ALL = "intent_picture_msg_all";
	public static final String INTENT_NEED_PLAY_VIDEO = "intent_need_play_video";
	private HackyViewPager viewPager;

	
	private PictureViewerAdapter pagerAdapter;
	private LayoutInflater layoutInflater;
	
	/**
	 * Screen size in pixels, captured in createView; page decoding caps bitmaps at the screen
	 * width minus 20dp (through dip2px) and at the screen height.
	 */
	private int screenWidth,screenHeight;
	
	private ToolbarHelper toolBarManager;
	
	private Animation showTitleAnim;
	private Animation hideTitleAnim;
	
	private ImageLoader imageLoader;
	
	private PicViewerAnimControl animControl;
	public static int ANIMATION_DURATION = 150;

	/**
	 * Data from the list page that opened the viewer; its drawable stands in for an image until
	 * the full bitmap loads, and its list view is used to find the close-animation target.
	 */
	private PictureItemData itemData;
	private Intent intent;
	
	/**
	 * Replaced as a whole in showMessages; the toolbar and context-menu actions index it with
	 * viewPager.getCurrentItem(), so it must stay in the same order as the adapter's pages.
	 */
	private List<ChatMessageModel> messageList = new ArrayList<ChatMessageModel>();
    private int chatType;

    /**
     * Set by the constructor and cleared by closeImage and showAllMedia, so removePicWindow only
     * reaches a viewer that is still open; while set, it keeps the activity reachable.
     */
    private static PictureViewerFragment instance;
    
    /**
     * Read from the intent in showMessages and cleared when the play button is clicked, so the
     * retrying playVideoRunnable triggers playback at most once.
     */
    private boolean needPlayVideo = false;

	private View pendingView = null;
	/**
	 * The hide animation's listener hides the toolbar only when the fade ends, so the toolbar
	 * stays visible while it fades; a newer viewer overwrites the static instance slot.
	 */
	public PictureViewerFragment(CocoBaseActivity activity , Intent intent) {
		this.activity = activity;
		setIntent(intent);

		hideTitleAnim = AnimationUtils.loadAnimation(activity, R.anim.picviewer_hidetitle);
		showTitleAnim = AnimationUtils.loadAnimation(activity, R.anim.picviewer_showtitle);
		hideTitleAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				toolBarManager.hide();
			}
		});
		
		instance = this;
	}
	
	private CocoBaseActivity activity;

	/**
	 * Must run after the constructor and before onStartAnimEnd, because loadData and showMessages
	 * use viewPager, toolBarManager and animControl. The pager stays invisible while the open
	 * animation plays from itemData, and showMessages makes it visible. rootView is inflated with
	 * no parent and passed to animControl.init; this method does not attach it itself.
	 */
	public void createView(PictureItemData itemData) {
		this.itemData = itemData;
		imageLoader = new ImageLoader(activity, null, null);
		layoutInflater = activity.getLayoutInflater();
		View rootView = layoutInflater.inflate(R.layout.pic_view_main,null);
		Toolbar toolBar = (Toolbar) rootView.findViewById(R.id.tool_bar);
		toolBarManager = new ToolbarHelper(toolBar);
		viewPager = (HackyViewPager) rootView.findViewById(R.id.HackyViewPager);

		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

		toolBarManager.setNavigationIconEnabled(true);
		toolBarManager.setBackgroundResource(R.color.viewpic_toolbar_color);
		toolBarManager.setNavigationListener(new ToolbarHelper.OnNavigationClickListener() {
			@Override
			public void onNavigationClick() {
				closeImage();
			}
		});
		                               

		viewPager.setVisibility(View.INVISIBLE);
		
		animControl = new PicViewerAnimControl(this);
		animControl.init(activity, rootView);
		animControl.openPhoto(itemData, activity);
		
		toolBarManager.hide();
		
		// The title is 1-based: selecting index 2 of 7 messages shows "3 of 7". In GIF mode the
		// pager holds only the tapped GIF, so the title is blank. The menu is rebuilt on every
		// page because the share-to-moments item depends on the current page's type.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (currentMessage != null && currentMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif) {
					toolBarManager.setTitleText("");
				}else
					toolBarManager.setTitleText((position + 1) + " of " + messageList.size());
				refreshMenu();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Clears the toolbar menu and rebuilds it. Forward (id 0) is always added, and its request
	 * code 9010 is matched in onActivityResult. Share to moments (id 1) is added only when the
	 * current page is an image or original image. The GIF branch tests the tapped message, not the
	 * current page: it offers only save-to-gifs, and only when config supports GIFs. Every other
	 * case gets system share, save to phone, and show-all twice: id 4 pinned to the overflow with
	 * an icon, and id 5 shown as an action if there is room.
	 */
	private void refreshMenu() {
		toolBarManager.clearMenuItems();
		toolBarManager.putMenuItem(0, new ToolbarHelper.MenuItemData(0, R.string.chat_forward, -1,MenuItem.SHOW_AS_ACTION_IF_ROOM, new ToolbarHelper.OnMenuItemActionListener() {
			@Override
			public void onMenuItemAction() {
				Intent intent = new Intent();
				intent.putExtra("forward_msg", (Serializable) messageList.get(viewPager.getCurrentItem()));
				intent.setClass(activity, ForwardActivity.class);
				activity.startActivityForResult(intent, 9010);
			}


		}));

		int currentItem = viewPager.getCurrentItem();
		// The size check keeps the index in range, and any exception from the lookup leaves
		// chatMessage null, which skips the moments item.
		if (messageList.size() > currentItem) {
			ChatMessageModel chatMessage = null;
			try{
				 chatMessage = messageList.get(viewPager.getCurrentItem());
			}catch(Throwable e){
				
			}
			
			if (chatMessage != null && (ChatMessageModel.kChatMsgType_OrigImage == chatMessage.getMsgtype() || ChatMessageModel.kChatMsgType_Image == chatMessage.getMsgtype())) {
				toolBarManager.putMenuItem(1, new ToolbarHelper.MenuItemData(1, R.string.share_on_moments, -1, MenuItem.SHOW_AS_ACTION_IF_ROOM, new ToolbarHelper.OnMenuItemActionListener() {
					@Override
					public void onMenuItemAction() {
						messageList.get(viewPager.getCurrentItem()).shareMediaToSomaMoments(activity);
					}
				}));
			}
		}
		
		if (currentMessage != null && currentMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif)
		{
			if (SomaConfigMgr.getInstance().supportGif())
			{
				toolBarManager.putMenuItem(6, new ToolbarHelper.MenuItemData(6, R.string.baba_chats_savetogifs, -1,MenuItem.SHOW_AS_ACTION_IF_ROOM, new ToolbarHelper.OnMenuItemActionListener() {
					@Override
					public void onMenuItemAction() {
						saveGifToServer();
					}
				}));
			}
		}
		else {
			toolBarManager.putMenuItem(2, new ToolbarHelper.MenuItemData(2, R.string.baba_moments_share, -1,MenuItem.SHOW_AS_ACTION_IF_ROOM, new ToolbarHelper.OnMenuItemActionListener() {
				@Override
				public void onMenuItemAction() {
					messageList.get(viewPager.getCurrentItem()).shareMediaToSystem(activity);
				}
			}));
			toolBarManager.putMenuItem(3, new ToolbarHelper.MenuItemData(3, R.string.chat_photo_savetophone, -1,MenuItem.SHOW_AS_ACTION_IF_ROOM, new ToolbarHelper.OnMenuItemActionListener() {
				@Override
				public void onMenuItemAction() {
					messageList.get(viewPager.getCurrentItem()).saveMediaToSomaFolder(true);
				}
			}));
			toolBarManager.putMenuItem(4, new ToolbarHelper.MenuItemData(4, R.string.baba_media_showallmedia, R.drawable.ic_show_all_white,MenuItem.SHOW_AS_ACTION_NEVER, new ToolbarHelper.OnMenuItemActionListener() {
				@Override
				public void onMenuItemAction() {
					showAllMedia();
				}
			}));
			toolBarManager.putMenuItem(5, new ToolbarHelper.MenuItemData(5, R.string.baba_media_showallmedia, -1,MenuItem.SHOW_AS_ACTION_IF_ROOM, new ToolbarHelper.OnMenuItemActionListener() {
				@Override
				public void onMenuItemAction() {
					showAllMedia();
				}
			}));
		}
		
		toolBarManager.refreshMenu();
	}

	
	/**
	 * Acts only when the tapped message is a GifChatMessage and passes its blob to the GIF service
	 * with the flag set to true.
	 */
	private void saveGifToServer()
	{
		
		if (currentMessage instanceof GifChatMessage)
		{
			GifServiceImpl.addGifOnServerAfterMessageSent(((GifChatMessage) currentMessage).getBlobObj(), true);
		}
	}
	
	/**
	 * Needs a non-empty list and a valid current index. It removes the viewer window before
	 * launching MainTabActivity on the show-all fragment, passing the current message, the chat
	 * type and the full list, then clears the static instance.
	 */
	private void showAllMedia() {
		if (messageList.size() > 0 && messageList.size() > viewPager.getCurrentItem()) {
			animControl.removeWindow();
			Intent intent = new Intent();
			intent.setClass(activity, MainTabActivity.class);
			intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_PICVIEWALL);
			intent.putExtra(INTENT_PICTURE_MSG, messageList.get(viewPager.getCurrentItem()));
			intent.putExtra("CHAT_TYPE", chatType);
			intent.putExtra(INTENT_PICTURE_MSG_ALL, (Serializable) messageList);
			MainTabActivity.startMainTabActivity(activity, intent);
			instance = null;
		}
	}

	/**
	 * loadData touches storage and runs the message query, so it runs on a new thread; its results
	 * reach the UI thread through showMessages.
	 */
	public void onStartAnimEnd() {
		Thread thread = new Thread(){
			@Override
			public void run() {
				loadData();
			}
		};
		thread.start();
		
	}
	
	/**
	 * Pages are identified by their own root view. Because getItemPosition returns POSITION_NONE,
	 * each setMessages call discards and rebuilds every page.
	 */
	@SuppressLint("NewApi")
	class PictureViewerAdapter extends PagerAdapter{

		private List<ChatMessageModel> messages;
		public PictureViewerAdapter(List<ChatMessageModel> messages) {
			this.messages = messages;
		}

		public void setMessages(List<ChatMessageModel> messages){
			this.messages = messages;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		      return instantiateItemView(container, position);
		}
		
		
		
		
		/**
		 * The page the pager last reported as current; playVideoRunnable waits until this is
		 * non-null before clicking play.
		 */
		private View primaryView;
		/**
		 * Separate from the outer field of the same name: this holds the message of the most
		 * recently instantiated page, which with one offscreen page on each side may not be the
		 * page on screen.
		 */
		private ChatMessageModel currentMessage;
		@Override
		public int getItemPosition(Object object) {
		    return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ChatMessageModel chatMsg = messages.get(position);
			if(chatMsg.getMsgtype() == ChatMessageModel.kChatMsgType_OrigImage){
				getCachePath(chatMsg.getImgUrl());
			}
			container.removeView((View)object);
		}
		
		@SuppressLint("NewApi")
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			primaryView = (View) object;
		}

		public View getPrimaryView(){
			return primaryView;
		}
		
		/**
		 * Builds one page and picks its drawable by message type. For images, the URL is mapped to
		 * a cache path. GIF content there is decoded as a GifDrawable, with a scaled bitmap as
		 * fallback. Original images load through ImageLoader with imageLoadListener, and other
		 * images decode at once. Short videos show their local thumbnail plus a play button. GIF
		 * messages reuse the drawable that itemData carried over.
		 */
		public View instantiateItemView(ViewGroup container, final int position) {
			if (layoutInflater == null) layoutInflater = LayoutInflater.from(activity);
			View view = layoutInflater.inflate(R.layout.pic_viewer_item, null);
			final PhotoView picView = (PhotoView) view.findViewById(R.id.pic_view);
			final View progress = ((View)picView.getParent()).findViewById(R.id.pic_viewer_loading_progress);
			final ImageView videoPlayBtn = (ImageView) view.findViewById(R.id.video_play);
			videoPlayBtn.setVisibility(View.GONE);
			picView.setOnViewTapListener(PictureViewerFragment.this);
			picView.setOnLongClickListener(PictureViewerFragment.this);
			
			// Both the PhotoView and the page root are tagged with the position; closeImage finds
			// the current page with findViewWithTag(currentItem).
			picView.setTag(position);
			Drawable bitmapDrawable = null;
			this.currentMessage = messages.get(position);
			if (ChatMessageModel.kChatMsgType_OrigImage == messages.get(position).getMsgtype() || ChatMessageModel.kChatMsgType_Image == messages.get(position).getMsgtype()) {
				String path = getCachePath(this.currentMessage.getImgUrl());
				if (HelperFunc.isGif(path))//如果是gif的话，用GifDrawble方式显示
				{
					try {
						bitmapDrawable = new GifDrawable(path);
					} catch (Throwable e) {
						AZusLog.e(logTag, "GIF DECODE EXCEPTION " + e);
						Bitmap img = imageLoader.getBitmapByWidth( path,(int)(screenWidth - HelperFunc.dip2px(20f)), 1, screenHeight);
						if (img != null)
							bitmapDrawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(),img);
					}
				}else if(ChatMessageModel.kChatMsgType_OrigImage == messages.get(position).getMsgtype())
				{
					// The holder records the target view, path and position so the async callback
					// can put the bitmap on the right page and ignore results for another path.
					ImageLoaderViewHolder holder = new ImageLoaderViewHolder();
					holder.imageView = picView;
					holder.pathString = path;
					holder.position = position;
					Bitmap imgBmp = imageLoader.loadImage(path, imageLoadListener, holder, (int)(screenWidth - HelperFunc.dip2px(20f)), 0, screenHeight);
					if (imgBmp != null)
						bitmapDrawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), imgBmp);
					else
						bitmapDrawable = null;
					// Matching on row id means only the tapped message borrows the thumbnail;
					// other original-image pages show the spinner until the loader delivers.
					if (imgBmp == null && itemData!= null  && itemData.rowId == this.currentMessage.getRowid())//如果找不到大图，就使用从list页带过来的imgDrawble，直到全图加载成功
					{
						bitmapDrawable = itemData.imgDrawable;
					}
				}
				else {
					Bitmap img = imageLoader.getBitmapByWidth( path,(int)(screenWidth - HelperFunc.dip2px(20f)), 1, screenHeight);
					if (img != null)
						bitmapDrawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(),img);
				}
			} else if (ChatMessageModel.kChatMsgType_ShortVideo == messages.get(position).getMsgtype()) {
				final VideoChatMessage videoChatMessage = (VideoChatMessage) currentMessage;
				videoPlayBtn.setVisibility(View.VISIBLE);
				Bitmap bitmap = imageLoader.getBitmapByWidth(videoChatMessage.getBlobObj().localimgpath, (int) (screenWidth - HelperFunc.dip2px(20f)), 1, screenHeight);
				if (bitmap != null)
					bitmapDrawable = new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap);
				videoPlayBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						needPlayVideo = false;
						// Playback is refused with a toast while a call intent is pending or a
						// call is in progress.
						if(VoipManager.getInstance().hasPendingCallIntent()){
							ChatUtil.toastInVoip();
						}else if (SomaVoipManager.getInstance().isInBibiCall()){
							ChatUtil.toastInBibiCall();
						}else{
							String localMp4Path = videoChatMessage.getBlobObj().local16mpath;
							String path = "";
							if (TextUtils.isEmpty(localMp4Path)) {
								localMp4Path = videoChatMessage.getBlobObj().localorgpath;
							}
							path = localMp4Path;
							try {
								CocoBaseActivity.updateChecked.set(true);
				                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				                i.setDataAndType(Uri.parse("file://"+path), "video/mp4");
				                activity.startActivity(i);
			               } catch (Throwable t) {
			            	   AZusLog.e(logTag, "OPEN VIDEO EXCEPTION");
			               }
			   				
						}
					}
				});
			}else if(ChatMessageModel.kChatMsgType_Gif == messages.get(position).getMsgtype()){
				
				GifChatMessage model = ((GifChatMessage) this.currentMessage);
				
				
				if (itemData!= null && itemData.imgDrawable != null  )// 如果从list页带过来的imgDrawble，具备显示GIF的大图的样子，显示之。
				{
					bitmapDrawable = itemData.imgDrawable;
					if (bitmapDrawable instanceof AnimatedDrawable) {
						((AnimatedDrawable) bitmapDrawable).setSecondParentView(picView);
					}
				}
				
			}
				
			
			
			// On API 11+, a drawable 2048px or larger in either dimension switches the page to a
			// software layer, since bitmaps that big can exceed the texture size limit of
			// hardware-accelerated drawing on many devices.
			if (bitmapDrawable != null)
			{
				float w = bitmapDrawable.getIntrinsicWidth(), h = bitmapDrawable.getIntrinsicHeight();
				if ((w >= 2048 || h >= 2048) && (Build.VERSION.SDK_INT >= 11)) {
					picView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				
	            // Order matters: 100x40 is scaled by width because w > 2h is checked before the
	            // small-image case; 100x80 is under 120 on both sides and is centered unscaled;
	            // 500x1200 is scaled by height; 800x600 matches no rule and keeps PhotoView's
	            // default.
	            if (w > 2 * h) {//长图，全屏显示
	        		picView.setScaleByWidth((int) w, (int) h, viewPager);
	            }else if (w < 120f && h < 120f) {
					picView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	            }else if ( h > 2 * w) {//窄长图，全屏显示
	        		picView.setScaleByHeigh((int) w, (int) h, viewPager);
	        	}
			}
			
			// With no drawable yet, the progress spinner shows until imageLoadListener delivers
			// the bitmap and hides it.
			if (bitmapDrawable != null) {
				picView.setImageDrawable(bitmapDrawable);
			} else {
				progress.setVisibility(View.VISIBLE);
			}
			container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			view.setTag(position);
			return view;
		}

	}
	

	/**
	 * Called by the loader, which may be off the UI thread, so the view update is posted to the UI
	 * thread. Recycled bitmaps are dropped. The view is made visible before the path check, and a
	 * result whose path differs from the holder's is ignored.
	 */
	private ImageLoader.ImageLoaderListener imageLoadListener = new ImageLoader.ImageLoaderListener() {
		@Override
		public void onImageLoaderListener(final ImageLoaderViewHolder iv, final Bitmap src, final String path) {
			if (!src.isRecycled()) {
				activity.runOnUiThread(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						iv.imageView.setVisibility(View.VISIBLE);
						if (path == null || !path.equals(iv.pathString)) {
							return;
						}
						
						if(null != src){
							float w = src.getWidth(), h = src.getHeight();
							
							if ((w >= 2048 || h >= 2048) && (Build.VERSION.SDK_INT >= 11)) {
								((PhotoView) iv.imageView).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
							}
						}
						
						if (null != src) {
							iv.imageView.setImageBitmap(src);
							// The spinner is found through the PhotoView's parent, the same lookup
							// used when the page was built.
							View progress = ((View)iv.imageView.getParent()).findViewById(R.id.pic_viewer_loading_progress);
							progress.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	};
	

	/**
	 * Consumes every long press so nothing else on the page reacts to it.
	 */
	@Override
	public boolean onLongClick(View v) {
		return true;
	}
	
	/**
	 * Toggles the toolbar; hiding only starts the fade, and the animation listener hides the
	 * toolbar when the fade ends.
	 */
	@Override
	public void onViewTap(View view, float x, float y) {
		if (toolBarManager.getToolbar().getVisibility() == View.VISIBLE) {
			hideToolBar();
		} else {
			showToolBar();
		}
	}
	
	/**
	 * Swiping the picture down closes the viewer the same way as the navigation icon.
	 */
	@Override
	public void onViewScrollDown() {
		closeImage();
		
	}
	
	private void hideToolBar() {
		toolBarManager.getToolbar().startAnimation(hideTitleAnim);
	}

	private void showToolBar() {
		toolBarManager.show();
		toolBarManager.getToolbar().startAnimation(showTitleAnim);
	}
	
	/**
	 * Indices in messageList of the first and last picture rows visible in the list that opened
	 * the viewer; -1 means not yet computed.
	 */
	private int firstIndex = -1;
	private int lastIndex = -1;
	/**
	 * Chooses the close-animation target. A GIF returns to the original itemData. Otherwise the
	 * pager position is compared with the visible range. Example: visible rows cover indices 4..6;
	 * closing on page 2 passes null with true, page 8 passes null with false, and page 5 looks up
	 * that row's item data by row id. With no visible picture rows both indices stay -1, so every
	 * page takes the null/false branch. itemData and a page tagged with the current index must
	 * exist.
	 */
	public void closeImage() {
		updateVisibleRange(itemData.lv);
		
		View view = viewPager.findViewWithTag(viewPager.getCurrentItem());
		PhotoView picView = (PhotoView) view.findViewById(R.id.pic_view);
		
		if(currentMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif){
			animControl.closePhoto(true, itemData ,picView, true);
		} else if (viewPager.getCurrentItem() < firstIndex) {
			animControl.closePhoto(true, null ,picView, true);
		} else if (viewPager.getCurrentItem() > lastIndex) {
			animControl.closePhoto(true, null ,picView, false);
		} else {
			PictureItemData data = PictureItemData.getItemData(itemData.lv, messageList.get(viewPager.getCurrentItem()).getRowid());
			animControl.closePhoto(true, data ,picView, true);
		}
		viewPager.setVisibility(View.INVISIBLE);
		instance = null;
	}
	
	/**
	 * Walks the visible rows of the list, which may hold chat picture rows or show-all grid items.
	 * The first picture found sets both indices, and later ones move lastIndex. A row missing from
	 * messageList yields -1, and if that is the first match the scan repeats on the next close.
	 */
	private void updateVisibleRange(AdapterView lv) {
		if (firstIndex == -1 && lv != null) {
			for (int i = lv.getFirstVisiblePosition(); i <= lv.getLastVisiblePosition(); i++){
				Object obj = lv.getItemAtPosition(i);
				if (obj instanceof ChatPicBase) {
					ChatPicBase cpb = (ChatPicBase) obj;
					if (firstIndex == -1) {
						firstIndex = findIndexByRowId(cpb.getMsgRowId());
						lastIndex = firstIndex;
					}else {
						lastIndex = findIndexByRowId(cpb.getMsgRowId());
					}
				}else if (obj instanceof PictureViewAllFragment.PictureItem) {
					PictureViewAllFragment.PictureItem cpb = (PictureViewAllFragment.PictureItem) obj;
					if (firstIndex == -1) {
						firstIndex = findIndexByRowId(cpb.getMessage().getRowid());
						lastIndex = firstIndex;
					}else {
						lastIndex = findIndexByRowId(cpb.getMessage().getRowid());
					}
				}
			}
		}
	}

	/**
	 * Linear search by row id; returns -1 when no message matches.
	 */
	private int findIndexByRowId(long rowId) {
		for (int i = 0; i < messageList.size(); ++i) {
			ChatMessageModel model = messageList.get(i);
			if (rowId == model.getRowid()) {
				return i;
			}
		}
		return -1;
	}
	
	public void setIntent(Intent mIntent) {
		this.intent = mIntent;
	}

	private Intent getIntent() {
		return intent;
	}
	
	/**
	 * The tapped message from the intent, set in loadData; when it is a GIF it switches the title,
	 * menu and close animation into single-GIF mode.
	 */
	private ChatMessageModel currentMessage;

	/**
	 * Runs on the worker thread and ensures SAVE_PATH exists. A CHAT_TYPE of -1 or an absent extra
	 * keeps the previous chatType. With no picture message in the intent nothing is shown. A
	 * tapped GIF is shown alone. Otherwise the session's picture messages are sorted ascending by
	 * row id, so pages follow message order, and showMessages selects the tapped one.
	 */
	private void loadData() {
		if (!FileUtil.isExternalStorage()) {
			activity.showShortToast(R.string.NoSDCard);
		}

		File file = new File(CocoConstants.SAVE_PATH);
		if (!file.exists()) {
			file.mkdirs(); // 确保目录存在
		}
		

		int tempCharType = getIntent().getIntExtra("CHAT_TYPE", -1);
		if (-1 != tempCharType) {
			chatType = tempCharType;
		}
		
		ChatMessageModel chatPic = (ChatMessageModel) getIntent().getSerializableExtra(INTENT_PICTURE_MSG);
		if (chatPic != null) {
			currentMessage = chatPic;
			if (currentMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif) {//如果点开的大图是GIF的话，就不去遍历所有图片显示了，只显示自己这个图片
				List<ChatMessageModel> tl = new ArrayList<ChatMessageModel>();
				tl.add(chatPic);
				showMessages(chatPic.getRowid(),tl);
				return;
			}
			
			
			List<ChatMessageModel> messageModels = ChatMessageHelper.getPicMessagesBySession(chatPic.getSessionid(),chatType);
			
			Collections.sort(messageModels, new Comparator<ChatMessageModel>() {
				@Override
				public int compare(ChatMessageModel lhs, ChatMessageModel rhs) {
					return compareMessages(lhs, rhs);
				}

				public int compareMessages(ChatMessageModel lhs, ChatMessageModel rhs) {
					return HelperFunc.compareLong(lhs.getRowid(), rhs.getRowid());
				}
			});
			
			showMessages(chatPic.getRowid(),messageModels);
		}
	}
	
	/**
	 * Posts to the UI thread. A null list keeps the current one. The first call creates the
	 * adapter and keeps one page on each side alive; later calls rebind it. If the row id isn't
	 * found, index stays 1, so the title reads "1 of N" while the pager stays on its current item.
	 * The animation overlay is hidden in a second post, after the pager is made visible. Autoplay
	 * is scheduled after 100 ms when the intent asks for it.
	 */
	private void showMessages(final long rowId , final List<ChatMessageModel> messages) {
		activity.postSafely(new Runnable() {
			@Override
			public void run() {
				if (messages != null) {
					PictureViewerFragment.this.messageList = messages;
				}
				if (pagerAdapter == null) {
					pagerAdapter = new PictureViewerAdapter(messageList);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setOffscreenPageLimit(1);
				}else
					pagerAdapter.setMessages(messageList);

				int index = 1;
				for (int i = 0; i < messageList.size(); i++) {
					ChatMessageModel model = messageList.get(i);
					if (rowId == model.getRowid()) {
						viewPager.setCurrentItem(i,false);
						index = i + 1;
						break;
					}
				}
				refreshMenu();
				showToolBar();

				if (currentMessage != null && currentMessage.getMsgtype() == ChatMessageModel.kChatMsgType_Gif) {
					toolBarManager.setTitleText("");
				}else
					 toolBarManager.setTitleText(index + " of " + messageList.size());
				viewPager.setVisibility(View.VISIBLE);
				 activity.postSafely(new Runnable() {
					@Override
					public void run() {
						animControl.hideAnimView();
					}
				});
				 
				needPlayVideo = getIntent().getBooleanExtra(INTENT_NEED_PLAY_VIDEO, false);
				if (needPlayVideo) {
					activity.postDelayedSafely(playVideoRunnable, 100);
				}
			}
		});
	}

	/**
	 * Keeps reposting every 100 ms until the adapter reports a primary page; it then clicks that
	 * page's play button only if the flag is still set and the current message is a short video.
	 */
	private Runnable playVideoRunnable = new Runnable() {
		@Override
		public void run() {
			if (pagerAdapter == null || pagerAdapter.getPrimaryView() == null) {
				activity.postDelayedSafely(playVideoRunnable, 100);
			} else {
				if (needPlayVideo && ChatMessageModel.kChatMsgType_ShortVideo == messageList.get(viewPager.getCurrentItem()).getMsgtype()) {
					pagerAdapter.getPrimaryView().findViewById(R.id.video_play).performClick();
				}
			}
		}
	};
	
	/**
	 * Maps an image URL to its local cache file path through FileCacheStore.
	 */
	private String getCachePath(String filePathFlag) {
		return FileCacheStore.getCacheFilePath(filePathFlag);
	}
	

	/**
	 * The host activity must forward results here. A successful forward (request 9010) shows a
	 * success tip after 1 s and dismisses the loading indicator 1.5 s after that, 2.5 s after the
	 * result in all.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (9010 == requestCode && Activity.RESULT_OK == resultCode) {
			activity.postDelayedSafely(new Runnable() {
				@Override
				public void run() {
					activity.showSuccessTip(R.string.forward_sent_success);
					activity.postDelayedSafely(new Runnable() {
						@Override
						public void run() {
							activity.dismissLoading();
						}
					}, 1500);

				}
			}, 1000);
		}
		
	}

	/**
	 * Offers the same forward and save-to-phone actions as the toolbar, both applied to the page
	 * currently shown.
	 */
	private ICocoContextMenu.ICocoContextMenuItemClickListener contextMenuListener = new ICocoContextMenu.ICocoContextMenuItemClickListener() {
		@Override
		public void onCocoContextMenuItemClick(Context aContext, int viewId) {
			switch (viewId) {
			case R.string.chat_forward: {
				Intent intent = new Intent();
				intent.putExtra("forward_msg", (Serializable) messageList.get(viewPager.getCurrentItem()));
				intent.setClass(activity, ForwardActivity.class);
				activity.startActivityForResult(intent, 9010);
				break;
			}
			case R.string.chat_photo_savetophone: {
				messageList.get(viewPager.getCurrentItem()).saveMediaToSomaFolder(true);
				break;
			}
			}
		}
	};

	/**
	 * Static entry point that removes the open viewer's window; it does nothing once closeImage or
	 * showAllMedia has cleared the instance.
	 */
	public static void removePicWindow() {
		if (instance != null && instance.animControl != null) {
			instance.animControl.removeWindow();
		}
	}
	
	
}

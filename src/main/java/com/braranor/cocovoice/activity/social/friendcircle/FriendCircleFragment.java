/*
 * Shows the moments feed: a pull-to-refresh list of topics with their comments, a header that
 * holds the cover and a draft/unread notification, and a footer that drives paging. The loading
 * work runs on a private HandlerThread through postToWorker and writes into a FriendCircleData
 * holder; a post to the UI thread then rebuilds the adapter items from a snapshot of that holder.
 * Server and database broadcasts arrive in handleBroadcast, which updates friendData on the worker
 * and then calls notifyListChanged. createView must run first, because it creates the worker
 * handler. onDestroy parks the list view, adapter and data in static cache fields, which loadData
 * and addDraftToCache use while no instance is live.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment.MenuItemInfo;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment.MenuItemListener;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.FooterLoadingView;
import com.braranor.cocovoice.activity.social.friendcircle.item.FriendCircleTopicItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.HeaderView;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRequestManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicIdData;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.uiwidget.ShareCallback;
import com.braranor.cocovoice.uiwidget.pulltorefreshnew.PullToRefreshListViewForFriendCircle;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.FileCacheManager;
import com.braranor.cocovoice.utils.PrefKeys;
import com.braranor.cocovoice.utils.device.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class FriendCircleFragment extends MomentsBaseActivity {

	/**
	 * Static, so these views outlive one fragment instance together with the cached list;
	 * onDestroy nulls footerView but only clears the cover of headerView.
	 */
	public static FooterLoadingView footerView;
	public static HeaderView headerView;

	/**
	 * Cleared by the first onFirstLayout call of the process, which forces a refresh; no shown
	 * code sets it back to true.
	 */
	public static boolean firstLoadPending = true;
	/**
	 * Set in createView and cleared in onDestroy; addDraftToCache only writes into the cache while
	 * this is null.
	 */
	public static ShareCallback currentFragment;

    /**
     * Delay passed to every startRefreshDelayed call in this class.
     */
    private static int REFRESH_DELAY = 500;

	/**
	 * Bound to the looper of the thread started in createView; it is null before that and after
	 * onDestroy, and postToWorker then drops work.
	 */
	private Handler workerHandler;
	/**
	 * Built with the base-class imageSize as its item type; loadData replaces it with cachedData,
	 * and applyData replaces it with freshly loaded data.
	 */
	private FriendCircleData friendData = new FriendCircleData(imageSize);
	/**
	 * Holds the last instance's data between onDestroy and the next loadData, which takes it and
	 * sets this back to null.
	 */
	public static FriendCircleData cachedData;
	
	/**
	 * When true, refreshData also sends the comment ids of each topic; onFirstLayout sets it false
	 * for automatic refreshes, and refreshData sets it back to true after each request.
	 */
	private boolean manualRefresh = true;
	/**
	 * Set by onToolbarDoubleClick and consumed by the next onFirstLayout, which then starts a
	 * refresh.
	 */
	public boolean scrollToTopPending = false;
	/**
	 * Stops the scroll listener from asking for a second next page while one is in flight;
	 * initViews sets it, and the next-page broadcast clears it on the UI thread.
	 */
	private boolean loadingMore = false;

	@Override
	public int getFragmentKey() {
		return SomaFragmentPageUtil.FRAGMENT_MOMENT;
	}

	@Override
	protected int getLayoutId2() {
		return R.layout.activity_friend_circle;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Marks an instance as live, so addDraftToCache stops writing into the static cache.
		currentFragment = this;
		// A new worker thread per createView; onDestroy quits its looper.
		HandlerThread thread = new HandlerThread("MomentsActivityThread");
		thread.start();
		workerHandler = new Handler(thread.getLooper());

		View friendCircleView = super.createView(inflater, container, savedInstanceState);
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        // The cover is requested only when the current user has no cover URL; the reply arrives as
        // action_getUserCover_end, which reloads the header cover.
        if ( currentUser != null && TextUtils.isEmpty(currentUser.getSnsCoverUrl()) ) {
            SnsRequestManager.getInstance().getUserCover(currentUser.getUserId());
        }
		return friendCircleView;
	}

	@Override
	protected void setupToolbar() {
		
		setTitleRes2(R.string.moments);
		setNavigationBackVisible(true);
		clearMenuItems();
		// The photo item opens the photo menu and also dismisses the guide overlay if it is still
		// showing.
		addMenuItem(0, new MenuItemInfo(0, R.string.moments_use_photo, R.drawable.selector_sns_photo, 0, new MenuItemListener() {
			@Override
			public void onActionSelected() {
				showPhotoMenu(true); 
		
				computeImageSize();
			}
    	}));

		refreshMenu();
		
		// Adds the guide overlay on the first visit only.
		toggleEmojiPanel();
	}

	// removes the moments guide overlay and remembers that it was shown
	private void computeImageSize() {
		View guide = getRootView().findViewById(R.id.guide_layout_friendquan);
		// Null when the overlay was never added or is already gone, so both the menu item and the
		// overlay click can call this without harm.
		if ( guide == null ) {
			return;
		}
		
		FrameLayout wholeLayout = (FrameLayout)getRootView().findViewById(R.id.whole_layout);
		wholeLayout.removeView(guide);
		UserPrefs.setFriendquanGuideShown(true);
		
	}
	
	// shows the moments guide overlay once
	private void toggleEmojiPanel() {
		if( UserPrefs.hasShownFriendquanGuide()) {
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
        ViewGroup popLayout = (ViewGroup) inflater.inflate(R.layout.pop_guide_friendquan, null, false);
        popLayout.setBackgroundResource(R.drawable.ic_toast_moments);
        // The layout was inflated with no parent, so it has no FrameLayout params and new
        // WRAP_CONTENT params are built.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)popLayout.getLayoutParams();
        if ( null == lp ) {
        	lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        
        FrameLayout wholeLayout = (FrameLayout)getRootView().findViewById(R.id.whole_layout);
        // Clicking the overlay removes it and records it as shown.
        wholeLayout.addView(popLayout);
        popLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				computeImageSize();
			}
		});

		int[] loc = new int[2];
		getRootView().findViewById(R.id.tool_bar).getLocationOnScreen(loc);
		// Pins the overlay to the right, with margins scaled by density: at density 2 the top
		// margin is 80 px and the right margin is 21 px.
		lp.gravity = Gravity.RIGHT;

		lp.topMargin = (int)(ScreenUtil.getScreenDensity() * 40);
		lp.rightMargin = (int)(ScreenUtil.getScreenDensity() * 10.5);
		
		popLayout.setLayoutParams(lp);
	}
	
	@Override
	protected  void loadData() {
		// A cached list view means a previous instance was destroyed. Its data is reused, its
		// drafts are reloaded and the footer is reset. Otherwise a full load from storage starts.
		if(null != cachedListView)
		{
			friendData=cachedData;
			// The static reference is dropped, so the data is owned by one instance only.
			cachedData=null;
			if(null!=friendData)
			    friendData.setHeaderItem(null);
		    resetEmojiButton();
		    footerView.setHasMore(true);
		    footerView.hide();
		}
		else
			scrollToCommentPosition();
	}
	
	/**
	 * Reloads drafts and the unread notice on the worker, then pushes them to the header on the UI
	 * thread.
	 */
	private void resetEmojiButton(){
		postToWorker(new Runnable() {
			@Override
			public void run() {
				friendData.loadDrafts();
				updateNotification();
			}
		});
	}
	
	/**
	 * Loads into a new FriendCircleData on the worker, so the live instance is not changed while
	 * loading; applyData swaps it in on the UI thread.
	 */
	private void scrollToCommentPosition(){
		postToWorker(new Runnable() {
			@Override
			public void run() {
				FriendCircleData freshData = new FriendCircleData(imageSize);
				freshData.loadDrafts();
				freshData.loadAllTopics();
				applyData(freshData);
			}
		});
	}
	
	/**
	 * Runs on the UI thread. It swaps in the data and creates the adapter the first time, with two
	 * row layouts: topic rows and ad rows. Later calls only replace the items, and each call ends
	 * with the auto-refresh check.
	 */
	private void applyData(final FriendCircleData data) {
		post(new Runnable() {
			@Override
			public void run() {
				friendData = data;
				updateNotification();
				if (adapter == null){
					adapter = new MultiTypeListAdapter(listView, new int[]{R.layout.friend_circle_topic_item,
							R.layout.list_item_ads}, friendData.getAllItems());
				}else{
					adapter.setItems(friendData.getAllItems());
				}
				onFirstLayout();
			}
		});
	}

	/**
	 * Chooses whether to start a refresh, in this order: a pending scroll-to-top, the first load
	 * of the process, the list near the top (first visible position 0 or 1), no stored topics,
	 * then a new topic sender or unread messages. Example: first visible is 5, topics are stored
	 * and the unread count is 3, so the list jumps to row 0 and a refresh starts. If no case
	 * matches, no refresh starts.
	 */
	@Override
	protected void onFirstLayout() {
		if (scrollToTopPending){
			pullListView.startRefreshDelayed(true, REFRESH_DELAY);
			scrollToTopPending = false;
			// This path leaves manualRefresh as it is, so a double-click refresh is sent as a
			// manual one.
			return;
		}
		
		if (firstLoadPending) {
			pullListView.startRefreshDelayed(true,REFRESH_DELAY);
			firstLoadPending=false;
			// Every automatic refresh clears manualRefresh, so refreshData sends topic ids without
			// comment ids.
			manualRefresh = false;
		}else if (listView.getFirstVisiblePosition() < 2){
			pullListView.startRefreshDelayed(true,REFRESH_DELAY);
			manualRefresh = false;
		}else{
			List<SnsTopicModel> topicList = SnsHelper.getAllTopics();
			if (topicList == null || topicList.size() == 0) {
				pullListView.startRefreshDelayed(true,REFRESH_DELAY);
				manualRefresh = false;
			}else if (SnsHelper.getNewTopicSenderUid() > 0 || SnsHelper.getUnreadMessageCount() > 0){
				post(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(0);
					}
				});
				
				pullListView.startRefreshDelayed(true, REFRESH_DELAY);
				manualRefresh = false;
			}
		}
		
	}


	@Override
	protected void setupAdapter() {
		
		// On a reused list the header is still attached, so only its user info is refreshed.
		if ( listView.getHeaderViewsCount() < 1 ) {
			headerView = new HeaderView(activity);
			listView.addHeaderView(headerView);			
		}else if(null!=headerView){
			headerView.refreshUser();
		}

		// onDestroy removes the footer and nulls footerView, so on a reused list this branch
		// builds a new footer.
		if ( listView.getFooterViewsCount() < 1 ) {
			footerView = new FooterLoadingView(activity);
			listView.addFooterView(footerView);
		}
		
		if(headerView == null) { 
			headerView = new HeaderView(activity);
			if(listView.getHeaderViewsCount() >= 1) {
				listView.removeHeaderView(headerView);
			}
			listView.addHeaderView(headerView);
		}
		
		if(footerView == null) { 
			footerView = new FooterLoadingView(activity);
			if(listView.getFooterViewsCount() >= 1) {
				listView.removeFooterView(footerView);
			}
			listView.addFooterView(footerView);
		}
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when the scroll state changes while the footer row is
				// visible. With one header and 10 items the positions run 0 to 11, and the footer
				// sits at 11, which equals 10 + 1.
				if ( ! loadingMore && footerView != null && footerView.isHasMore() &&
						listView.getLastVisiblePosition() == (adapter.getCount() + listView.getHeaderViewsCount()) ) {
					footerView.updateVisibility();
					initViews();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
		});

		pullListView.setCanRefresh(true);
		// Built-in load-more stays off, because paging runs through the footer and the scroll
		// listener above.
		pullListView.setCanLoadMore(false);
		pullListView.setPullToRefreshListener(new PullToRefreshListViewForFriendCircle.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refreshData();
				// Resets the new-topic sender, so onFirstLayout's sender check does not fire again
				// for the same sender.
				SnsHelper.setNewTopicSenderUid(-1);
			}
		});
		headerView.getCoverView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cover click passes false to showPhotoMenu, while the toolbar item passes
				// true.
				showPhotoMenu(false); 
			}
		});
		
		listView.setParallaxImageView(resizeLayout.findViewById(R.id.moments_cover_layout));
	    // Links the cover layout to the list for the parallax effect and measures it once the
	    // header is in place.
	    listView.measureParallax();

	}


	
	/**
	 * Builds the request from the front of the models list, which is sorted newest first. It takes
	 * at most one page of entries and skips null models and those with a non-positive topic id.
	 * Example: page size 20 and 30 models whose first 2 have id 0, so models 3 to 22 are sent. The
	 * reply arrives as action_refreshSnsData_end.
	 */
	private void refreshData(){

		final List<SnsTopicIdData> topicIdDataList = new ArrayList<SnsTopicIdData>();
		postToWorker(new Runnable() {
			
			@Override
			public void run() {
				int refreshCount = SnsHelper.getPageSize();
				AZusLog.e("MomentsActivity", " refreshdata" + "  ismanual == " + manualRefresh);
				for(SnsModel model : friendData.getModels()){
					if (model == null || model.getTopicId() <= 0) {
						continue;
					}
					SnsTopicIdData snsTopicIdData = new SnsTopicIdData();
					snsTopicIdData.setTopicid(model.getTopicId());
					// Only a manual refresh lists the comment ids already held for each topic.
					if (manualRefresh) {
						List<SnsCommentModel> commentModelList = model.getCommentList();
						List<Long> commentIdList = new ArrayList<Long>();
						if (commentModelList != null && commentModelList.size() > 0) {
							for (SnsCommentModel commentModel : commentModelList) {
								if (commentModel == null || commentModel.getCommentid() <= 0) {
									continue;
								}
								commentIdList.add(commentModel.getCommentid());
							}
						}

						snsTopicIdData.setCommentids(commentIdList);
					}
					topicIdDataList.add(snsTopicIdData);
					if (topicIdDataList.size() >= refreshCount) {
						break;
					}
				}
				SnsRequestManager.getInstance().refreshSnsData(topicIdDataList, manualRefresh);
				// Resets after the request, so the next pull counts as manual unless onFirstLayout
				// clears the flag again.
				manualRefresh = true;
			}
		});
	}
		/**
		 * Asks for the page after the oldest held topic. If no model has a positive topic id, the
		 * result is -1, and the footer is switched to no-more instead.
		 */
		public void initViews() {
			pendingTopicId = getLastTopicId();
			AZusLog.e("MomentsActivity", "加载更多 lastTopicId=========" + pendingTopicId);
			if (pendingTopicId > 0) {
				loadingMore=true;
				SnsRequestManager.getInstance().getUserNextPageSnsData(pendingTopicId);
			} else {
				loadingMore=false;
				footerView.setHasMore(false);
				footerView.updateVisibility();
			}
	    }
	/**
	 * Runs on the UI thread; pullListView is null after onDestroy, hence the check.
	 */
	private void completePullRefresh() {
		post(new Runnable(){
			
			@Override
			public void run(){
				if (pullListView != null){
					pullListView.onRefreshComplete();
			}
			}
		});
	}
	
	private void dismissLoadingIndicator() {
		post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * Each worker change to friendData ends with this call, which gives the adapter a new snapshot
	 * on the UI thread.
	 */
	private void notifyListChanged() {
		post(new Runnable() {
			@Override
			public void run() {
				if(null != adapter) 
					adapter.setItems( friendData.getAllItems() );
			}
		});
	}
	
	/**
	 * Used after a draft send ends; it jumps to row 0 after a 1000 ms delay.
	 */
	private void scrollToTopDelayed () {
		listView.postDelayed(new Runnable () {
			public void run() {
				listView.setSelection(0);
			}
		}, 1000);
	}
	
	/**
	 * Scans from the end, where the oldest topics are, for the last positive topic id. Example:
	 * ids [0, 105, 98, 0] give 98; a list holding only drafts gives -1. It locks the data object,
	 * the same monitor its synchronized getModels uses.
	 */
	private synchronized long getLastTopicId(){
		final FriendCircleData data = friendData;
		synchronized (data) {
			for(int i = data.getModels().size() - 1; i >= 0 ; i--) {
				SnsModel model = data.getModels().get(i);
				if(model.getTopicId() > 0) {
					return model.getTopicId();
				}
			}
		}
		return -1;
	}
	
	@Override
	protected void addReceiverActions(IntentFilter it) {
		it.addAction("action_getUserNextPageSnsData_end");
		it.addAction("action_refreshSnsData_end");
		it.addAction("kDAOAction_SnsTopicModelTable");
		it.addAction("kDAOAction_SnsCommentModelTable");
		it.addAction("kDAOAction_SnsmsgTable");
		it.addAction("ACTION_SNS_DRAFT_ADD");
		it.addAction("ACTION_SNS_REFRESH");
		it.addAction("action_senddraf_end");
		it.addAction("action_ackSnsEvt_end");
		it.addAction("ACTION_DELETE");
		it.addAction("action_report_sns_topic");
		// An IntentFilter matches an intent only if the filter lists every category the intent
		// carries, so the DAO categories must be added for the table broadcasts to arrive.
		it.addCategory("kDAOCategory_RowReplace");
		it.addCategory("kDAOCategory_RowRemove");
		it.addCategory("kDAOCategory_RowProgress");
		it.addAction("action_getUserCover_end");
		it.addAction("action_modifyUserCover_end");

	}

	@Override 
	protected void handleBroadcast(Context context, Intent intent) {

		// Broadcasts that come after destruction are ignored.
		if( isDestroyed() ) {
            return;
        } 
		
		final String action = intent.getAction();
		// A missing error code reads as 834, so it follows the non-833 paths.
		int errCode = intent.getIntExtra("extra_errcode", 834);

		AZusLog.e("MomentsActivity", "action== " + action);
		if ("action_getUserNextPageSnsData_end".equals(action)) {
			
			final boolean hasMore = intent.getBooleanExtra("KEY_HASMORE", true);
			AZusLog.e("MomentsActivity", "hasmore == " + hasMore);
			// Both branches load the next page from local storage, bounded by the current last
			// topic id and a stored id. This branch uses the oldest-topic id; if nothing comes
			// back, it shows the network error.
			if (errCode != 833) {
				completePullRefresh();
				postToWorker(new Runnable() {
					
					@Override
					public void run() {
						long oldestTopicId = BabaApplication.getPreferences().getLong(PrefKeys.keyOldestTopicId, -1L);
						final List<SnsTopicModel> modelList = SnsHelper.getTopicsInRange(1, getLastTopicId(), oldestTopicId);
						// The footer is updated on the UI thread before addTopics runs on the
						// worker; loadingMore is cleared there, which lets the next scroll request
						// a page.
						post(new Runnable(){
							@Override
							public void run(){
								// re-enable endless scrolling
								footerView.setHasMore(true);
								if (null != modelList && modelList.size() > 0){
									footerView.hide();
								}else{
									showNetworkError();
								}
								loadingMore=false;
							}
						});

						if (modelList != null && modelList.size() > 0){
							friendData.addTopics(modelList);
							notifyListChanged();
						}
					}
				});
			} else {
				completePullRefresh();
				dismissLoadingIndicator();
				postToWorker(new Runnable(){
					@Override
					public void run(){
						// This branch takes its bound from the stored next-page minimum id and
						// takes hasMore from the broadcast, which defaults to true.
						long minTopicId=BabaApplication.getPreferences().getLong(PrefKeys.keyNextPageMinTopicId, -1L);
						final List<SnsTopicModel> modelList = SnsHelper.getTopicsInRange(1, getLastTopicId(), minTopicId);
						post(new Runnable(){
							@Override
							public void run(){
						footerView.setHasMore(hasMore);
						footerView.hide();
						loadingMore=false;
							}
						});
						if(modelList!=null && modelList.size()>0&&friendData!=null){
							friendData.addTopics(modelList);
							notifyListChanged();
						}
					}
				});
			}
		}else if ("action_refreshSnsData_end".equals(action)){
			
			post(new Runnable(){
				@Override 
				public void run(){
					if(null != footerView) {
						footerView.setHasMore(true);
						footerView.hide();
					}
				}
			});
			// Code 833 rebuilds drafts and all topics from storage, using the stored oldest id.
			// For any other code, the list is only rebuilt if the adapter is empty.
			switch (errCode) {
			case 833:
				postToWorker(new Runnable() {
					@Override
					public void run(){
						friendData.loadDrafts();
						friendData.loadTopics(SnsHelper.getTopicsBeyondId(1, BabaApplication.getPreferences().getLong(PrefKeys.keyOldestTopicId, -1L)));
						updateNotification();
						notifyListChanged();
					}
				});
				completePullRefresh();
				dismissLoadingIndicator();
				
				break;
			case 834:
				completePullRefresh();
				dismissLoadingIndicator();
				if (adapter != null && adapter.getCount() <= 0 ) {
					notifyListChanged();
				}
				break;
			default:
				completePullRefresh();
				dismissLoadingIndicator();
				if (adapter != null && adapter.getCount() <= 0 ) {
					notifyListChanged();
				}
				break;
				
			}
		}else if ("action_delTopicComment_end".equals(action)){
			dismissLoading();
		}else if ("ACTION_SNS_DRAFT_ADD".equals(action)){
			
			final SnsDraftModel draft=(SnsDraftModel) intent.getExtras().get("KEY_DRAFT");
			postToWorker(new Runnable() {
				@Override
				public void run() {
					// Type 1 becomes a new topic at the top; types 3 and 4 are added as comments
					// to their topic; other types are ignored.
					switch (draft.getDraftype()) {
					case 1:
						SnsModel model=new SnsModel();
						model.setTopicModel(draft);
						friendData.addModel(model);
						notifyListChanged();
						break;
					case 3:
					case 4:
						friendData.addComment((SnsCommentModel)draft);
						notifyListChanged();
						break;
					default:
						
						break;
					}
				}
			});
			
		}else if ("ACTION_SNS_REFRESH".equals(action)){
			final SnsDraftModel refreshDraft =(SnsDraftModel) intent.getExtras().get("KEY_DRAFT");
			postToWorker(new Runnable() {
				
				@Override
				public void run() {
					if (refreshDraft != null){
						// A draft with status 3 is not written back into the model; drafts are
						// reloaded in either case.
						if(refreshDraft.getDrafstatus() != 3){
                            friendData.updateDraft(refreshDraft);
                        }
					}
					friendData.loadDrafts();
					updateNotification();
					notifyListChanged();
				}
			});
		}else if ("kDAOAction_SnsCommentModelTable".equals(action)) {
			dismissLoading();
			Set<String> category = intent.getCategories();
			// A table broadcast without categories cannot say whether rows were replaced or
			// removed, so it is ignored.
			if (category == null)return;
			final SnsCommentModel obj = (SnsCommentModel)intent.getExtras().get("KEY_SNSCOMMENTMODEL");
			if (obj != null){
				AZusLog.e("MomentsActivity", "评论表" + obj.toString());
			}
			if (category.contains("kDAOCategory_RowReplace")) {
				postToWorker(new Runnable() {
					@Override
					public void run() {
						List<SnsCommentModel> snsCommentList = (List<SnsCommentModel>) intent
								.getSerializableExtra("KEY_SNSCOMMENTMODEL_LIST");
						if (snsCommentList != null) {
							friendData.loadDrafts();
							friendData.addComments(snsCommentList);
							updateNotification();
							notifyListChanged();
						}
					}
				});
			} else if (category.contains("kDAOCategory_RowRemove")) {
				dismissLoading();
				postToWorker(new Runnable() {
					@Override
					public void run() {
						friendData.loadDrafts();
						List<SnsCommentModel> snsCommentList = (List<SnsCommentModel>) intent
								.getSerializableExtra("KEY_SNSCOMMENTMODEL_LIST");
						// Removes the listed comments; when the list is absent or empty, it falls
						// back to the single comment extra.
						if (snsCommentList != null&&snsCommentList.size()>0) {
							friendData.removeComments(snsCommentList);
						}else if(obj!=null){
							friendData.removeComment(obj);
						}
						updateNotification();
						notifyListChanged();
					}
				});
			}

		} else if ("kDAOAction_SnsTopicModelTable".equals(action)) {
			
			Set<String> category = intent.getCategories();
			if (category == null) return;
			final SnsTopicModel topic = (SnsTopicModel) intent.getExtras().get("KEY_SNSTOPICMODEL");
			if(	topic ==	null)
				return;

			AZusLog.e("MomentsActivity", "topic表" + topic.toString());
			// A topic is dropped only on a pure removal; a broadcast that also carries RowReplace
			// is ignored.
			if (!category.contains("kDAOCategory_RowReplace") && category.contains("kDAOCategory_RowRemove")) {
				postToWorker(new Runnable(){
					public void run(){
						friendData.removeTopic(topic);
						notifyListChanged();
					}
				});
			}
		}else if ("action_ackSnsEvt_end".equals(action)||"kDAOAction_SnsmsgTable".equals(action)){
			// Acks and message table changes can change the unread count, so the drafts and the
			// header notice are rebuilt.
			postToWorker(new Runnable() {
				
				@Override
				public void run() {
					friendData.loadDrafts();
					updateNotification();
				}
			});
			
		}else if("ACTION_DELETE".equals(action)){
			postToWorker(new Runnable() {
				
				@Override
				public void run() {
					// The draft is removed by type, and the drafts are reloaded so the header
					// notice matches.
					final SnsDraftModel delDraft=(SnsDraftModel) intent.getExtras().get("SNSDRAFT");
					if(delDraft==null)
						return;
					friendData.removeDraft(delDraft);
					friendData.loadDrafts();
					updateNotification();
					notifyListChanged();
					dismissLoading();
				}
			});
			
		} else if("action_senddraf_end".equals(action))
		{
			scrollToTopDelayed();
		}
			 else if("action_report_sns_topic".equals(action)){
			int resCode = intent.getIntExtra("action_report_sns_topic", 834);
			// Code 600 shows the reported toast, 601 shows the network error, and other codes show
			// nothing.
			switch (resCode) {
			case 600:
				showShortToast(R.string.Reported);
				break;

			case 601:
				postLongToast(R.string.network_error);
				break;
			default:
				break;
			}
		}else if("action_getUserCover_end".equals(action)){
            // Here a missing code reads as -1, so only an explicit 833 reloads the cover.
            int errorCode = intent.getIntExtra("extra_errcode", -1);
            if (errorCode == 833 && headerView != null) {
                headerView.loadCover();
            }
        }else if("action_modifyUserCover_end".equals(action)){
            dismissLoading();
            int errorCode = intent.getIntExtra("extra_errcode", -1);
            switch (errorCode){
            	case 833 :
            		AZusLog.d("MomentsActivity", "ACTION_MODIFY_USERCOVER_END OK");
            		try{
            			// Both sides use the screen width, so the cover is a square; on a
            			// 1080-wide screen it is 1080 by 1080.
            			int sideWidth = ScreenUtil.getScreenWidth();
            			int sideHeight = ScreenUtil.getScreenWidth();
            			Bitmap scaledBitmap = ImageUtil.fileToBitmapThumb(sourceFilePath, sideWidth, sideHeight);
            			if (scaledBitmap != null) {
            				Bitmap finalBitmap = ImageUtil.createScaledBitmap(scaledBitmap, sideWidth, sideHeight, true);
            				if (finalBitmap == null)
            					finalBitmap = scaledBitmap;
            				
            				String filePath = FileStore.genNewFilePath();
            				// The scaled image is written at quality 90. Both it and the source
            				// file are moved into the moments cache under the uploaded URL, so the
            				// header can load the cover from the cache.
            				ImageUtil.writeBitmap(filePath, finalBitmap, 90);					
            				FileCacheManager.getMomentsCache().migrateFile(filePath, uploadedUrl);
            				FileCacheManager.getMomentsCache().migrateFile(sourceFilePath, uploadedUrl);
            			}
            		}catch (Exception e){
            			// Any failure here is logged, and the cover is still reloaded below.
            			AZusLog.e("MomentsActivity", e);
            		}
            		if (headerView != null) {
                        headerView.loadCover();
                    }
            		break;
            	case 834:
            		postLongToast(R.string.network_error);
            		break;
            	default:	
            		break;
            }
        }
	}

	@Override
	protected void showNetworkError() {
		// After 1000 ms, hides the footer and shows a long network-error toast.
		postDelayed2(new Runnable() {
			@Override
			public void run() {
				footerView.hide();

				postLongToast(R.string.network_error);
			}
		}, 1000);
	}

	private void postToWorker(Runnable r) {
		// Work is dropped before createView or after onDestroy, because the handler is null then.
		if (r == null || workerHandler == null){
			return;
		}
		workerHandler.post(r);
		
	}
	
	@Override
	protected void onInputReady() {
		// dummy
	}

	@Override
	public void onDestroy() {
		
		if ( workerHandler != null) {
    		// Looper.quit discards queued messages, so pending worker tasks do not run after
    		// destruction.
    		workerHandler.getLooper().quit();
			workerHandler.removeCallbacksAndMessages(null);     		
    		workerHandler = null;
    	}
		
		if (pullListView != null){
			pullListView.onRefreshComplete();
		}
		headerView.clearCover();
		listView.removeFooterView(footerView);
		// The list, adapter and data are stashed before the fields are nulled below. The list is
		// then removed from its parent, so a later instance can attach it again.
		cachedListView=pullListView;
		cachedAdapter=adapter;
		cachedData=friendData;
		ViewParent parent = cachedListView.getParent();
        if (null != parent) {
            ((ViewGroup)parent).removeView(cachedListView);
        }
        
        if(null != listView) { 
	        // Keeps the scroll offset of the first visible row, so the cached list reopens at the
	        // same place.
	        int position = listView.getFirstVisiblePosition();
	        final View v = listView.getChildAt(0);
	        int top = (v == null) ? 0 : v.getTop();
	        listView.setSelectionFromTop(position, top);
        }
        
        footerView = null;
        currentFragment = null;
        pullListView = null;
		adapter =null;
		listView = null;
		super.onDestroy();
	}
	
	@Override
	protected boolean useCachedViews() {
		return true;
	}
	
	@Override
	public boolean shouldShowInput() {
		return false;
	}
	
	/**
	 * Only works while no instance is live: it applies a new draft to the cached data like
	 * ACTION_SNS_DRAFT_ADD does, then refreshes the cached adapter on the main thread. The data is
	 * changed on the caller's thread.
	 */
	public static void addDraftToCache(SnsDraftModel draft){
		if(null!=currentFragment)
			return;
		if (null != cachedData&&null!=cachedAdapter) {
			switch (draft.getDraftype()) {
			case 1:
				SnsModel model=new SnsModel();
				model.setTopicModel(draft);
				cachedData.addModel(model);
				break;
			case 3:
			case 4:
				cachedData.addComment((SnsCommentModel)draft);
				break;
			default:
				
				break;
			}
			AppUtils.runOnMainThread(new Runnable(){
				@Override
				public void run(){
					if (null != cachedAdapter&&null!=cachedData) 
						cachedAdapter.setItems(cachedData.getAllItems());
				}
			});
			
			}
		}
	
	@Override
    public void onToolbarDoubleClick() {
		if(listView==null||adapter==null)
			return;
    	// When scrolled down, it jumps to the top and lets onFirstLayout start a refresh through
    	// the pending flag; when already at the top, it only reselects row 0.
    	if(listView.getFirstVisiblePosition()>0){
    		scrollToTopPending=true;
    		listView.setSelection(0);
    		onFirstLayout();
    	}else
    		listView.setSelection(0);
    }
	
	private void updateNotification(){
		post(new Runnable(){
			@Override
			public void run(){
				// The header receives a copy of the drafts, which includes the unread notice built
				// in loadDrafts.
				headerView.setNotification(friendData.getDrafts());
			}
		});
	}
	
	/**
	 * Keeps models and appendedItems index-aligned, so the item at index i wraps models[i]. Every
	 * method that finds an index in models then sets or removes the same index in appendedItems,
	 * which depends on this. All methods are synchronized on the instance.
	 */
	static final class FriendCircleData {

		/**
		 * Passed to every FriendCircleTopicItem this object creates.
		 */
		private int itemType;

		private ListItem headerItem;
		/**
		 * Holds stored drafts, newest first, plus a trailing unread-message entry built in
		 * loadDrafts.
		 */
		private List<SnsDraftModel> drafts = Collections.synchronizedList(new ArrayList<SnsDraftModel>());
		private List<SnsModel> models = Collections.synchronizedList(new ArrayList<SnsModel>());
		private List<ListItem> prependedItems = Collections.synchronizedList(new ArrayList<ListItem>());
		private List<ListItem> appendedItems = Collections.synchronizedList(new ArrayList<ListItem>());

		private FriendCircleData(int the_itemType){
			itemType = the_itemType;
		}

		public void setHeaderItem(ListItem headerItem) {
			this.headerItem = headerItem;
		}

		/**
		 * Returns a new list each call, so the adapter never holds the live lists; the header
		 * item, when set, goes first.
		 */
		private synchronized List<ListItem> getAllItems(){
			List<ListItem> res = new ArrayList<ListItem>();
			res.addAll(prependedItems);
			res.addAll(appendedItems);
			if (headerItem != null){
				res.add(0, headerItem);
			}
			return res;
		}

		/**
		 * Linear scans like this one return -1 when nothing matches; this one compares the model's
		 * row id.
		 */
		private synchronized int indexOfRowId(long rowId) {
			for (int i=0; i<models.size(); i++) {
				SnsModel obj = models.get(i);
				if (rowId == obj.getRowId()){
					return i;
				}
			}
			return -1;
		}
		
		/**
		 * Compares against the topic model's own topic id.
		 */
		private synchronized int indexOfTopicId(long topicId) {
			for (int i=0; i<models.size(); i++) {			
				SnsModel obj = models.get(i);
				if (topicId == obj.getTopicModel().getTopicid()){
					return i;
				}
			}
			return -1;
		}

		/**
		 * Matches by the comment id field; indexOfCommentRow below matches by row id instead.
		 */
		private synchronized int indexOfComment(long commenid, List<SnsCommentModel> commentList) {
			for (int i=0; i<commentList.size(); i++) {
				SnsCommentModel obj = commentList.get(i);
				if (commenid == obj.commentid){
					return i;
				}
			}
			return -1;
		}
		

		private synchronized int indexOfCommentRow(long rowid, List<SnsCommentModel> commentList) {
			for (int i=0; i<commentList.size(); i++) {
				SnsCommentModel obj = commentList.get(i);
				if (rowid == obj.rowid){
					return i;
				}
			}
			return -1;
		}
		
		/**
		 * Each topic gets its stored comments, then its drafted comments. The batch is sorted
		 * newest first and appended after the existing models, as next-page results are older.
		 */
		private synchronized void addTopics(List<SnsTopicModel> topicModelList){

			if (topicModelList == null || topicModelList.size() == 0){
				return;
			}
			List<SnsModel> added = new ArrayList<SnsModel>();
			// add models
			for(SnsTopicModel topicModel : topicModelList){
				if (topicModel == null) {
					continue;
				}
				SnsModel model = new SnsModel();
				model.setTopicModel(topicModel);
				List<SnsCommentModel> commentList = SnsHelper.getCommentsForTopic(topicModel.topicid);			
				List<SnsDraftModel> commentDraftList = SnsHelper.getDraftsForTopic(topicModel.getTopicid());

				if (commentList != null && commentList.size() > 0) {
					model.addComments(commentList); 
				}

				List<SnsCommentModel> commentDraftModelList = new ArrayList<SnsCommentModel>();
				
				if (commentDraftList != null && commentDraftList.size() > 0) {	
					for (SnsDraftModel commentDraftModel : commentDraftList) {
						if (commentDraftModel == null) {
							continue;
						}
						commentDraftModelList.add(commentDraftModel);
					}
				}
				
				model.addComments(commentDraftModelList);
				
				added.add(model);
			}

			// sort the newly added models
			Collections.sort(added, new ModelTimeComparator());
			models.addAll(added);

			// converting to list items
			for(SnsModel model : added){
				ListItem item = new FriendCircleTopicItem(model, itemType);
				appendedItems.add(item);
			}
		}

		private synchronized void removeComment(SnsCommentModel comment) {
			if (comment == null) {
				return;
			}		
			int modelPosition = indexOfTopicId(comment.getTopicid());
			if (modelPosition == -1) {
				return;
			}
			SnsModel model = models.get(modelPosition);
			List<SnsCommentModel> commentList = model.getCommentList();
			if (commentList == null || commentList.size() == 0) {
				return;
			}
			int position = indexOfComment(comment.getCommentid(), commentList);
			if (position == -1) {
				return;
			}
			commentList.remove(position);
			model.setCommentList(commentList);
			models.set(modelPosition,model);
			// The row is rewrapped in a new item rather than changed in place; the same index
			// holds because the two lists are aligned.
			appendedItems.set(modelPosition, new FriendCircleTopicItem(model, itemType));
		}

		private synchronized void addComment(SnsCommentModel comment) {
			if (comment == null) {
				return;
			}
			int modelPosition=indexOfTopicId(comment.getTopicid());
			if (modelPosition == -1) {
				return;
			}
			if(modelPosition < models.size()){
				SnsModel model = models.get(modelPosition);
				model.addComment(comment);
				models.set(modelPosition,model);
				appendedItems.set(modelPosition, new FriendCircleTopicItem(model, itemType));
			}
		}
		
		private synchronized void addComments(List<SnsCommentModel> commentList) {			
			// Comments whose topic is not held are skipped.
			for (SnsCommentModel comment : commentList) {
				if (comment == null) {
					continue;
				}
				int position = indexOfTopicId(comment.getTopicid());
				if (position == -1) {
					continue;
				}
				SnsModel modelResult = models.get(position);
				modelResult.addComment(comment);
				models.set(position, modelResult);			
				appendedItems.set(position, new FriendCircleTopicItem(modelResult, itemType));
			}

		}

		private synchronized void removeComments(List<SnsCommentModel> commentList) {
			if (commentList == null) {
				return;
			}
			SnsModel model;
			List<SnsCommentModel> modelCommentList;
			for (SnsCommentModel comment : commentList) {
				if (comment == null) {
					continue;
				}
				int position = indexOfTopicId(comment.getTopicid());
				if (position == -1) {
					continue;
				}
				model = models.get(position);
                modelCommentList = model.getCommentList();
				int commentPosition = indexOfComment(comment.getCommentid(), modelCommentList);
				if (commentPosition == -1) {
					continue;
				}
				modelCommentList.remove(commentPosition);
				models.get(position).setCommentList(modelCommentList);
				appendedItems.set(position, new FriendCircleTopicItem(models.get(position), itemType));
			}
		}

		private synchronized void updateDraft(SnsDraftModel draft) {
			if (draft == null) {
				return;
			}
			// Found by row id. After the topic model is swapped, both lists are re-sorted by the
			// same server time, newest first.
			int position = indexOfRowId(draft.rowid);
			if (position == -1) {
				return;
			}
			models.get(position).setTopicModel(draft);
			Collections.sort(models, new ModelTimeComparator());
			Collections.sort(appendedItems, new FragmentTimeComparator());
		}

		private synchronized void addModel(SnsModel model){
			if(model == null){
				return;
			}
			// New posts go to the top of both lists.
			models.add(0, model);
			appendedItems.add(0, new FriendCircleTopicItem(model, itemType));
		}
		
		private synchronized void removeTopic(SnsTopicModel topic) {
			if (topic == null) {
				return;
			}
			int position = indexOfRowId(topic.getRowid());
			if (position == -1) {
				return;
			}
			models.remove(position);
			appendedItems.remove(position);
		}
		
		private synchronized void removeDraft(SnsDraftModel draft){
			// Types 1 and 2 remove a whole topic: type 1 is found by row id and type 2 by topic
			// id. Types 3, 4 and 5 remove one comment: type 5 is found by comment id and types 3
			// and 4 by row id. Other types change nothing.
			if((draft.getDraftype() == 1)||(draft.getDraftype() == 2)){
				int position;
				if (draft.getDraftype() == 1){
					position = indexOfRowId(draft.rowid);
				}else{
					position = indexOfTopicId(draft.topicid);
				}
				if(position==-1)
					return;
				models.remove(position);
				appendedItems.remove(position);
			}else if((draft.getDraftype()==4)||(draft.getDraftype()==3)||(draft.getDraftype()==5)){
				int position = indexOfTopicId(draft.getTopicid());
				if(position == -1){
					return;
				}
				SnsModel model = models.get(position);
				List<SnsCommentModel> modelCommentList = model.getCommentList();
				int commentPosition = 0;
				if (draft.getDraftype() == 5){
					commentPosition = indexOfComment(draft.getCommentid(), modelCommentList);
				} else {
					commentPosition = indexOfCommentRow(draft.getRowid(), modelCommentList);
				}
				if (commentPosition == -1) {
					return;
				}
				modelCommentList.remove(commentPosition);
				model.setCommentList(modelCommentList);
				models.set(position, model);
				appendedItems.set(position, new FriendCircleTopicItem(model, itemType));
			}
		}
		
		/**
		 * Returns the live list, not a copy; refreshData and getLastTopicId read it directly.
		 */
		private synchronized List<SnsModel> getModels() {
			return models;
		}
		
		/**
		 * A copy, so the header can keep it while the worker reloads drafts.
		 */
		private synchronized List<SnsDraftModel> getDrafts() {
			return new ArrayList<SnsDraftModel>(drafts);
		}
		
		private synchronized void loadDrafts(){
			drafts.clear();
			prependedItems.clear();
	        // Rebuilds the drafts from storage and drops any earlier unread entry, because the
	        // list is cleared first.
	        List<SnsDraftModel> allDrafts = SnsHelper.getDraftsByRange(1, 3);
	        if (allDrafts != null) {
	            for (SnsDraftModel draft : allDrafts) {
	                if (draft == null) {
	                    continue;
	                }
	                drafts.add(draft);
	            }
	        }
			
			Collections.sort(drafts, new DraftTimeComparator());
			//通知；
			int unreadCount = SnsHelper.getUnreadMessageCount();
			if (unreadCount > 0) {
			   SnsDraftModel unreadNotify = new SnsDraftModel();
			   unreadNotify.senderuid = SnsHelper.getLatestSenderUid();
			   unreadNotify.content = "" + unreadCount;
			   drafts.add(unreadNotify);
			}
			
			if (drafts.size() == 0)
				return ;

		}
		
		private synchronized void loadAllTopics(){
			List<SnsTopicModel> topicList = SnsHelper.getAllTopics();
			reloadTopics(topicList);
		}
		
		private synchronized void loadTopics(List<SnsTopicModel> topicList){
			
			reloadTopics(topicList);

		}

		/**
		 * Pending type-1 drafts are added as models ahead of the stored topics. Then all models
		 * are sorted by server time, newest first, and the items are built in that same order to
		 * keep both lists aligned.
		 */
		private synchronized void reloadTopics(List<SnsTopicModel> topicList) {

			models.clear();
			appendedItems.clear();
			
			List<SnsDraftModel> draftList=SnsHelper.getDraftsByType(1);
			if(draftList!=null)
			   for(SnsDraftModel draft:draftList){
				if(draft==null)
					continue;
				SnsModel model=new SnsModel();
				model.setTopicModel(draft);
				models.add(model);
			}
			
			if (topicList != null) {
				for(SnsTopicModel topicModel : topicList){
					if (topicModel == null) {
						continue;
					}
					SnsModel model = new SnsModel();
					model.setTopicModel(topicModel);
					List<SnsCommentModel> commentModelList = SnsHelper.getCommentsAndDrafts(topicModel);
					model.setCommentList(commentModelList);
					models.add(model);
				}
			}
			Collections.sort(models, new ModelTimeComparator());
			
			for(SnsModel model : models){
				AZusLog.e("MomentsActivity", model.toString());
				ListItem item = new FriendCircleTopicItem(model, itemType);
				appendedItems.add(item);
			}
		}

		/**
		 * Orders drafts by server time, newest first; equal times compare as 0.
		 */
		class DraftTimeComparator implements Comparator {
			@Override
			public int compare(Object object1, Object object2) {
				return compareByDraftTime((SnsDraftModel) object1,
						(SnsDraftModel) object2);
			}

			public int compareByDraftTime(SnsDraftModel itemData1,
					SnsDraftModel itemData2) {

				long srvtime1 = itemData1.getSrvtime();
				long srvtime2 = itemData2.getSrvtime();
				if (srvtime1 > srvtime2) {
					return -1;
				}
				if (srvtime1 < srvtime2) {
					return 1;
				}
				return 0;
			}
		}

		class ModelTimeComparator implements Comparator {
			@Override
			public int compare(Object object1, Object object2) {
				return compareByModelTime((SnsModel) object1,
						(SnsModel) object2);
			}

			public int compareByModelTime(SnsModel itemData1,
					SnsModel itemData2) {

				// Example: server times 200 and 150 return -1, so the model with 200 goes first.
				long srvtime1 = itemData1.getTopicModel().getSrvtime();
				long srvtime2 = itemData2.getTopicModel().getSrvtime();
				if (srvtime1 > srvtime2) {
					return -1;
				}
				if (srvtime1 < srvtime2) {
					return 1;
				}
				return 0;
			}
		}

		class FragmentTimeComparator implements Comparator {
			@Override
			public int compare(Object object1, Object object2) {
				return compareByItemTime((ListItem) object1,
						(ListItem) object2);
			}

			public int compareByItemTime(ListItem itemData1, ListItem itemData2) {

				// Uses the wrapped model's topic time, so items sort in the same order as
				// ModelTimeComparator sorts models.
				long srvtime1 = itemData1.getSnsModel().getTopicModel()
						.getSrvtime();
				long srvtime2 = itemData2.getSnsModel().getTopicModel()
						.getSrvtime();
				if (srvtime1 > srvtime2) {
					return -1;
				}
				if (srvtime1 < srvtime2) {
					return 1;
				}
				return 0;
			}
		}

	}
	
}

/*
 * Runs a timeline screen of topics with their comments, a header with the user's cover and a draft
 * or unread summary, pull-to-refresh at the top and load-more when the list is scrolled to the
 * footer. Every change to the timeline goes through one MomentsDataList, which is mutated on a
 * single worker HandlerThread and then turned into a fresh item snapshot that is posted to the
 * UI-thread adapter. RPC results and database change broadcasts arrive in handleBroadcast, which
 * sends each one to a worker task that edits the list and schedules the adapter update. When the
 * screen is destroyed, the list view, adapter and data are kept in static fields, so the next
 * instance can reuse them. While no instance is alive, tryAddDraftToCacheWhenPageNotExist applies
 * new drafts to that cached data.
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
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SnsHelper;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.FooterLoadingView;
import com.braranor.cocovoice.activity.social.friendcircle.item.FriendCircleTopicItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.HeaderView;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicIdData;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.uiwidget.ShareCallback;
import com.braranor.cocovoice.uiwidget.pulltorefreshnew.PullToRefreshListViewForFriendCircle;
import com.braranor.cocovoice.utils.CocoLruFileCacheManager;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SharedPrefConstants;
import com.braranor.cocovoice.utils.device.ScreenTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class MomentsActivity extends MomentsBaseActivity {

    /**
     * Extra read from the next-page result broadcast; if the extra is absent, handleBroadcast
     * falls back to true and the footer keeps offering more.
     */
    public final static String KEY_HASMORE = "KEY_HASMORE";
    public final static String KEY_TOPICLIST = "KEY_TOPICLIST";
    /**
     * Process-wide flag; onFirstLayout clears it after it starts one refresh, so later layouts
     * fall through to its scroll-position and unread checks instead.
     */
    public static boolean autoRefresh = true;
    /**
     * Header and footer are static so that a cached list view, which still holds its header, can
     * be matched with the same header object in setupAdapter.
     */
    public static HeaderView headerView;
    public static FooterLoadingView footerView;
    /**
     * Set by onDestroy and taken by loadData, which nulls it; while it is set and no instance is
     * live, tryAddDraftToCacheWhenPageNotExist edits it directly.
     */
    public static MomentsDataList m_cacheDataList = null;
    /**
     * Non-null exactly between createView and onDestroy of an instance;
     * tryAddDraftToCacheWhenPageNotExist uses null here to mean no screen is showing.
     */
    public static ShareCallback mcallback = null;
    /**
     * Delay passed to every startRefreshDelayed call in onFirstLayout.
     */
    private static int refreshDelayMs = 500;
    /**
     * Single-thread queue for all dataList mutations, so worker tasks run one at a time in the
     * order they were posted; it is null after onDestroy, and runOnWorkThread then drops tasks.
     */
    private Handler workHandler;
    /**
     * Replaced as a whole by postDataList and loadData rather than edited in place, so readers
     * that copy the reference keep a consistent object.
     */
    private MomentsDataList dataList = new MomentsDataList(imageSize);
    private boolean manualRefresh = true;//是否为手动刷新
    /**
     * Set by onToolbarDoubleClick so the next onFirstLayout refreshes without clearing
     * manualRefresh.
     */
    public boolean doubleClickRefresh = false; //双击自动刷新
    /**
     * Keeps the scroll listener from sending a second next-page request while one is in flight;
     * the next-page result handler clears it on the UI thread.
     */
    private boolean loadingMore = false;

    @Override
    public int getFragmentKey() {
        return 30;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_friend_circle;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks an instance as live before anything else, so a cached-draft update arriving during
        // creation goes through the broadcast path instead of the static cache.
        mcallback = this;
        // The worker thread and workHandler exist before super.createView runs, so runOnWorkThread
        // has a target from then on.
        HandlerThread thread = new HandlerThread("MomentsActivityThread");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        View view = super.createView(inflater, container, savedInstanceState);
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user != null) {
            // With no cover URL stored, the cover is requested; the action_getUserCover_end
            // broadcast then makes the header reload it.
            if (TextUtils.isEmpty(user.getSnsCoverUrl())) {
                SnsRPCRequestServiceImpl.getInstance().getUserCover(user.getUserId());
            }
        }
        return view;
    }

    @Override
    protected void setupToolbar() {
        this.setTitleRes2(R.string.moments);
        setNavigationBackVisible(true);
        clearMenuItems();
        // The toolbar photo action opens the photo menu with true, whereas the cover tap in
        // setupAdapter passes false, and it also dismisses the guide overlay.
        this.addMenuItem(0, new MenuItemInfo(0, R.string.moments_use_photo, R.drawable.selector_sns_photo, 0,
                new MenuItemListener() {
                    @Override
                    public void onActionSelected() {
                        showPhotoMenu(true);
                        hideFriendquanGuide();
                    }
                }));
        refreshMenu();
        // Called last so the guide is placed over a toolbar that is already configured.
        showFriendquanGuide();
    }

    private void hideFriendquanGuide() {
        // The shown flag is saved only when the guide view is actually found and removed, so a
        // guide that was never attached is not marked as seen.
        View guideView = getRootView().findViewById(R.id.guide_layout_friendquan);
        if (guideView != null) {
            FrameLayout root = (FrameLayout) getRootView().findViewById(R.id.whole_layout);
            root.removeView(guideView);
            SettingHelper.setHaveShownFriendquanGuide(true);
        }
    }

    private void showFriendquanGuide() {
        // Shown at most until hideFriendquanGuide records it as seen, either through the toolbar
        // action or a tap on the guide itself.
        if (!SettingHelper.getHaveShownFriendquanGuide()) {
            // Inflated with no parent, so the view has no layout params yet and the fallback below
            // creates WRAP_CONTENT ones.
            ViewGroup guideView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.pop_guide_friendquan, null, false);
            guideView.setBackgroundResource(R.drawable.ic_toast_moments);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) guideView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            FrameLayout root = (FrameLayout) getRootView().findViewById(R.id.whole_layout);
            root.addView(guideView);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFriendquanGuide();
                }
            });
            int location[] = new int[2];
            getRootView().findViewById(R.id.tool_bar).getLocationOnScreen(location);
            // Pinned to the right edge under the toolbar; with a scaled density of 2.0, the
            // margins work out to 80 px on top and 21 px on the right.
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = (int) (40 * ScreenTool.getScaledDensity());
            layoutParams.rightMargin = (int) (10.5 * ScreenTool.getScaledDensity());
            // Params are set after addView, which makes the frame lay the guide out again with the
            // gravity and margins.
            guideView.setLayoutParams(layoutParams);
        }
    }

    /**
     * A non-null cachedListView means a previous instance left its view and data behind. The
     * cached list is taken once and the static cleared. The timeline is reused as is, and only
     * drafts and the notification are reloaded.
     */
    @Override
    protected void loadData() {
        if (cachedListView != null) {
            dataList = m_cacheDataList;
            m_cacheDataList = null;
            if (dataList != null) {
                // The reused list is shown without its list-level header item, because the header
                // is a list header view that setupAdapter adds.
                dataList.setHeaderItem(null);
            }
            refreshCachedData();
            // The footer is reset to allow load-more and kept hidden until the scroll listener
            // reaches it.
            footerView.setHasMore(true);
            footerView.hide();
        } else {
            loadFreshData();
        }
    }

    private void refreshCachedData() {
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Only the draft summary and notification are rebuilt; the cached timeline items
                // stay as they were when the previous instance was destroyed.
                dataList.reloadDrafts();
                updateNotification();
            }
        });
    }

    private void loadFreshData() {
        runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // A new list is built entirely on the worker and swapped in through postDataList,
                // so the UI thread never sees a half-loaded timeline in dataList.
                MomentsDataList list = new MomentsDataList(imageSize);
                // Drafts are loaded before the timeline so that the notification and the timeline
                // both come from the same pass.
                list.reloadDrafts();
                list.reloadTimeline();
                postDataList(list);
            }
        });
    }

    private void postDataList(final MomentsDataList list) {
        post(new Runnable() {
            @Override
            public void run() {
                // The swap happens on the UI thread, so the adapter and later broadcast tasks see
                // the new list from here on.
                dataList = list;
                updateNotification();
                if (adapter == null) {
                    // The first call creates the adapter with two row layouts, and later calls
                    // only replace its items.
                    adapter = new MultiTypeListAdapter(listView, new int[]{R.layout.friend_circle_topic_item, R.layout.list_item_ads},
                            dataList.buildItems());
                } else {
                    adapter.setItems(dataList.buildItems());
                }
                // Called after the items are in place so that the refresh decision reads the final
                // list position.
                onFirstLayout();
            }
        });
    }

    @Override
    protected void onFirstLayout() {
        if (doubleClickRefresh) {
            pullListView.startRefreshDelayed(true, refreshDelayMs);
            // Cleared right away so that only the one layout following a double-click takes this
            // branch.
            doubleClickRefresh = false;
        } else if (autoRefresh) {
            pullListView.startRefreshDelayed(true, refreshDelayMs);
            autoRefresh = false;
            manualRefresh = false;
        } else if (listView.getFirstVisiblePosition() < 2) {
            pullListView.startRefreshDelayed(true, refreshDelayMs);
            manualRefresh = false;
        } else {
            List<SnsTopicModel> topics = SnsHelper.getTimeLineTopic();
            if (topics == null || topics.size() == 0) {
                pullListView.startRefreshDelayed(true, refreshDelayMs);
                manualRefresh = false;
            } else {
                long snsUid = SnsHelper.getLastNewTopicSenderUid();
                if (snsUid > 0 || SnsHelper.getUnreadMsgCount() > 0) {
                    // Posted so the jump to the top happens after the current layout pass, not
                    // during it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(0);
                        }
                    });
                    pullListView.startRefreshDelayed(true, refreshDelayMs);
                    manualRefresh = false;
                }
            }
        }
    }

    @Override
    protected boolean useCachedViews() {
        return true;
    }

    @Override
    protected void onInputReady() {

    }

    @Override
    protected boolean shouldShowInput() {
        return false;
    }

    @Override
    public void onToolbarDoubleClick() {
        // When already at the top, it only re-selects row 0; when scrolled down, it jumps up and
        // goes through onFirstLayout with the double-click flag set.
        if (listView != null && adapter != null) {

            if (listView.getFirstVisiblePosition() > 0) {
                doubleClickRefresh = true;
                listView.setSelection(0);
                onFirstLayout();
            } else {
                listView.setSelection(0);
            }
        }
    }

    @Override
    protected void setupAdapter() {
        // A cached list view still carries its header, so the existing static header is reused and
        // only its user data is refreshed; a new list view gets a new header.
        if (listView.getHeaderViewsCount() < 1) {
            headerView = new HeaderView(activity);
            listView.addHeaderView(headerView);
        } else {
            if (headerView != null) {
                headerView.refreshUser();
            }
        }
        // onDestroy removes the footer before caching the list, so a reused list has no footer and
        // gets a new FooterLoadingView here.
        if (listView.getFooterViewsCount() < 1) {
            footerView = new FooterLoadingView(activity);
            listView.addFooterView(footerView);
        }
        // Covers a list that already has a header while the static headerView is null, so that
        // later code that reads headerView finds an object.
        if (headerView == null) {
            headerView = new HeaderView(activity);
            if (listView.getHeaderViewsCount() >= 1) {
                listView.removeHeaderView(headerView);
            }
            listView.addHeaderView(headerView);
        }
        if (footerView == null) {
            footerView = new FooterLoadingView(activity);
            if (listView.getFooterViewsCount() >= 1) {
                listView.removeFooterView(footerView);
            }
            listView.addFooterView(footerView);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more starts only when the scrolling state changes, no request is in flight,
                // the footer allows more, and the last visible position is the footer's. With 1
                // header and 10 adapter items, the footer is at position 10 + 1 = 11.
                if (!loadingMore) {
                    if (footerView != null && footerView.isHasMore()
                            && listView.getLastVisiblePosition() == (adapter.getCount() + listView.getHeaderViewsCount())) {
                        footerView.updateVisibility();
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        pullListView.setCanRefresh(true);
        // The pull view's own load-more is turned off; paging is driven only by the scroll
        // listener above.
        pullListView.setCanLoadMore(false);
        pullListView.setPullToRefreshListener(new PullToRefreshListViewForFriendCircle.PullToRefreshListener() {

            // 刷新当前页
            @Override
            public void startRefreshing() {
                refreshSnsData();
                // Resetting the stored sender uid to -1 stops onFirstLayout's snsUid > 0 check
                // from forcing another refresh for the same new topic.
                SnsHelper.saveLastNewTopicSenderUid(-1L);
            }

            @Override
            public void loadMore() {
            }
        });

        headerView.getCoverView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoMenu(false);
            }
        });
        // Makes the cover layout inside resizeLayout the list's parallax image, and then measures
        // it for the parallax effect.
        listView.setParallaxImageView( resizeLayout.findViewById(R.id.moments_cover_layout));
        listView.measureParallax();
    }

    /**
     * 刷新当前页
     */
    private void refreshSnsData() {
        // Created on the calling thread but filled and sent only inside the worker task, after the
        // current dataList has been read there.
        final List<SnsTopicIdData> topicid_list = new ArrayList<SnsTopicIdData>();
        runOnWorkThread(new Runnable() {
            public void run() {
                int pagesize = SnsHelper.getSnsPageSize();
                AZusLog.e("MomentsActivity", " refreshdata  ismanual == " + manualRefresh);
                // Topics without a server id (topicId <= 0), such as unsent drafts, are skipped.
                // Only the first pagesize qualifying topics are sent: with a page size of 20 and
                // 30 server topics, the loop stops after 20.
                for (SnsModel model : dataList.getSnsModels()) {
                    if (model != null && model.getTopicId() > 0) {
                        SnsTopicIdData topicIdData = new SnsTopicIdData();
                        topicIdData.setTopicid(model.getTopicId());
                        // Only a manual refresh also sends the ids of comments already known for
                        // each topic; comments with an id <= 0 are left out.
                        if (manualRefresh) {
                            List<SnsCommentModel> commentlist = model.getCommentList();
                            List<Long> comment_list = new ArrayList<Long>();
                            if (commentlist != null && commentlist.size() > 0) {
                                for (SnsCommentModel snsCommentModel : commentlist) {
                                    if (snsCommentModel != null && snsCommentModel.getCommentid() > 0) {
                                        comment_list.add(snsCommentModel.getCommentid());
                                    }
                                }
                            }
                            topicIdData.setCommentids(comment_list);
                        }
                        topicid_list.add(topicIdData);
                        if (topicid_list.size() >= pagesize) {
                            break;
                        }
                    }
                }
                SnsRPCRequestServiceImpl.getInstance().refreshSnsData(topicid_list, manualRefresh);
                // Reset after every request, so a refresh started without the user counts as
                // non-manual only once and the next refresh is manual again.
                manualRefresh = true;
            }
        });
    }

    public void loadMore() {
        // Pages from the last server topic in the list, which is the oldest one because topics are
        // kept newest first.
        long minTopicId = findLastTopicId();
        pendingTopicId = minTopicId;
        AZusLog.e("MomentsActivity", "加载更多 lastTopicId========="+pendingTopicId);
        // With no server topic loaded, findLastTopicId returns -1; no request is sent, and the
        // footer switches to its no-more state.
        if (pendingTopicId > 0) {
            loadingMore = true;
            // The reply comes back as action_getUserNextPageSnsData_end, which clears loadingMore.
            SnsRPCRequestServiceImpl.getInstance().getUserNextPageSnsData(pendingTopicId);
        } else {
            loadingMore = false;
            footerView.setHasMore(false);
            footerView.updateVisibility();
        }
    }

    private void finishRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                // pullListView is null after onDestroy, and this post may run after that.
                if (pullListView != null) {
                    pullListView.onRefreshComplete();
                }
            }
        });
    }

    private void postEmptyTask() {
        post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void refreshAdapterData() {
        post(new Runnable() {
            @Override
            public void run() {
                // Items are built on the UI thread at run time, so the adapter gets the state
                // after all earlier worker edits. The adapter is null once onDestroy has run.
                if (adapter != null) {
                    adapter.setItems(dataList.buildItems());
                }
            }
        });
    }

    private void scrollListToTop() {
        // Delayed by one second after a draft finishes sending, so the top of the list is shown
        // once the list has been refreshed.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        }, 1000L);
    }

    /**
     * Locks the activity and the data list. Because every MomentsDataList method is synchronized
     * on that same list, no worker edit can change snsModels during the backward scan. Returns the
     * topic id of the last model with an id > 0, or -1 if none has one.
     */
    private synchronized long findLastTopicId() {
        final MomentsDataList list = dataList;
        synchronized (list) {
            List<SnsModel> listModel = list.getSnsModels();
            for (int i = listModel.size() - 1; i >= 0; i--) {
                SnsModel snsModel = listModel.get(i);
                if (snsModel.getTopicId() > 0) {
                    return snsModel.getTopicId();
                }
            }
        }
        // Reached for an empty list or one holding only unsent drafts.
        return -1;
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        filter.addAction("action_getUserNextPageSnsData_end");
        filter.addAction("action_refreshSnsData_end");
        filter.addAction("kDAOAction_SnsTopicModelTable");
        filter.addAction("kDAOAction_SnsCommentModelTable");
        filter.addAction("kDAOAction_SnsmsgTable");
        filter.addAction("ACTION_SNS_DRAFT_ADD");
        filter.addAction("ACTION_SNS_REFRESH");
        filter.addAction("action_senddraf_end");
        filter.addAction("action_ackSnsEvt_end");
        filter.addAction("ACTION_DELETE");
        filter.addAction("action_report_sns_topic");

        // By Android's intent filter matching, the categories here let through DAO broadcasts that
        // carry these categories, and intents without categories still match on action alone.
        filter.addCategory("kDAOCategory_RowReplace");
        filter.addCategory("kDAOCategory_RowRemove");
        filter.addCategory("kDAOCategory_RowProgress");

        filter.addAction("action_getUserCover_end");
        filter.addAction("action_modifyUserCover_end");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {

        // Broadcasts that arrive after destruction are ignored, since views and the worker handler
        // are gone then.
        if (isDestroyed()) {
            return;
        }

        final String action = intent.getAction();
        // A missing errcode is read as 834, so such broadcasts take the 834 or default branches
        // below.
        int errcode = intent.getIntExtra("extra_errcode", 834);

        AZusLog.e("MomentsActivity", "action== " + action);
        // 加载更多
        if ("action_getUserNextPageSnsData_end".equals(action)) {
            // Defaults to true, so a reply without the extra leaves load-more enabled.
            final boolean hasmore = intent.getBooleanExtra(KEY_HASMORE, true);
            AZusLog.e("MomentsActivity", "hasmore == " + hasmore);
            switch (errcode) {
                case 833:
                    // Code 833 path: the new page is read from the database, between the last
                    // loaded topic id and the stored minimum id of the next page.
                    finishRefresh();
                    postEmptyTask();
                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            long maxTopicId = findLastTopicId();
                            long minTopicId = BabaApplication.getPreferences().getLong(SharedPrefConstants.PREFENCE_NEXTPAGE_MIN_TOPICID, -1);
                            final List<SnsTopicModel> topics = SnsHelper.getTopicModelBetweenId(1, maxTopicId, minTopicId);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The footer takes the server's has-more flag, and loadingMore
                                    // is cleared on the UI thread so the scroll listener can page
                                    // again.
                                    footerView.setHasMore(hasmore);
                                    footerView.hide();
                                    loadingMore = false;
                                }
                            });
                            // New topics are appended after the existing ones; addTopics sorts
                            // only this batch by server time and does not merge it into the loaded
                            // topics.
                            if (topics != null && topics.size() > 0 && dataList != null) {
                                dataList.addTopics(topics);
                                refreshAdapterData();
                            }
                        }
                    });

                    break;
                default:
                    finishRefresh();
                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            long maxTopicId = findLastTopicId();
                            // Other codes fall back to whatever the database holds below the last
                            // topic, down to the stored oldest topic id, so stored topics can
                            // still be shown.
                            long minTopicId = BabaApplication.getPreferences().getLong(SharedPrefConstants.PREFENCE_OLDEST_TOPICID, -1);
                            final List<SnsTopicModel> topics = SnsHelper.getTopicModelBetweenId(1, maxTopicId, minTopicId);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // has-more stays true so the user can retry; when the database
                                    // gave nothing, a delayed failure toast is shown instead of
                                    // only hiding the footer.
                                    footerView.setHasMore(true);
                                    if (topics != null && topics.size() > 0) {
                                        footerView.hide();
                                    } else {
                                        showLoadMoreFailure();
                                    }
                                    loadingMore = false;
                                }
                            });
                            if (topics != null && topics.size() > 0) {
                                dataList.addTopics(topics);
                                refreshAdapterData();
                            }
                        }
                    });
                    break;
            }
        }
        // 刷新所有
        else if ("action_refreshSnsData_end".equals(action)) {
            // Every refresh result resets the footer so load-more is offered again.
            post(new Runnable() {
                @Override
                public void run() {
                    if (footerView != null) {
                        footerView.setHasMore(true);
                        footerView.hide();
                    }
                }
            });
            switch (errcode) {
                case 833:
                    // Code 833 path: drafts are reloaded and the timeline is rebuilt from the
                    // stored topics beyond the oldest topic id, replacing the whole list instead
                    // of merging into it.
                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            dataList.reloadDrafts();
                            long maxTopicId = BabaApplication.getPreferences().getLong(SharedPrefConstants.PREFENCE_OLDEST_TOPICID, -1);
                            List<SnsTopicModel> topics = SnsHelper.getTopicModelBeyondId(1, maxTopicId);
                            dataList.reloadTimelineFrom(topics);
                            updateNotification();
                            refreshAdapterData();
                        }
                    });
                    // Posted from the UI thread right away, so the refresh spinner can stop before
                    // the worker's rebuild finishes.
                    finishRefresh();
                    postEmptyTask();
                    break;
                case 834:
                    finishRefresh();
                    postEmptyTask();
                    // On 834, the adapter is refreshed only when it shows nothing, so an empty
                    // screen gets the current data while a full list is left alone.
                    if (adapter != null && adapter.getCount() <= 0) {
                        refreshAdapterData();
                    }
                    break;
                default:
                    finishRefresh();
                    postEmptyTask();
                    // Same empty-list rule as the 834 case for any other code.
                    if (adapter != null && adapter.getCount() <= 0) {
                        refreshAdapterData();
                    }
                    break;
            }
        } else if ("action_delTopicComment_end".equals(action)) {
            dismissLoading();
        }
        else if ("ACTION_SNS_DRAFT_ADD".equals(action)) {
            Bundle data = intent.getExtras();
            final SnsDraftModel draft = (SnsDraftModel) data.get("KEY_DRAFT");
            runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    // Draft type 1 becomes a new model at the top of the timeline, and types 3 and
                    // 4 are added as comments to the topic with a matching topic id. Other types
                    // are ignored here, and the same switch appears in
                    // tryAddDraftToCacheWhenPageNotExist.
                    switch (draft.getDraftype()) {
                        case 1:
                            SnsModel model = new SnsModel();
                            model.setTopicModel(draft);
                            dataList.addModelToTop(model);
                            refreshAdapterData();
                            break;
                        case 3:
                            dataList.addComment((SnsCommentModel) draft);
                            refreshAdapterData();
                            break;
                        case 4:
                            dataList.addComment((SnsCommentModel) draft);
                            refreshAdapterData();
                            break;
                    }
                }
            });
        }
        // 草稿箱变化
        else if ("ACTION_SNS_REFRESH".equals(action)) {
            Bundle data = intent.getExtras();
            final SnsDraftModel draft = (SnsDraftModel) data.get("KEY_DRAFT");

            runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    // A draft with status 3 is not written into its timeline entry; drafts and the
                    // notification are reloaded in either case.
                    if (draft != null && draft.getDrafstatus() != 3) {
                        dataList.updateDraft(draft);
                    }
                    dataList.reloadDrafts();
                    updateNotification();
                    refreshAdapterData();
                }
            });
        } else if ("kDAOAction_SnsCommentModelTable".equals(action)) {
            dismissLoading();
            Set<String> category = intent.getCategories();
            if (category != null) {
                Bundle data = intent.getExtras();
                final SnsCommentModel comment = (SnsCommentModel) data.get("KEY_SNSCOMMENTMODEL");
                if (comment != null) {
                    AZusLog.e("MomentsActivity", "评论表" + comment.toString());
                }
                // A replace event carries the full changed comment list in the intent; it is read
                // inside the worker task, and nothing happens if the list is absent.
                if (category.contains("kDAOCategory_RowReplace")) {
                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            List<SnsCommentModel> commentList = (List<SnsCommentModel>) intent
                                    .getSerializableExtra("KEY_SNSCOMMENTMODEL_LIST");
                            if (commentList != null) {
                                dataList.reloadDrafts();
                                dataList.addComments(commentList);
                                updateNotification();
                                refreshAdapterData();
                            }
                        }
                    });
                } else if (category.contains("kDAOCategory_RowRemove")) {
                    dismissLoading();
                    runOnWorkThread(new Runnable() {
                        @Override
                        public void run() {
                            dataList.reloadDrafts();
                            List<SnsCommentModel> commentList = (List<SnsCommentModel>) intent
                                    .getSerializableExtra("KEY_SNSCOMMENTMODEL_LIST");
                            // A remove event uses the list extra when it is non-empty, and
                            // otherwise the single comment from the extras.
                            if (commentList != null && commentList.size() > 0) {
                                dataList.removeComments(commentList);
                            } else if (comment != null) {
                                dataList.removeComment(comment);
                            }
                            updateNotification();
                            refreshAdapterData();
                        }
                    });
                }
            }
        } else if ("kDAOAction_SnsTopicModelTable".equals(action)) {
            Set<String> category = intent.getCategories();
            if (category != null) {
                Bundle data = intent.getExtras();
                final SnsTopicModel topic = (SnsTopicModel) data.get("KEY_SNSTOPICMODEL");
                if (topic != null) {
                    AZusLog.e("MomentsActivity", "topic表" + topic.toString());
                    // Only a pure remove event takes a topic out; an event that also carries the
                    // replace category leaves the timeline unchanged.
                    if (!category.contains("kDAOCategory_RowReplace") && category.contains("kDAOCategory_RowRemove")) {
                        runOnWorkThread(new Runnable() {
                            @Override
                            public void run() {
                                dataList.removeTopic(topic);
                                refreshAdapterData();
                            }
                        });
                    }
                }
            }
        }
        else if ("action_ackSnsEvt_end".equals(action) || "kDAOAction_SnsmsgTable".equals(action)) {
            // Acks and message table changes affect only the draft summary and header
            // notification, so the adapter is not rebuilt.
            runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    dataList.reloadDrafts();
                    updateNotification();
                }
            });
        } else if ("ACTION_DELETE".equals(action)) {
            runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    Bundle data = intent.getExtras();
                    SnsDraftModel draft = (SnsDraftModel) data.get("SNSDRAFT");
                    // Without a draft extra there is nothing to match, so the task stops before
                    // any reload.
                    if (draft == null) {
                        return;
                    }
                    // removeDraft matches by row id or topic id depending on draft type, and the
                    // reload then brings the draft summary in line with the store.
                    dataList.removeDraft(draft);
                    dataList.reloadDrafts();
                    updateNotification();
                    refreshAdapterData();
                    dismissLoading();
                }
            });
        } else if ("action_senddraf_end".equals(action)) {
            scrollListToTop();
        } else if ("action_report_sns_topic".equals(action)) {
            // The status uses the action name as its extra key. 600 shows the Reported toast, 601
            // shows the network error toast, and any other value, including the 834 default, shows
            // nothing.
            int status = intent.getIntExtra("action_report_sns_topic", 834);
            switch (status) {
                case 600:
                    showShortToast(R.string.Reported);
                    break;
                case 601:
                    postLongToast(R.string.network_error);
                    break;
                default:
                    break;
            }
        } else if ("action_getUserCover_end".equals(action)) {
            // Here a missing errcode reads as -1, so no branch runs and the cover is not reloaded.
            switch (intent.getIntExtra("extra_errcode", -1)) {
                case 833:
                    if (headerView != null) {
                        headerView.loadCover();
                    }
                    break;
                default:
                    break;
            }
        } else if ("action_modifyUserCover_end".equals(action)) {
            dismissLoading();
            switch (intent.getIntExtra("extra_errcode", -1)) {
                case 833:
                    AZusLog.d("MomentsActivity", "ACTION_MODIFY_USERCOVER_END OK");
                    // The cover is decoded at up to screen width in both dimensions and scaled to
                    // that square. If scaling returns null, the unscaled bitmap is written
                    // instead. Both the written file and the source are migrated under uploadedUrl.
                    try {
                        // sourceFilePath and uploadedUrl are inherited fields, and they refer to
                        // the image chosen for the cover upload.
                        Bitmap bitmap = ImageUtil.fileToBitmapThumb(sourceFilePath, ScreenTool.getScreenWidth(),
                                ScreenTool.getScreenWidth());
                        if (bitmap != null) {
                            Bitmap bitmap2 = ImageUtil.createScaledBitmap(bitmap, ScreenTool.getScreenWidth(), ScreenTool.getScreenWidth(),
                                    true);
                            // createScaledBitmap can return null, and then the unscaled bitmap is
                            // written as is.
                            if (bitmap2 == null) {
                                bitmap2 = bitmap;
                            }
                            String path = FileStore.genNewFilePath();
                            ImageUtil.writeBitmap(path, bitmap2, 90);
                            CocoLruFileCacheManager.getMomentsInstance().migrateFile(path, uploadedUrl);
                            CocoLruFileCacheManager.getMomentsInstance().migrateFile(sourceFilePath, uploadedUrl);
                        }
                    }
                    catch (Exception e) {
                        AZusLog.e("MomentsActivity", e);
                    }
                    // Runs even when the file work threw, so the header still reloads its cover.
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

    private void showLoadMoreFailure() {
        // Delayed by one second so the loading footer is seen briefly before it hides and the
        // error toast appears.
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                footerView.hide();
                postLongToast(R.string.network_error);
            }
        }, 1000);
    }

    private void runOnWorkThread(Runnable runnable) {
        // Tasks are dropped silently once onDestroy has nulled workHandler, so broadcasts that
        // arrive late change nothing.
        if (runnable != null && workHandler != null) {
            workHandler.post(runnable);
        }
    }

    @Override
    public void onDestroy() {
        if (workHandler != null) {
            // Quitting the looper discards its queued tasks, so worker edits still pending at
            // destruction are not applied.
            workHandler.getLooper().quit();
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
        headerView.clearCover();
        // The footer is detached before caching, which lets setupAdapter attach a new
        // FooterLoadingView to the reused list.
        listView.removeFooterView(footerView);
        cachedListView = pullListView;
        cachedAdapter = adapter;
        // The list view, adapter and data are kept together, so the next instance's loadData can
        // show the same rows without reloading the timeline.
        m_cacheDataList = dataList;
        ViewParent viewParent = cachedListView.getParent();
        // The cached view is taken out of its parent so the next instance can add it to its own
        // layout.
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(cachedListView);
        }
        if (listView != null) {
            int i = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            // Sets the selection to the current first visible row at its current pixel offset, so
            // the cached list reopens at the same scroll position. For example, if row 7 is first
            // visible and its top is at -35, it reopens with row 7 at -35.
            listView.setSelectionFromTop(i, top);
        }
        // All instance references are cleared after caching; from here only the static cache
        // fields hold the list view, adapter and data.
        footerView = null;
        mcallback = null;
        pullListView = null;
        adapter = null;
        listView = null;
        super.onDestroy();
    }

    private void updateNotification() {
        post(new Runnable() {
            @Override
            public void run() {
                // The header gets a copy of the drafts taken on the UI thread, so later worker
                // edits to the draft list do not change what it shows.
                headerView.setNotification(dataList.getDrafts());
            }
        });
    }

    public static void tryAddDraftToCacheWhenPageNotExist(SnsDraftModel draft) {
        // Acts only when no instance is live and a cache exists; with a live screen, the same
        // draft arrives through the ACTION_SNS_DRAFT_ADD broadcast.
        if (mcallback == null && m_cacheDataList != null && cachedAdapter != null) {// 当前没有界面
            switch (draft.getDraftype()) {
                case 1:
                    SnsModel model = new SnsModel();
                    model.setTopicModel(draft);
                    m_cacheDataList.addModelToTop(model);
                    break;
                case 3:
                    m_cacheDataList.addComment((SnsCommentModel) draft);
                    break;
                case 4:
                    m_cacheDataList.addComment((SnsCommentModel) draft);
                    break;
                default:
                    break;
            }
            // Both statics are checked again on the UI thread, because loadData may have taken the
            // cached list in the meantime.
            HelperFunc.runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    if (cachedAdapter != null && m_cacheDataList != null) {
                        cachedAdapter.setItems(m_cacheDataList.buildItems());
                    }
                }
            });
        }
    }

    /**
     * Holds the timeline as two parallel lists, where topicItems[i] is the row built from
     * snsModels[i]. Each edit adds, removes, replaces or sorts both lists at the same index or by
     * the same time key. All methods are synchronized on the instance, so a worker edit and the
     * UI-thread buildItems never overlap.
     */
    static final class MomentsDataList {

        /**
         * Placed before the topic rows in buildItems; reloadDrafts clears it.
         */
        private List<ListItem> leadingItems = Collections.synchronizedList(new ArrayList<ListItem>());
        private List<ListItem> topicItems = Collections.synchronizedList(new ArrayList<ListItem>());
        /**
         * Source of the header notification: stored drafts, newest first, possibly followed by a
         * synthetic unread-count entry that reloadDrafts adds.
         */
        private List<SnsDraftModel> drafts = Collections.synchronizedList(new ArrayList<SnsDraftModel>());
        private List<SnsModel> snsModels = Collections.synchronizedList(new ArrayList<SnsModel>());

        /**
         * When set, it becomes row 0 of every snapshot; loadData clears it for a reused list.
         */
        private ListItem headerItem;
        private int imageSize;

        private MomentsDataList(int imageSize) {
            this.imageSize = imageSize;
        }

        public void setHeaderItem(ListItem headerItem) {
            this.headerItem = headerItem;
        }

        /**
         * Returns a new list on each call, so the adapter holds a snapshot that later edits do not
         * change. With a header item, no leading items and 3 topics, the result has 4 rows, with
         * the header first.
         */
        private synchronized List<ListItem> buildItems() {
            List<ListItem> items = new ArrayList<ListItem>();
            items.addAll(leadingItems);
            items.addAll(topicItems);
            if (headerItem != null) {
                items.add(0, headerItem);
            }
            return items;
        }

        /**
         * Linear scan that returns the first model whose row id matches, or -1.
         */
        private synchronized int indexOfRowId(long rowId) {
            for (int i = 0; i < snsModels.size(); i++) {
                if (rowId == snsModels.get(i).getRowId()) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Matches on the topic model's topic id; the first match wins, and -1 means the topic is
         * not loaded.
         */
        private synchronized int indexOfTopicId(long topicId) {
            for (int i = 0; i < snsModels.size(); i++) {
                if (topicId == snsModels.get(i).getTopicModel().getTopicid()) {
                    return i;
                }
            }
            return -1;
        }

        private synchronized int indexOfCommentId(long commentId, List<SnsCommentModel> commentList) {
            for (int i = 0; i < commentList.size(); i++) {
                // Matches the public commentid field of each comment in the given list.
                if (commentId == commentList.get(i).commentid) {
                    return i;
                }
            }
            return -1;
        }

        private synchronized int indexOfCommentRowId(long rowId, List<SnsCommentModel> commentList) {
            for (int i = 0; i < commentList.size(); i++) {
                // Matches by local row id, which removeDraft uses for comment drafts of types 3
                // and 4.
                if (rowId == commentList.get(i).rowid) {
                    return i;
                }
            }
            return -1;
        }

        // 更多
        private synchronized void addTopics(List<SnsTopicModel> topics) {
            if (topics == null || topics.size() == 0) {
                return;
            }

            // Each new topic gets its stored comments and then its pending comment and like
            // drafts, which are appended as comments after the stored ones.
            List<SnsModel> tmpModels = new ArrayList<SnsModel>();
            for (SnsTopicModel snsTopicModel : topics) {
                if (snsTopicModel != null) {
                    SnsModel snsModel = new SnsModel();
                    snsModel.setTopicModel(snsTopicModel);
                    List<SnsCommentModel> oldCommentList = SnsHelper.getCommentByTopicid(snsTopicModel.topicid);
                    List<SnsDraftModel> commentDraftList = SnsHelper.getDraftCommentAndLike(snsTopicModel.getTopicid());
                    if (oldCommentList != null && oldCommentList.size() > 0) {
                        snsModel.addComments(oldCommentList);
                    }
                    List<SnsCommentModel> commentList = new ArrayList<SnsCommentModel>();
                    if (commentDraftList != null && commentDraftList.size() > 0) {
                        for (SnsDraftModel snsDraftModel : commentDraftList) {
                            if (snsDraftModel != null) {
                                commentList.add(snsDraftModel);
                            }
                        }
                    }
                    snsModel.addComments(commentList);
                    tmpModels.add(snsModel);
                }
            }
            // Only the new batch is sorted newest first before it is appended, so a loaded page
            // stays after all earlier rows.
            Collections.sort(tmpModels, new SnsModelTimeComparator());
            snsModels.addAll(tmpModels);
            for (SnsModel model : tmpModels) {
                topicItems.add(new FriendCircleTopicItem(model, imageSize));
            }
        }

        private synchronized void removeComment(SnsCommentModel comment) {
            if (comment != null) {
                int index = indexOfTopicId(comment.getTopicid());
                if (index != -1) {
                    SnsModel model = snsModels.get(index);
                    List<SnsCommentModel> oldCommentList = model.getCommentList();

                    // A topic with no comments has nothing to remove, so its item is not rebuilt.
                    if (oldCommentList == null || oldCommentList.size() == 0) {
                        return;
                    }

                    int commentIndex = indexOfCommentId(comment.getCommentid(), oldCommentList);
                    if (commentIndex != -1) {
                        oldCommentList.remove(commentIndex);
                        model.setCommentList(oldCommentList);
                        snsModels.set(index, model);
                        // The row is rebuilt from the model because each FriendCircleTopicItem is
                        // constructed from a model and image size.
                        topicItems.set(index, new FriendCircleTopicItem(model, imageSize));
                    }

                }
            }
        }

        private synchronized void addComment(SnsCommentModel comment) {
            if (comment != null) {
                int topicIndex = indexOfTopicId(comment.getTopicid());
                // The extra bound check covers a size change between the index lookup and the get,
                // although the lock already prevents edits by other methods.
                if (topicIndex != -1 && topicIndex < snsModels.size()) {
                    SnsModel snsModel = snsModels.get(topicIndex);
                    snsModel.addComment(comment);
                    snsModels.set(topicIndex, snsModel);
                    topicItems.set(topicIndex, new FriendCircleTopicItem(snsModel, imageSize));
                }
            }
        }

        /**
         * The list must be non-null; handleBroadcast checks it before calling. Comments whose
         * topic is not loaded are skipped.
         */
        private synchronized void addComments(List<SnsCommentModel> commentList) {
            for (SnsCommentModel comment : commentList) {
                if (comment != null) {
                    int topicIndex = indexOfTopicId(comment.getTopicid());
                    if (topicIndex != -1) {
                        SnsModel snsModel = snsModels.get(topicIndex);
                        snsModel.addComment(comment);
                        snsModels.set(topicIndex, snsModel);
                        topicItems.set(topicIndex, new FriendCircleTopicItem(snsModel, imageSize));
                    }
                }
            }
        }

        /**
         * Accepts null and skips comments whose topic or comment id is not found; each match
         * rebuilds that topic's row.
         */
        private synchronized void removeComments(List<SnsCommentModel> commentList) {
            if (commentList != null) {
                for (SnsCommentModel comment : commentList) {
                    if (comment != null) {
                        int topicIndex = indexOfTopicId(comment.getTopicid());
                        if (topicIndex != -1) {
                            List<SnsCommentModel> oldCommentList = snsModels.get(topicIndex).getCommentList();
                            int oldCommentIndex = indexOfCommentId(comment.getCommentid(), oldCommentList);
                            if (oldCommentIndex != -1) {
                                oldCommentList.remove(oldCommentIndex);
                                snsModels.get(topicIndex).setCommentList(oldCommentList);
                                topicItems.set(topicIndex, new FriendCircleTopicItem(snsModels.get(topicIndex), imageSize));
                            }

                        }
                    }
                }
            }
        }

        /**
         * Finds the entry by local row id and swaps its topic model. It then re-sorts both lists
         * by server time, so an updated draft moves to its new place in the timeline.
         */
        private synchronized void updateDraft(SnsDraftModel newDraft) {
            if (newDraft != null) {
                int index = indexOfRowId(newDraft.rowid);
                if (index != -1) {
                    snsModels.get(index).setTopicModel(newDraft);
                    Collections.sort(snsModels, new SnsModelTimeComparator());
                    Collections.sort(topicItems, new ListItemTimeComparator());
                }
            }
        }

        /**
         * Inserts at index 0 of both lists without sorting, so the new entry shows first whatever
         * its time.
         */
        private synchronized void addModelToTop(SnsModel model) {
            if (model != null) {
                snsModels.add(0, model);
                topicItems.add(0, new FriendCircleTopicItem(model, imageSize));
            }
        }

        /**
         * Matches by row id; a topic that is not loaded changes nothing.
         */
        private synchronized void removeTopic(SnsTopicModel topic) {
            if (topic != null) {
                int index = indexOfRowId(topic.getRowid());
                if (index != -1) {
                    snsModels.remove(index);
                    topicItems.remove(index);
                }
            }
        }

        /**
         * The draft must be non-null; ACTION_DELETE returns before calling with null. Type 1 is
         * found by row id and type 2 by topic id, and either removes the whole entry. Types 3 and
         * 4 remove a comment matched by row id, and type 5 removes one matched by comment id.
         * Other types change nothing.
         */
        private synchronized void removeDraft(SnsDraftModel draft) {
            if (draft.getDraftype() == 1 || draft.getDraftype() == 2) {
                int index;
                if (draft.getDraftype() == 1) {
                    index = indexOfRowId(draft.rowid);
                }
                else {
                    index = indexOfTopicId(draft.topicid);
                }
                if (index != -1) {
                    snsModels.remove(index);
                    topicItems.remove(index);
                }
            } else if (draft.getDraftype() == 4 || draft.getDraftype() == 3
                    || draft.getDraftype() == 5) {

                int index = indexOfTopicId(draft.getTopicid());
                if (index != -1) {
                    SnsModel model = snsModels.get(index);
                    List<SnsCommentModel> oldCommentList = model.getCommentList();
                    int idIndex;
                    if (draft.getDraftype() == 5) {
                        idIndex = indexOfCommentId(draft.getCommentid(), oldCommentList);
                    }
                    else {
                        idIndex = indexOfCommentRowId(draft.getRowid(), oldCommentList);
                    }
                    if (idIndex != -1) {
                        oldCommentList.remove(idIndex);
                        model.setCommentList(oldCommentList);
                        snsModels.set(index, model);
                        topicItems.set(index, new FriendCircleTopicItem(model, imageSize));
                    }
                }
            }

        }

        /**
         * Returns the live list, not a copy; code outside this class that iterates it should hold
         * the list's lock, as findLastTopicId does.
         */
        private synchronized List<SnsModel> getSnsModels() {
            return snsModels;
        }

        /**
         * Returns a copy taken under the lock, which updateNotification hands to the UI thread.
         */
        private synchronized List<SnsDraftModel> getDrafts() {
            return new ArrayList<SnsDraftModel>(drafts);
        }

        private synchronized void reloadDrafts() {
            drafts.clear();
            leadingItems.clear();

            // Drafts are sorted by server time, newest first; the unread entry is added after the
            // sort, so it is always last.
            List<SnsDraftModel> dlist = SnsHelper.getDraftSns(1, 3);
            if (dlist != null) {
                for (SnsDraftModel draft : dlist) {
                    if (draft != null) {
                        drafts.add(draft);
                    }

                }
            }
            Collections.sort(drafts, new DraftTimeComparator());
            int unread = SnsHelper.getUnreadMsgCount();
            if (unread > 0) {
                // The synthetic entry carries the last unread sender's uid and the count as text;
                // for example, 5 unread gives content "5".
                SnsDraftModel rn = new SnsDraftModel();
                rn.senderuid = SnsHelper.getLastUnreadMsgSenderUid();
                rn.content = "" + unread;
                drafts.add(rn);
            }
            if (drafts.size() == 0) {
            }
        }

        private synchronized void reloadTimeline() {
            rebuildTimeline(SnsHelper.getTimeLineTopic());
        }

        /**
         * 下拉刷新使用
         * @param topics 下拉刷新后的timeline
         */
        private synchronized void reloadTimelineFrom(List<SnsTopicModel> topics) {
            rebuildTimeline(topics);
        }

        /**
         * Clears both lists, adds stored drafts as models without comments, then adds each
         * non-null timeline topic with all its stored comments. It sorts everything newest first
         * and builds one row per model in that order.
         */
        private synchronized void rebuildTimeline(List<SnsTopicModel> timeline) {
            snsModels.clear();
            topicItems.clear();

            List<SnsDraftModel> sdrafts = SnsHelper.getDraftSns(1);
            if (sdrafts != null) {
                for (SnsDraftModel draft : sdrafts) {
                    if (draft != null) {
                        SnsModel model = new SnsModel();
                        model.setTopicModel(draft);
                        snsModels.add(model);
                    }

                }
            }

            if (timeline != null) {
                for (SnsTopicModel topic : timeline) {
                    if (topic != null) {
                        SnsModel model = new SnsModel();
                        model.setTopicModel(topic);
                        model.setCommentList(SnsHelper.getAllComments(topic));
                        snsModels.add(model);
                    }
                }
            }
            Collections.sort(snsModels, new SnsModelTimeComparator());
            for (SnsModel model : snsModels) {
                AZusLog.e("MomentsActivity", model.toString());
                topicItems.add(new FriendCircleTopicItem(model, imageSize));
            }
        }

        class DraftTimeComparator implements Comparator<SnsDraftModel> {
            @Override
            public int compare(SnsDraftModel lhs, SnsDraftModel rhs) {
                // Sorts drafts newest first by server time.
                return compareDrafts(lhs, rhs);
            }

            /**
             * A larger server time sorts first: left 200 and right 100 gives -1. Equal times give
             * 0, and the stable Collections.sort then keeps their existing order.
             */
            public int compareDrafts(SnsDraftModel lhs, SnsDraftModel rhs) {
                long left = lhs.getSrvtime();
                long right = rhs.getSrvtime();
                if (left > right) {
                    return -1;
                }
                else if (left < right) {
                    return 1;
                }
                return 0;
            }
        }

        class ListItemTimeComparator implements Comparator<ListItem> {
            @Override
            public int compare(ListItem lhs, ListItem rhs) {
                // Requires every item to return an SnsModel with a topic model; updateDraft uses
                // it only on topicItems, which hold FriendCircleTopicItem rows.
                return compareItems(lhs, rhs);
            }

            public int compareItems(ListItem lhs, ListItem rhs) {
                // Uses the same newest-first key as SnsModelTimeComparator, so sorting both
                // parallel lists gives the same order for distinct times.
                long left = lhs.getSnsModel().getTopicModel().getSrvtime();
                long right = rhs.getSnsModel().getTopicModel().getSrvtime();
                if (left > right) {
                    return -1;
                }
                else if (left < right) {
                    return 1;
                }
                return 0;
            }
        }

        class SnsModelTimeComparator implements Comparator<SnsModel> {
            @Override
            public int compare(SnsModel lhs, SnsModel rhs) {
                // Orders models newest first by the topic model's server time; every sort of
                // snsModels uses it.
                return compareModels(lhs, rhs);
            }

            public int compareModels(SnsModel lhs, SnsModel rhs) {
                // A model without a topic model cannot be compared; every model in this class gets
                // one through setTopicModel before it is sorted.
                long left = lhs.getTopicModel().getSrvtime();
                long right = rhs.getTopicModel().getSrvtime();
                if (left > right) {
                    return -1;
                }
                else if (left < right) {
                    return 1;
                }
                return 0;
            }
        }
    }
}

/*
 * Shows the news feed in a swipe-to-refresh list. Requests go to NewsCacheManager from the swipe,
 * the back-to-top card, reaching the list bottom, or a configuration change, and results come back
 * as local broadcasts. Each load handler merges the models into newsItems, rebuilds every card
 * through NewsAdPlacer.buildItems, and passes them to processNewsList, which inserts ads and the
 * back-to-top card before the adapter is updated. isFirstLoad stays true until the first non-empty
 * list is processed and, together with NewsAdPlacer's static state, picks the ad spacing.
 * setupViews must have run before any broadcast is handled, because the handlers use adapter and
 * refreshLayout.
 */
package com.braranor.cocovoice.activity.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.news.NewsAdItem;
import com.braranor.cocovoice.activity.ad.news.NewsAdsManager;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.news.card.MoreCard;
import com.braranor.cocovoice.activity.news.card.NewsCard;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.List;

public class SomaNewsListFragment extends ActionBarBaseFragment {

    private final String logTag = "Somanewslist";
    @Override public int getFragmentKey() {return 27;}

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView loadCountText;
    private View loadedNewsBanner;
    private List<SomaNewsItemModel> newsItems =new ArrayList<>();
    private MultiTypeListAdapter adapter;
    /**
     * One hour. refreshIfStale asks for a full reload when the last update is older than this.
     */
    private final long refreshIntervalMs = 60*60*1000;
    /**
     * Action name for lists loaded from the local cache. It matches none of the load broadcasts,
     * so processNewsList does nothing action-specific for it.
     */
    private final String localAction = "ACTION_LOCAL";
    private boolean isFirstLoad = true;

    /**
     * Click handler for the back-to-top card: it shows the spinner, scrolls to the top when there
     * are items, and then asks for fresh news.
     */
    private View.OnClickListener backToTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startRefreshing();
            if (listView != null && newsItems.size() != 0) {
                listView.smoothScrollToPosition(0);
            }
            refreshIfStale();
        }
    };

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        interactive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the image pipeline's memory caches and flushes pending ads. Any Throwable is
        // swallowed, so destruction still finishes.
        try {
            ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
            imagePipeline.clearMemoryCaches();
            NewsAdsManager.flushPending();
        } catch (Throwable ignored) {

        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        NotificationHelper.getInstance().cancelSomaNewsNotification();
        setupViews();
        return view;
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        super.addReceiverActions(intentFilter);
        intentFilter.addAction("ACTION_LOAD_FULL");
        intentFilter.addAction("ACTION_LOAD_PULLUP");
        intentFilter.addAction("ACTION_LOAD_PULLDOWN");
        intentFilter.addAction("action_configuration_change");
        intentFilter.addAction("ads.news.first");
        intentFilter.addAction("ads.news.second");
        intentFilter.addAction("ACTION_PUSH_NEW");
    }

    /**
     * Leaves the list unchanged when the ads manager has no ads, which also keeps NewsAdPlacer
     * from indexing an empty ad list.
     */
    private void insertAds(List<ListItem> itemList, String action) {
        if (itemList.size() == 0) return;
        List<NewsAdItem> ads = NewsAdsManager.getInstance().getAdItems();
        if (ads == null || ads.size() == 0) {
            return;
        }
        NewsAdPlacer.insertAds(itemList,ads,isFirstLoad,action);
    }
    /**
     * Removes only the first MoreCard, the back-to-top card, and reports whether one was found.
     * Returning right after the removal stops the for-each loop from stepping through the changed
     * list.
     */
    public boolean removeAdItem(List<ListItem> itemList) {
        if (itemList == null || itemList.size() == 0) return false;
        for (ListItem item: itemList) {
            if (item instanceof MoreCard) {
                itemList.remove(item);
                return true;
            }
        }
        return false;
    }

    /**
     * Ads go in first, so insertBackToTopItem has to step over ad cards to find where the new news
     * ends. After the first non-empty list, isFirstLoad turns false, which switches NewsAdPlacer
     * to its other spacing.
     */
    private List<ListItem> processNewsList(List<ListItem> itemList, String action, int newNewsCount, int insertFlag) {
        insertAds(itemList, action);
        if (action.equals(localAction) || action.equals("ACTION_LOAD_FULL")) {

        } else if (action.equals("ACTION_LOAD_PULLDOWN")) {
            if (newNewsCount != 0) {
                // Flags 3 and 0 both mean an old headline stays at the top with the new items
                // placed after it, so the card goes one place further down. Example: 5 new items
                // after a kept headline put the card at news position 6.
                if (insertFlag == 3) {
                    insertBackToTopItem(itemList, newNewsCount + 1);
                } else if (insertFlag == 0) {
                    insertBackToTopItem(itemList, newNewsCount + 1);
                } else {
                    insertBackToTopItem(itemList, newNewsCount);
                }
            } else {
                removeAdItem(itemList);
            }
        } else if (action.equals("ACTION_LOAD_PULLUP")) {

        }
        if (itemList.size() != 0) {
            isFirstLoad = false;
        }
        return itemList;
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) return;


        if (action.equals("ACTION_LOAD_FULL")) {
            stopRefreshing();
            // 165 marks a successful load. A missing code counts as 166, and the broadcast is then
            // ignored.
            int code = intent.getIntExtra("extra_code", 166);
            if (code == 165) {
                ArrayList<SomaNewsItemModel> tempItems = (ArrayList<SomaNewsItemModel>) intent.getSerializableExtra("extra_data");
                if (tempItems == null || tempItems.size() == 0) return;


                // diffCount is how many old items come back in the new page, since removeAll drops
                // them by equals. Example: 15 of 20 old items reappearing give diffCount 15, and a
                // 20-item page then shows a banner of 20-15 = 5 updates.
                int oldItemsSize = newsItems.size();
                newsItems.removeAll(tempItems);
                int diffCount = oldItemsSize - newsItems.size();
                // isAllVideo holds only when old items remain and every one of them is a video
                // (news_type 1). In that case diffCount is forced to 30.
                boolean isAllVideo = true;
                if (newsItems.size() == 0) {
                    isAllVideo = false;
                } else {
                    for (SomaNewsItemModel item:newsItems
                            ) {
                        if (item.news_type != 1 ) {
                            isAllVideo =false;
                        }
                    }
                }
                if (isAllVideo) {
                    diffCount = 30;
                }
                // A full load replaces newsItems with at most NewsCacheManager.pageSize items.
                if (tempItems.size() > NewsCacheManager.pageSize) {
                    tempItems = new ArrayList<>(tempItems.subList(0, NewsCacheManager.pageSize));
                }
                newsItems = tempItems;
                List<ListItem> itemList = NewsAdPlacer.buildItems(newsItems);
                adapter.setItems(processNewsList(itemList, action, newsItems.size(), -1));
                adapter.notifyDataSetChanged();
                if (tempItems.size() != 0) {
                    showLoadedBanner(tempItems.size() - diffCount);
                }
            }
        }
        else if (action.equals("ACTION_LOAD_PULLDOWN")) {
            stopRefreshing();
            int code = intent.getIntExtra("extra_code", 166);
            if (code == 165) {
                ArrayList<SomaNewsItemModel> tempItems = (ArrayList<SomaNewsItemModel>) intent.getSerializableExtra("extra_data");
                // An empty pull-down only removes the back-to-top card from the list on screen.
                if (tempItems == null || tempItems.size() == 0) {
                    boolean flag = removeAdItem(adapter.getItems());
                    if (flag) adapter.notifyDataSetChanged();
                    return;
                }
                // Records how the new items were placed, for processNewsList: 2 for a promoted
                // incoming headline at the top, 3 for an incoming headline that was not promoted,
                // 0 for plain items after an old headline, and 1 for plain items at the top.
                int[] styleFlag = {3};
                int insertIndex = 0;
                SomaNewsItemModel atailHead;
                if (NewsListUtils.startsWithActiveHeadLine(tempItems)) {
                    atailHead = tempItems.get(0);
                    boolean promoted = true;
                    if (NewsListUtils.startsWithActiveHeadLine(newsItems)) {
                        SomaNewsItemModel ohead = newsItems.get(0);
                        // With an old headline in front, shouldPromote decides whether the
                        // incoming headline replaces it at the top; if not, the new items go in
                        // after the old headline. Without an old headline, the call's result is
                        // ignored and the incoming headline is promoted.
                        promoted = NewsCacheManager.getInstance().shouldPromote(ohead, atailHead);
                        insertIndex = promoted ? 0 : 1;
                    } else {
                        NewsCacheManager.getInstance().shouldPromote(null, atailHead);
                    }
                    if (promoted) {
                        styleFlag[0] = 2;
                        // The promoted headline is taken out of the old list, so the removeAll
                        // below does not drop it and it is not kept twice.
                        newsItems.remove(atailHead);
                    }
                    // Drops items that are already shown, so tempItems.size() afterwards counts
                    // only the items really added. That count sets both the back-to-top position
                    // and the banner number.
                    tempItems.removeAll(newsItems);
                    newsItems.addAll(insertIndex, tempItems);
                } else {
                    // 已有头条时，新的新闻插入到头条之后
                    if (NewsListUtils.startsWithActiveHeadLine(newsItems)) {
                        styleFlag[0] = 0;
                        insertIndex = 1;
                    } else {
                        styleFlag[0] = 1;
                        insertIndex = 0;
                    }
                    tempItems.removeAll(newsItems);
                    newsItems.addAll(insertIndex, tempItems);
                }
                // The merged list is reordered around the headline, saved to the cache, and then
                // rebuilt into cards from scratch.
                NewsListUtils.placeHeadLineFirst(newsItems);
                NewsCacheManager.getInstance().updateCache(newsItems);
                List<ListItem> itemList =  NewsAdPlacer.buildItems(newsItems);
                adapter.setItems(processNewsList(itemList, action, tempItems.size(), styleFlag[0]));
                adapter.notifyDataSetChanged();
                if (tempItems.size() != 0) {
                    showLoadedBanner(tempItems.size());
                }
            }
        }
        else if (action.equals("ACTION_LOAD_PULLUP")) {

            // Pull-up does not stop the spinner. New items not already present are appended and
            // the whole card list is rebuilt. With the pull-up action, NewsAdPlacer reuses its
            // cached ads by slot, so ads already shown stay where they were.
            int code = intent.getIntExtra("extra_code", 166);
            if (code == 165) {
                ArrayList<SomaNewsItemModel> tempItems = (ArrayList<SomaNewsItemModel>) intent.getSerializableExtra("extra_data");
                if (tempItems == null || tempItems.size() == 0) return;
                tempItems.removeAll(newsItems);
                newsItems.addAll(tempItems);
                NewsCacheManager.getInstance().updateCache(newsItems);
                List<ListItem> itemList = NewsAdPlacer.buildItems(newsItems);
                adapter.setItems(processNewsList(itemList, action, tempItems.size(), -1));
                adapter.notifyDataSetChanged();
            }
        }
        else if (action.equals("action_configuration_change")) {
            // Clears the list on screen and requests a fresh load while the spinner shows.
            adapter.setItems(new ArrayList<ListItem>());
            adapter.notifyDataSetChanged();
            NewsCacheManager.getInstance().requestNews(1, -1, -1);
            startRefreshing();
        }
        else if (action.equals("ads.news.first") || action.equals("ads.news.second")) {
            AZusLog.d(logTag, "news ad action =" + action);
            // Only redraws the current cards; no rebuild or ad insertion happens here.
            adapter.notifyDataSetChanged();
        }
        else if ("ACTION_PUSH_NEW".equals(action)) {
            NewsCacheManager.getInstance().onPageShown();
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("ACTION_REFRESH_SOCIAL_TAB"));
        }
    }

    /**
     * The banner is set to GONE only when the hide animation ends, so the animation stays visible
     * while it runs.
     */
    private void hideLoadedBanner() {

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.banner_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadedNewsBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadedNewsBanner.startAnimation(animation);
    }

    private void showLoadedBanner(int loadCount) {

        // No banner is shown for a zero count.
        if (loadCount == 0) return;

        String text = String.format(activity.getString(R.string.baba_news_updates), String.valueOf(loadCount));
        loadCountText.setText(text);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.banner_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner starts hiding two seconds after the show animation ends.
                postDelayed2(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadedBanner();
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Made visible before the animation starts, so the show animation can be seen.
        loadedNewsBanner.setVisibility(View.VISIBLE);
        loadedNewsBanner.startAnimation(animation);
    }



    /**
     * newItemPosition counts news cards only and must lie between 1 and itemList.size()-1, or
     * nothing is inserted. Each ad card met before the target moves the target down one place, and
     * the loop then also checks the index it moved to. Example: target 6 with an ad card at index
     * 4 becomes 7, index 6 is checked too, and the card goes in at 7. Every scanned item must be a
     * NewsCard.
     */
    public void insertBackToTopItem(List<ListItem> itemList, int newItemPosition) {
        if (newItemPosition <= 0 || newItemPosition > itemList.size() - 1) return;
        int actualPosition = newItemPosition;
        int index = 0;
        while (index != actualPosition ) {
            NewsCard card = (NewsCard) itemList.get(index);
            if (card.getViewType() == NewsCard.viewTypeAd ) {
                actualPosition ++;
            }
            index ++;
        }
        itemList.add(actualPosition, new MoreCard(backToTopListener));
    }

    /**
     * Asks for a full reload when nothing is shown, when the cache has never been updated (time
     * 0), or when the last update is over an hour old. Otherwise it requests only news newer than
     * the first normal item's create_time, or a full reload when there is no normal item.
     */
    private void refreshIfStale() {
        if (newsItems.size() == 0) {
            NewsCacheManager.getInstance().requestFullRefresh();
            return;
        }
        if (NewsCacheManager.getInstance().getLastUpdateTime() == 0) {
            NewsCacheManager.getInstance().requestFullRefresh();
            return;
        }
        if (System.currentTimeMillis() - NewsCacheManager.getInstance().getLastUpdateTime() > refreshIntervalMs) {
            NewsCacheManager.getInstance().requestFullRefresh();
        } else {
            SomaNewsItemModel firstNormalNews = NewsListUtils.findFirstNormalNews(newsItems);
            if (firstNormalNews == null) {//如果一条正常的新闻都没有，直接全部刷新
                NewsCacheManager.getInstance().requestFullRefresh();
            } else {

                NewsCacheManager.getInstance().requestNewerThan(firstNormalNews.create_time);
            }
        }
    }

    /**
     * Pull-up debounce state: the last visible position and the time of the last bottom-triggered
     * request.
     */
    private int lastScrollPosition = -1;
    private long lastAdShownTime = -1;
    private void setupViews() {
        View view = this.addCustomView(R.layout.fragment_somanews_list);
        loadedNewsBanner = view.findViewById(R.id.ll_loaded_news);
        loadCountText = (TextView)view.findViewById(R.id.tv_loadcount);
        setTitleRes2(R.string.baba_somanews);
        setNavigationBackVisible(true);


        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network, the spinner is stopped with a toast after 2 s, but
                // refreshIfStale still runs.
                if (!AppUtils.isNetworkConnected()) {
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopRefreshing();
                            showShortToast(R.string.inbox_tips_network);
                        }
                    }, 2000);
                }
                refreshIfStale();
            }
        });

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                 boolean needLoadNewsPullUp = true;
                // At idle with the last row fully visible, a request is sent unless the same last
                // position already triggered one within the past 2 s.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isAtListBottom(view)) {

                    int lastPosition = view.getLastVisiblePosition();
                    if (lastScrollPosition == lastPosition && lastAdShownTime != -1
                            && (System.currentTimeMillis() - lastAdShownTime) <= 2*1000) {
                        needLoadNewsPullUp = false;
                    }

                    if (!needLoadNewsPullUp) return;
                    SomaNewsItemModel lastNormalNews = NewsListUtils.findLastNormalNews(newsItems);
                    if (lastNormalNews != null) {
                        // Requests news relative to the last normal item's create_time, or a full
                        // reload when there is no normal item.
                        NewsCacheManager.getInstance().requestNews(2, -1, lastNormalNews.create_time);
                    } else {
                        NewsCacheManager.getInstance().requestFullRefresh();
                    }
                    lastScrollPosition = lastPosition;
                    lastAdShownTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        adapter = new MultiTypeListAdapter(listView,
                new int[] {
                        R.layout.item_somanews_toutiao,
                        R.layout.item_somanews_last,
                        R.layout.item_somanews_normal,
                        R.layout.item_somanews_ad_empty,
                        R.layout.item_somanews_ad_fb_big,
                        R.layout.item_somanews_ad_fb_normal,
                        R.layout.item_somanews_ad_google_content_big,
                        R.layout.item_somanews_ad_google_content_normal,
                        R.layout.item_somanews_ad_google_install_big,
                        R.layout.item_somanews_ad_google_install_normal,
                        R.layout.item_somanews_ad_soma_normal,
                        R.layout.item_somanews_ad_soma_big,
                        R.layout.item_somanews_ad_soma_big_muti,
                        R.layout.item_somanews_loaded,
                        R.layout.item_somanews_video,
                        R.layout.item_somanews_video_big}, null);

        listView.setAdapter(adapter);
        // The menu entry opens the news settings screen in MainTabActivity.
        addMenuItem(1, new MenuItemInfo(1, R.string.baba_view_contact, R.drawable.ic_settings, MenuItem.SHOW_AS_ACTION_NEVER, new MenuItemListener() {
            @Override
            public void onActionSelected() {
                Intent intent = new Intent(SomaNewsListFragment.this.activity, MainTabActivity.class);
                intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_SOMANEWS_INFO);
                SomaNewsListFragment.this.activity.startActivity(intent);
            }
        }));


        refreshMenu();
        // Runs last because loadLocalNews fills the adapter created above.
        loadLocalNews();
    }

    /**
     * True only when the adapter's last item is visible and its bottom lies within the list
     * height, so the whole row is shown.
     */
    public boolean isAtListBottom(AbsListView listView) {
        int differ = 0;
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    View lastView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            int gap = listView.getHeight() - lastView.getBottom();
            differ = gap;
            return differ >= 0;
        }
        return false;
    }

    /**
     * Both spinner methods post to the layout's message queue, so they run in the order they were
     * posted, after work already queued.
     */
    private void stopRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * setRefreshing(true) only shows the spinner and does not call the OnRefreshListener, so
     * callers must request data themselves.
     */
    private void startRefreshing() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Shows cached news at once through the local action. It then starts the spinner when the
     * cache says a refresh is due or returned an empty list; the spinner alone sends no request.
     */
    private void loadLocalNews() {
        List<SomaNewsItemModel> itemModels = NewsCacheManager.getInstance().fetchNews(true);
        if (itemModels != null && itemModels.size() != 0) {
            newsItems = itemModels;
            List<ListItem> itemList = processNewsList(NewsAdPlacer.buildItems(newsItems),localAction,-1,-1);
            adapter.setItems(itemList);
            adapter.notifyDataSetChanged();
        }
        if (NewsCacheManager.getInstance().needsRefresh(true) || (itemModels != null && itemModels.size() == 0)) {
            startRefreshing();
        }
    }
}

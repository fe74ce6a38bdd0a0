/*
 * Shows one user's moments: a parallax cover header, an add-moment header for the signed-in user,
 * then one item per topic, with more pages loaded by scrolling. Data comes from local SnsCache
 * queries that RefreshRunnable tasks run on a private HandlerThread. These tasks are queued at
 * view creation and by broadcasts reporting server page results, draft adds and deletes. Changes
 * to topics and itemList run on that thread, and adapter updates are handed to post. loadingMore
 * is set when a page request is sent and cleared by the refresh tasks, gating the scroll listener.
 * Cover fetch, cover change and local cache migration are handled in the same broadcast handler.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.EmptyFooterItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.FooterLoadingView;
import com.braranor.cocovoice.activity.social.friendcircle.item.MomentItemClickListener;
import com.braranor.cocovoice.activity.social.friendcircle.item.SelfMomentItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.StrangerFooterItem;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRequestManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ParallaxScollListView;
import com.braranor.cocovoice.utils.FileCacheManager;
import com.braranor.cocovoice.utils.ImageHelper;
import com.braranor.cocovoice.utils.device.ScreenUtil;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SelfMomentFragment extends SelfMomentBaseActivity {

    private static final String TAG = "SelfMomentActivity";

    private MultiTypeListAdapter adapter = null;
    protected ParallaxScollListView listView;

    private boolean loadingMore = false;
    /**
     * Id of the user whose moments are shown, read from the "cocoIdIndex" extra; -1 when the extra
     * is absent.
     */
    private long cocoId = -1;
    private UserModel currentUser;
    private SimpleDraweeView coverView;

    private boolean notFriend = false;

    /**
     * Topics in list order, kept parallel with itemList so removeDraft can use one index for both;
     * loadNextPage pages from the topic id of its last entry.
     */
    public List<SnsTopicModel> topics;
    /**
     * 0 means the first page. loadNextPage sets it, and the success broadcast uses it to choose
     * between appending (3) and reloading (1).
     */
    private long lastPageId = 0;
    private FooterLoadingView footerView;
    /**
     * Started in onCreate2; every RefreshRunnable and draft add runs on its looper through
     * handler5, so list changes happen in post order on one thread.
     */
    HandlerThread workerThread = new HandlerThread("SelfMoment");
    Handler handler5;
    /**
     * Month and day of the last topic that started a day group; appendTopics compares each topic
     * with them, and resetDateTracking sets them before each full reload.
     */
    int lastMonth = -1;
    int lastDay = -1;

    private List<ListItem> itemList = null;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        workerThread.start();
        handler5 = new Handler(workerThread.getLooper());

        cocoId = getIntent2().getLongExtra("cocoIdIndex", -1);

        if (isMyself()) {
            currentUser = LoginedUserManager.getCurrentUser();
        } else {
            currentUser = UserDataManager.getUser(cocoId);
            this.notFriend = !currentUser.isFriend();
        }

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isDestroyed()) {
            return null;
        }
        View view = super.createView(inflater, container, savedInstanceState);

        SnsHelper.initToolbar(getToolbar());
        setupList();

        // action 1: reload the list from the local database
        handler5.post(new RefreshRunnable(new RefreshTask(1)));
        // The local reload is queued before the server request so cached moments can show while
        // page 0 is fetched. loadingMore stays true until a refresh task clears it, which keeps
        // the scroll listener from asking for another page meanwhile.
        loadPage(0);
        loadingMore = true;
        SnsRequestManager.getInstance().getUserCover(cocoId);

        return view;
    }

    private boolean isMyself() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        // False when nobody is signed in.
        return user != null && user.getUserId() == this.cocoId;
    }

    private void loadPage(long pageId) {
        SnsRequestManager.getInstance().getUserRecentSnsData(pageId,
            cocoId);
    }

    /**
     * Added as the list's first header. Only the signed-in user's own cover is clickable, opening
     * the photo dialog on the cover path (uploading false).
     */
    private View createCoverView() {
        View v = LayoutInflater.from(activity).inflate(R.layout.list_item_self_moment_cover, null);
        coverView = (SimpleDraweeView) v.findViewById(R.id.list_item_self_comment_cover);
        ContactAvatarWidget iconView = (ContactAvatarWidget) v.findViewById(R.id.list_item_self_comment_avatar);
        TextView titleView = (TextView) v.findViewById(R.id.list_item_self_comment_name);
        if (currentUser != null) {
            if (currentUser.getDisplayName() != null) {
                EmojiManager.setEmojiText(titleView, currentUser.getDisplayName());
            }
            if (isMyself()) {
                coverView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showPhotoDialog(false);
                    }
                });
            }

            loadCover();
            iconView.setUser(currentUser);
            iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), MainTabActivity.class);
                    intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_FRIENDINFO);
                    intent.putExtra("cocoIdIndex", currentUser.getUserId());
                    intent.setAction("intent_action_from_self_moments");
                    startActivity2(intent);
                }

            });

        }
        return v;
    }

    private void loadCover() {
        if (coverView == null) {
            return;
        }

        if (currentUser == null) {
            return;
        }
        String coverUrl = currentUser.getSnsCoverUrl();
        ScreenUtil.Size size = ScreenUtil.getScreenSize(BabaApplication.getAppContext());

        // Without a screen size the raw cover URL is used; otherwise a square resize is asked for
        // with both sides equal to the screen width, e.g. 1080 by 1080 on a screen 1080 pixels
        // wide.
        if (size != null) {
            coverUrl = ImageHelper
                .buildResizedUrl(currentUser.getSnsCoverUrl(), size.width, size.width);
        }

        AZusLog.d(TAG, "self moment load cover new url = " + coverUrl);
        ImageHelper.loadImage(coverView, coverUrl);
    }

    private View createAddView() {
        View v = LayoutInflater.from(activity).inflate(R.layout.list_item_self_moment_add, null);

        TextView dayView = (TextView) v.findViewById(R.id.list_item_self_moment_day);
        TextView montView = (TextView) v.findViewById(R.id.list_item_self_moment_month);
        ImageView addBtnView = (ImageView) v.findViewById(R.id.list_item_self_moment_add);
        addBtnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPhotoDialog(true);
            }
        });

        // The add header's date comes from the server clock, not the device; getMonth is
        // zero-based and indexes MONTH_NAMES directly, and getDate is the day of month starting at
        // 1.
        Date date = new Date(SessionManager.getInstance().getServerTime());
        int year = date.getYear();
        int month = date.getMonth();
        int day = date.getDate();

        montView.setText("" + MONTH_NAMES[month]);
        dayView.setText("" + day);
        return v;
    }

    /**
     * Runs on the worker thread and does not touch the adapter; callers follow it with
     * notifyAdapter. Every entry goes into topics, but only non-null ones get a SelfMomentItem. An
     * item is flagged first when its month or day differs from the tracked pair, e.g. with
     * lastMonth 2 and lastDay 5, topics dated March 5, March 4, March 4 give false, true, false.
     */
    private synchronized void appendTopics(List<? extends SnsTopicModel> list) {
        if (list == null) {
            return;
        }

        if (topics == null) {
            topics = Collections.synchronizedList(new ArrayList<SnsTopicModel>());
        }
        topics.addAll(list);

        if (list != null && list.size() > 0) {
            int size = list.size();

            for (int i = 0; i < size; i++) {
                final SnsTopicModel topic = list.get(i);
                if (topic != null) {
                    boolean first = false;
                    Date date = new Date(topic.srvtime);
                    int month = date.getMonth();
                    int day = date.getDate();

                    if (month != lastMonth || day != lastDay) {
                        lastMonth = month;
                        lastDay = day;
                        first = true;
                    }
                    itemList.add(new SelfMomentItem(getContext(), topic, first, new MomentItemClickListener() {

                        @Override
                        public void onItemClick() {
                            openTopic(topic);
                        }
                    }));
                }

            }
        }

        AZusLog.d(TAG, "dataList add ok , post to refresh");

    }

    /**
     * Runs on workerThread, like the other list changes. A new draft goes to index 0 of
     * both lists and is never flagged as first of its day.
     */
    private void addDraft(final SnsTopicModel topic) {
        if (topic == null) {
            return;
        }

        if (topics == null) {
            topics = Collections.synchronizedList(new ArrayList<SnsTopicModel>());
        }
        topics.add(0, topic);
        itemList.add(0, new SelfMomentItem(getContext(), topic, false, new MomentItemClickListener() {

            @Override
            public void onItemClick() {
                openTopic(topic);
            }
        }));

        AZusLog.d(TAG, "dataList addDraft ok , post to refresh");
        // Sets the adapter items directly instead of calling notifyAdapter, so the footer keeps
        // its current state.
        post(new Runnable() {

            @Override
            public void run() {
                AZusLog.d(TAG, " refresh");
                adapter.setItems(itemList);
            }
        });
    }

    private void openTopic(SnsTopicModel topic) {
        // Datatype 23 opens navigator page 34 with the whole topics list and the clicked row id;
        // datatype 17 opens the reply editor for its row and topic id; any other datatype does
        // nothing.
        if (23 == topic.getDatatype()) {
            Intent intent = new Intent();
            intent.putExtra("intent_is_stranger", isStranger());
            intent.putExtra("intent_is_myself", isMyself());
            intent.putExtra("extra_snstopicmodellist", (Serializable) (topics));
            intent.putExtra("extra_snstopicmodellist_rowid", topic.getRowid());
            MainTabNavigator.open(activity, 34, intent);
        } else if (17 == topic.getDatatype()) {
            SnsHelper.openReplyEditor(activity, topic.getRowid(), -1, topic.getTopicid());
        }
    }

    /**
     * 设置列表.
     */
    private void setupList() {

        if (isMyself()) {
            setTitleRes2(R.string.moments_mymoments);
            clearMenuItems();
            addMenuItem(0, new MenuItemInfo(0, R.string.baba_publicaccount_history,
                                                                         R.drawable.ic_more_white_12px, 0, new MenuItemListener() {

                @Override
                public void onActionSelected() {
                    SnsHelper.openFriendCircle(getContext());
                }
            }));
            refreshMenu();
        } else if (currentUser != null) {
            setTitle2(currentUser.getDisplayName());
        }

        setNavigationBackVisible(true);

        View parentView = addCustomView(R.layout.self_moment_activity);
        // The cover is always the first header; the add header follows only for the signed-in
        // user.
        View cover = createCoverView();
        RelativeLayout coverLayout = (RelativeLayout) cover.findViewById(R.id.list_item_self_comment_cover_layout);
        listView = (ParallaxScollListView) parentView.findViewById(R.id.self_comment_pull_listview);
        listView.addHeaderView(cover);
        if (isMyself()) {
            listView.addHeaderView(createAddView());
        }
        // For the signed-in user this seeds today's date, so topics dated today are not flagged as
        // starting a day, since the add header already shows that date.
        resetDateTracking();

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
                // A page is requested only when no load is pending, the footer reports more data
                // and the list sits at its bottom; loadingMore is set right after, so further
                // scroll-state changes are ignored until a refresh task clears it.
                if (!loadingMore && footerView.isHasMore() && listView.isAtBottom()) { // reached the bottom
                    footerView.updateVisibility();

                    loadNextPage();
                    loadingMore = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        listView.setParallaxImageView(coverLayout);

        adapter = new MultiTypeListAdapter(
            listView,
            new int[]{R.layout.list_item_self_moment_cover,
                R.layout.list_item_self_moment_add,
                R.layout.list_item_self_moment_item,
                R.layout.list_item_self_moment_empty_footer,
                R.layout.list_item_self_moment_stranger_footer},
            itemList);
        listView.setAdapter(adapter);

        listView.setViewsBounds(2.0);
    }

    private void resetDateTracking() {
        if (isMyself()) {
            Date date = new Date(SessionManager.getInstance().getServerTime());
            lastMonth = date.getMonth();
            lastDay = date.getDate();
        } else {
            lastMonth = -1;
            lastDay = -1;
        }
    }

    /**
     * Pages by the topic id of the last entry in topics; with no topics nothing is requested.
     */
    private void loadNextPage() {
        AZusLog.d(TAG, "onPullUpToRefresh lastPageId = " + lastPageId);
        if (topics == null || topics.size() <= 0) {
            return;
        }

        lastPageId = (topics.get(topics.size() - 1)).getTopicid();
        loadPage(lastPageId);
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        super.addReceiverActions(intentFilter);
        intentFilter.addAction("action_getUserRecentSnsData_end");
        intentFilter.addAction("action_getUserCover_end");
        intentFilter.addAction("action_modifyUserCover_end");
        intentFilter.addAction("ACTION_SNS_DRAFT_ADD");
        intentFilter.addAction("ACTION_DELETE");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();

        if ("action_getUserRecentSnsData_end".equals(action)) {
            final int errorcode = intent.getIntExtra("extra_errcode", -1);
            switch (errorcode) {
                case 833: { // success
                    RefreshTask task = null;
                    // A positive lastPageId means a later page was requested, so action 3 appends
                    // it from the cache; otherwise action 1 rebuilds the list from the first page.
                    // A missing hasMore extra counts as false.
                    if (lastPageId > 0) {
                        task = new RefreshTask(3);
                    } else {
                        task = new RefreshTask(1);
                    }

                    task.hasMore = intent.getBooleanExtra("extra_intent_has_more", false);
                    handler5.post(new RefreshRunnable(task));

                    AZusLog.d(TAG,
                        "Refresh OK + hasMore = " + intent.getBooleanExtra("extra_intent_has_more", false));
                }
                break;
                case 834: // failure
                    AZusLog.d(TAG, "Refresh failed");
                    // On failure, action 2 shows the next cached page instead, which does nothing
                    // when no later page was requested.
                    handler5.post(
                        new RefreshRunnable(new RefreshTask(2)));
                    break;
                default:
                    break;
            }
        } else if ("action_getUserCover_end".equals(action)) {
            if (currentUser != null) {
                final int errorcode = intent.getIntExtra("extra_errcode", -1);
                switch (errorcode) {
                    case 833:
                        // The user record is read again so loadCover sees the updated cover URL.
                        if (isMyself()) {
                            currentUser = LoginedUserManager.getCurrentUser();
                        } else {
                            currentUser = UserDataManager.getUser(cocoId);
                        }
                        loadCover();
                        break;
                    default:
                        break;
                }
            }
        } else if ("action_modifyUserCover_end".equals(action)) {
            dismissLoading();
            if (currentUser != null) {
                final int errorcode = intent.getIntExtra("extra_errcode", -1);
                switch (errorcode) {
                    case 833:
                        AZusLog.d(TAG, "ACTION_MODIFY_USERCOVER_END OK");

                        // Builds a screen-width square copy of the picked file from sourcePath and
                        // writes it to a new file at quality 90. Both the copy and the original
                        // are then given to the moments cache under pictureUrl. Any exception is
                        // only logged, and the cover is still reloaded from the user's cover URL.
                        currentUser = LoginedUserManager.getCurrentUser();
                        try {
                            Bitmap bitmap = ImageUtil
                                .fileToBitmapThumb(this.sourcePath, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenWidth());
                            if (bitmap != null) {
                                Bitmap desbitmap = ImageUtil
                                    .createScaledBitmap(bitmap, ScreenUtil.getScreenWidth(),
                                                        ScreenUtil.getScreenWidth(), true);
                                // If scaling returns null, the thumbnail itself is written.
                                if (desbitmap == null) {
                                    desbitmap = bitmap;
                                }
                                String filePath = FileStore.genNewFilePath();
                                ImageUtil.writeBitmap(filePath, desbitmap, 90);

                                // 迁移local的图片
                                FileCacheManager.getMomentsCache().migrateFile(filePath, pictureUrl);
                                FileCacheManager.getMomentsCache().migrateFile(this.sourcePath, pictureUrl);
                            }
                        } catch (Exception exception) {
                            AZusLog.e(TAG, exception);
                        }

                        if (coverView != null && currentUser != null && currentUser.getSnsCoverUrl() != null) {
                            ImageHelper.loadImage(coverView, currentUser.getSnsCoverUrl());
                        }

                        break;
                    case 834:
                        postLongToast(R.string.network_error);
                        break;
                    default:
                        break;
                }
            }
        } else if ("ACTION_SNS_DRAFT_ADD".equals(action)) {
            // Only type 1 drafts are added. The add runs on the worker thread so it is ordered
            // with the refresh tasks that also change the lists.
            SnsDraftModel model = (SnsDraftModel) intent.getExtras().get("KEY_DRAFT");
            if (model.getDraftype() == 1) {
                final SnsDraftModel draft = model;
                handler5.post(new Runnable() {

                    @Override
                    public void run() {
                        addDraft(draft);
                    }
                });
            }
        } else if ("ACTION_DELETE".equals(action)) {
            SnsDraftModel model = (SnsDraftModel) intent.getExtras().get("SNSDRAFT");

            if (model == null) {
                return;
            }
            AZusLog.d(TAG, "ACTION_DELETE = " + "draft id = " + model.rowid);

            // Action 4 removes the draft on the worker thread, matching type 1 drafts by row id
            // and type 2 by topic id.
            RefreshTask task = new RefreshTask(4);
            task.model = model;
            handler5.post(
                new RefreshRunnable(task));
        }
    }

    @Override
    public void onDestroy() {
        if (topics != null) {
            topics.clear();
            topics = null;
        }

        // Quitting the looper stops the worker thread and drops any refresh tasks still queued.
        if (handler5 != null) {
            // 取消所有handler5队列中的消息
            handler5.getLooper().quit();
            // 取消所有的回调和消息
            handler5.removeCallbacksAndMessages(null);
            handler5 = null;
        }
        super.onDestroy();
    }

    @Override
    public void onToolbarDoubleClick() {
        if (listView != null && adapter != null) {
            listView.setSelection(0);
        }
    }

    /**
     * Wraps one RefreshTask for the worker thread; page size and stranger count are read when the
     * runnable is built, on the thread that posts it.
     */
    private class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            AZusLog.d(TAG, "RefreshSelfMomentRunnable run m_task.action = " + task.action);
            switch (task.action) {
                case 1: // reload from the local database
                    refreshFromDb(task.hasMore, cocoId);
                    break;
                case 3: // append the page fetched after a successful request
                    queryDbAfterRpc(task.hasMore, cocoId);
                    break;
                case 2: // request failed, show what is cached locally
                    loadOlderPage();
                    break;
                case 4: // remove a deleted draft
                    removeDraft(task.model);
                    break;
                default:
                    break;
            }
        }

        /**
         * Reads the cached page after lastPageId using the page size from preferences (default
         * 20). Paging is then closed when the server reported no more data or when viewing a
         * stranger.
         */
        private void queryDbAfterRpc(boolean hasMore, long cocoId) {
            AZusLog.d(TAG, "RefreshSelfMomentRunnable queryDBWhenRPCOK lastPageId = " + lastPageId + " , pageSize = " +
                pageSize);

            List<SnsTopicModel> list = DaoManager.getInstance().getSnsCache().getSelfMomentsNextPage(cocoId,
                                                                                                             lastPageId, pageSize);

            appendTopics(list);
            notifyAdapter();
            loadingMore = false;

            if (!hasMore || (isStranger() && !isMyself())) {
                showNoMoreTopics();
            }

            loadingMore = false;
        }

        /**
         * Rebuilds both lists from scratch. For the signed-in user, type 1 drafts go first, then
         * up to 20 cached topics, skipped only for a stranger whose saved count is zero or less. A
         * stranger gets a StrangerFooterItem with that count; others get an EmptyFooterItem only
         * when nothing was added and no more data is expected.
         */
        private void refreshFromDb(boolean hasMore, long cocoId) {
            if (itemList == null) {
                itemList = Collections.synchronizedList(new ArrayList<ListItem>());
            } else {
                itemList.clear();
            }

            if (topics != null) {
                topics.clear();
            }

            resetDateTracking();

            if (isMyself()) {

                List<SnsDraftModel> draftTopicModelList = DaoManager.getInstance().getSnsCache()
                                                                                              .getAllDraft(1);
                appendTopics(draftTopicModelList);
            }

            if (!isStranger() || strangerCount > 0) {
                // 从本地数据库取数据显示
                List<SnsTopicModel> list = DaoManager.getInstance().getSnsCache()
                                                                                 .getSelfMomentsFirstPage(cocoId, 20);


                appendTopics(list);
            }

            if (isStranger()) {
                itemList.add(new StrangerFooterItem(strangerCount));
            } else if (!hasMore && itemList.isEmpty()) {
                itemList.add(new EmptyFooterItem());
            }

            notifyAdapter();
            if (!hasMore || (isStranger() && !isMyself())) {
                showNoMoreTopics();
            }

            loadingMore = false;
        }

        /**
         * Used after a failed request: with lastPageId 0 there is nothing to show; otherwise the
         * next 20 cached topics after it are appended, but only once topics exists.
         */
        private void loadOlderPage() {
            if (lastPageId <= 0) {
                return;
            }

            List<SnsTopicModel> list = DaoManager.getInstance().getSnsCache().getSelfMomentsNextPage(
                cocoId, lastPageId, 20);
            if (topics != null && list != null) {
                appendTopics(list);
                notifyAdapter();
            }
            loadingMore = false;
        }

        /**
         * Removing one index from both lists relies on topics and itemList staying parallel; an
         * unmatched draft leaves the lists and the adapter untouched. Other draft types skip
         * removal but still refresh the adapter.
         */
        private void removeDraft(SnsDraftModel model) {
            if (model == null) {
                return;
            }

            if (model.getDraftype() == 1
                || model.getDraftype() == 2) {
                int index = -1;

                if (model.getDraftype() == 1) {
                    index = indexOfRowid(model.rowid);
                } else if (model.getDraftype() == 2) {
                    index = indexOfTopicId(model.topicid);
                }

                if (index == -1) { // 没有找到 不刷新界面
                    return;
                }

                topics.remove(index);
                itemList.remove(index);
            }

            notifyAdapter();
        }

        /**
         * Returns the first matching position, or -1 when topics is null or nothing matches.
         */
        private int indexOfRowid(long rowid) {
            if (topics == null) {
                return -1;
            }
            int result = -1;
            AZusLog.d(TAG, "snsTopicModelList = " + topics.size());
            for (int index = 0; index < topics.size(); index++) {
                AZusLog.d(TAG, "snsTopicModelList getRowid = " + topics.get(index).getRowid());
                if (rowid == topics.get(index).getRowid()) {
                    result = index;
                    break;
                }
            }
            return result;
        }

        private synchronized int indexOfTopicId(long topicid) {
            if (topics == null) {
                return -1;
            }
            int result = -1;
            AZusLog.d(TAG, "snsTopicModelList = " + topics.size());
            for (int index = 0; index < topics.size(); index++) {
                AZusLog.d(TAG, "snsTopicModelList getTopicid = " + topics.get(index).getTopicid());
                if (topicid == topics.get(index).getTopicid()) {
                    result = index;
                    break;
                }
            }
            return result;
        }

        private RefreshRunnable(RefreshTask task) {
            this.pageSize = BabaApplication.getPreferences()
                                                     .getInt(
                                                         "prefence_recent_page_size",
                                                         20);
            strangerCount = UserDataManager.getSavedCount();
            this.task = task;
        }

        private RefreshTask task;
        private int pageSize = 20;
        private int strangerCount = 10;

        /**
         * The adapter update is handed to post rather than done on the worker thread. It always
         * shows the footer and sets hasMore true, so showNoMoreTopics, called after it, is what
         * closes paging.
         */
        private void notifyAdapter() {
            post(new Runnable() {

                @Override
                public void run() {
                    AZusLog.d(TAG, " refresh");
                    if (adapter != null) {
                        adapter.setItems(itemList);
                    }
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                        footerView.setHasMore(true);
                    }
                }
            });
        }

        /**
         * Hides the footer, marks no more data and detaches it from the list, so the scroll
         * listener's hasMore check stops further page requests.
         */
        private void showNoMoreTopics() {
            post(new Runnable() {

                @Override
                public void run() {
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                        footerView.setHasMore(false);
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                    }
                }
            });

            AZusLog.d(TAG, "no more topic");
        }
    }

    /**
     * False for the signed-in user and for an unknown user; otherwise the user record decides.
     */
    private boolean isStranger() {
        if (isMyself()) {
            return false;
        }

        if (currentUser == null) {
            return false;
        }

        if (currentUser.isStranger()) {
            return true;
        }
        return false;
    }

    @Override
    public int getFragmentKey() {
        return SomaFragmentPageUtil.FRAGMENT_MOMENT_USER;
    }
}

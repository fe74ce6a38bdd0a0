/*
 * Shows one user's moments timeline as a list: a cover header, an "add" header on the user's own
 * page, and the user's topics loaded page by page. createView sends network requests for the first
 * page and the cover, and posts a first-page load so the list is built from the local database.
 * Results come back as broadcasts to handleBroadcast. That method posts RefreshSelfMomentRunnable
 * tasks to one background HandlerThread, which queries the database and fills dataList and
 * snsTopicModelList in step. It then posts adapter and footer updates to the UI thread. The page
 * cursor lastPageId, the isLoading flag and the lastMonth/lastDate date-marker state are shared
 * between the UI thread and that worker. onCreate2 must run before createView so the worker thread
 * and the user are ready.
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
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.SnsHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.social.friendcircle.item.FooterLoadingView;
import com.braranor.cocovoice.activity.social.friendcircle.item.SelfMomentClickCallback;
import com.braranor.cocovoice.activity.social.friendcircle.item.SelfMomentsEmptyFooterItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.SelfMomentsItem;
import com.braranor.cocovoice.activity.social.friendcircle.item.SelfMomentsStrangerFooterItem;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.bizlogicservice.impl.SnsRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ParallaxScollListView;
import com.braranor.cocovoice.utils.CocoLruFileCacheManager;
import com.braranor.cocovoice.utils.SnsImageUtil;
import com.braranor.cocovoice.utils.device.ScreenTool;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Relies on showPhotoDialog, MONTH_NAMES, sourcePath and pictureUrl, which are inherited because
 * none is declared here.
 */
public class SelfMomentActivity extends SelfMomentBaseActivity{

    /**
     * Profile shown in the header. On the own page it is the logged-in user; otherwise it is the
     * model looked up by cocoId. It is re-read after a cover broadcast so that a new cover URL is
     * picked up.
     */
    UserModel user;

    /**
     * Page id sent for the first page; lastPageId starts at this value, and any value above it
     * means a next-page request was made.
     */
    public static final int         DEFAULT_PAGE_ID = 0;
    /** 来自更多页面的请求标志 */
    public static final String      INTENT_BOOLEAN_IS_FROM_MORE = "intent_boolean_is_from_more";
    
    protected static final String TAG = "SelfMomentActivity";
    /** 后台线程Handler，用于查询数据库 */
    Handler workHandler; 

    /**
     * The parallax list that holds the cover header, the optional add header, the topic items and
     * the loading footer.
     */
    protected ParallaxScollListView m_ListView;
    /**
     * Created once in initViews. refreshList shows it with hasMore=true, and hideLoadMore hides it
     * and detaches it from the list.
     */
    private FooterLoadingView       footerView;
    /**
     * The image view inside the cover header, not the whole header. loadCover and the cover-change
     * broadcast set the picture on it.
     */
    private SimpleDraweeView coverView;

    /**
     * Raw topics in display order, drafts first. The topicid of the last entry is the cursor for
     * the next page, and the whole list is handed to the picture viewer in openTopic.
     */
    public List<SnsTopicModel>      snsTopicModelList;
    private CustomListViewAdapter   adapter       = null;
    /**
     * True while a page request is in flight. The scroll listener ignores scroll events while it
     * is set, and the worker runnables clear it after applying a page.
     */
    private boolean                 isLoading     = false;
    /**
     * Whose moments are shown; it stays -1 when the intent carries no "cocoIdIndex", and then
     * isSelf is true only if the logged-in user's id is also -1.
     */
    private long                    cocoId        = -1;
    
    private boolean isStrangerMode = false;
    /** 上一页最后一条的topicId，0表示第一页 */
    private long lastPageId = DEFAULT_PAGE_ID;
  
    /**
     * A single worker thread. Runnables posted to workHandler run one at a time in post order, so
     * page loads, draft inserts and removals never overlap.
     */
    HandlerThread handlerThread = new HandlerThread("SelfMoment");
    /** 用于加日期标签，月份和日，用来判断是否显示日期marker */
    int lastMonth = -1;
    int lastDate = -1;
    /** ListView的数据 */
    private List<ListItemData> dataList = null;

    /**
     * Runs before createView. It starts the worker, sets workHandler and resolves cocoId and user,
     * all of which createView and the broadcasts rely on.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // The thread must be started before getLooper, otherwise no looper is available for
        // workHandler.
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());

        // Reads the profile owner's id, using the same "cocoIdIndex" key that the avatar click
        // passes on to the friend-info page.
        cocoId = getIntent2().getLongExtra("cocoIdIndex", -1);
        if(isSelf()){
            user = LoginedUserMgr.getCurrentLoginedUser();
        }else{
            user = UserHelper.getUserModel(cocoId);
            // For someone else's page, isStrangerMode is the inverse of the user's friend flag.
            isStrangerMode = !user.isFriend();
        }

    }

    /**
     * Builds the page, then starts data loading in three steps: an immediate database load, a
     * server request for the first page and a cover refresh.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(isDestroyed())
            return null;
        View parent = super.createView(inflater, container, savedInstanceState);

        SnsHelper.setMomentToolBarBackGround(getToolbar());

        initViews();


        // Posted before the network answer so that cached rows from the database are shown at
        // once. Action 1 rebuilds both lists from scratch.
        workHandler.post(new RefreshSelfMomentRunnable(new RefreshTask(1)));
        //请求第一页朋友圈数据
        loadRecentSnsData(0);
        // Set so that scrolling cannot start a next-page request while the first-page request is
        // still pending.
        isLoading = true;
        /** 无论自己还是好友，打开主页发获取最新封面接口，用于查看是否被更换过封面*/
        SnsRPCRequestServiceImpl.getInstance().getUserCover(cocoId);

        return parent;
    }

    /** 判断当前页面是否是自己的主页 */
    private boolean isSelf(){
        // Re-reads the logged-in user on every call. It returns false when no user is logged in,
        // so the page then behaves as someone else's.
        CurrentUser selfUser = LoginedUserMgr.getCurrentLoginedUser();
        if(selfUser != null && selfUser.getUserId() == cocoId){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Asks the server for the page that follows pageId (0 for the first). The outcome arrives as
     * the "action_getUserRecentSnsData_end" broadcast.
     */
    private void loadRecentSnsData(long pageId) {
        SnsRPCRequestServiceImpl
                .getInstance()
                .getUserRecentSnsData(pageId, cocoId);
    }

    

    /**
     * Returns the whole inflated header and keeps its image view in the coverView field. The name,
     * the click handlers and the cover image are set only when user is non-null.
     */
    private View createCoverView(){
        View coverView = LayoutInflater.from(activity).inflate(R.layout.list_item_self_moment_cover, null);
        this.coverView = (SimpleDraweeView) coverView.findViewById(R.id.list_item_self_comment_cover);
        ContactAvatarWidget avatar = (ContactAvatarWidget) coverView.findViewById(R.id.list_item_self_comment_avatar);
        TextView name = (TextView) coverView.findViewById(R.id.list_item_self_comment_name);

        if(user != null) {
            if (user.getDisplayName() != null) {
                EmojiFactory.setText(name, user.getDisplayName());
            }

            // Only the owner can tap the cover to pick a new one; the argument false is passed,
            // while the add header passes true.
            if (isSelf()) {
                this.coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotoDialog(false);
                    }
                });
            }


            loadCover();
            avatar.setUser(user);
            // The avatar opens the friend-info page inside MainTabActivity for this user, tagged
            // with an action that marks it as coming from this page.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MainTabActivity.class);
                    intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_FRIENDINFO);
                    intent.putExtra("cocoIdIndex", user.getUserId());
                    intent.setAction("intent_action_from_self_moments");
                    startActivity2(intent);
                }
            });
        }
        return coverView;
    }

    /**
     * Does nothing until both the header and the user exist. The URL is rewritten to request a
     * square image as wide as the screen; for example, a width of 1080 asks for 1080 by 1080. The
     * raw cover URL is used when no screen size is available.
     */
    private void loadCover(){
        if(coverView != null && user != null){
            String coverUrl = user.getSnsCoverUrl();
            ScreenTool.Screen screen = ScreenTool.getScreenPix(BabaApplication.getAppContext());
            if(screen != null){
                coverUrl = SnsImageUtil.getCalculateUrlPx(user.getSnsCoverUrl(), screen.widthPixels, screen.widthPixels);
            }
            AZusLog.d(TAG, "self moment load cover new url = " + coverUrl);
            SnsImageUtil.setFrescoImage(coverView, coverUrl);
        }
    }

    /** 添加第一条，即加号图标，用于添加新的朋友圈 */
    private View createAddView() {
        // The add header shows today's day and month from the server clock rather than the device
        // clock, and tapping its icon opens the photo dialog with true.
        View parent = LayoutInflater.from(activity).inflate(R.layout.list_item_self_moment_add, null);
        
        TextView day = (TextView) parent.findViewById(R.id.list_item_self_moment_day);
        TextView monTextView = (TextView) parent.findViewById(R.id.list_item_self_moment_month);

        ImageView addView = (ImageView) parent.findViewById(R.id.list_item_self_moment_add);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfMomentActivity.this.showPhotoDialog(true);

            }
        });

        //取服务器时间，显示当天的月份和日期
        Date date =  new Date(BabaAppRuntime.getInstance().getServerTimeMillisecond());
        int year = date.getYear();
        int month = date.getMonth();
        int MonthDay = date.getDate();
        
        // Date.getMonth is zero-based, so January indexes MONTH_NAMES[0].
        monTextView.setText("" + MONTH_NAMES[month]);
        day.setText("" + MonthDay);

        return parent;
    }

    /**
     * 追加朋友圈记录。
     * @param topics 朋友圈数据列表 ，传入null时不做任何处理会直接返回，不影响当前列表
     */
    private synchronized void appendTopics(List<? extends SnsTopicModel> topics){
        if(topics != null) {
            if (snsTopicModelList == null) {
                snsTopicModelList = Collections.synchronizedList((new ArrayList<SnsTopicModel>()));
            }
            snsTopicModelList.addAll(topics);

            if(topics != null && topics.size() > 0){
                for(int i = 0; i < topics.size(); i++){
                    final SnsTopicModel topic = topics.get(i);
                    if(topic != null){
                        // need show leftDateMark or not 
                        boolean needShowDateMarker = false;
                        
                        // srvtime is a millisecond timestamp; only its month and day of month are
                        // compared.
                        Date date =  new Date(topic.srvtime);
                        int currentMonth = date.getMonth();
                        int currentDay = date.getDate();
                        
                        if(currentMonth != lastMonth || currentDay != lastDate){
                            needShowDateMarker = true;
                            lastMonth = currentMonth;
                            lastDate = currentDay;
                        }
                        
                        // The click callback captures this topic, so tapping the row opens exactly
                        // that entry through openTopic.
                        dataList.add(new SelfMomentsItem(getContext(), topic, needShowDateMarker, new SelfMomentClickCallback(){

                            @Override
                            public void onClick() {
                                openTopic(topic);
                            }
                            
                        }));
                    }
                }
            }

            AZusLog.d(TAG, "dataList add ok , post to refresh");
        }
    }

    /** 插入草稿时调用 */
    private void addDraft(final SnsTopicModel draft){
        //草稿总是插到最顶层
        if(draft != null){
            if(snsTopicModelList == null){
                snsTopicModelList = Collections.synchronizedList((new ArrayList<SnsTopicModel>()));
            }
            snsTopicModelList.add(0, draft);
            
            //草稿暂不显示日期
            dataList.add(0, new SelfMomentsItem(getContext(), draft, false, new SelfMomentClickCallback(){
                @Override
                public void onClick() {
                    openTopic(draft);
                }
            }));
            
            AZusLog.d(TAG, "dataList addDraft ok , post to refresh");
            
            post(new Runnable(){
                @Override
                public void run() {
                    AZusLog.d(TAG, " refresh");
                    // Hands the mutated dataList back to the adapter on the UI thread, because
                    // addDraft itself runs on the worker.
                    adapter.setData(dataList);
                }});

        }
    }

    /**
     * Only two datatypes open anything. Type 23 opens the picture, like and comment pager, which
     * is given the full topic list and the rowid to start at. Type 17 opens the moment detail by
     * rowid and topicid. Every other type is ignored.
     */
    private void openTopic(SnsTopicModel topic){
        if(23 == topic.getDatatype()){
            Intent intent = new Intent();
            intent.putExtra("intent_is_stranger" , isStrangerView());
            intent.putExtra("intent_is_myself", isSelf());
            // The wrapper returned by Collections.synchronizedList is serializable, which is what
            // allows it to be put in the intent.
            intent.putExtra("extra_snstopicmodellist", (Serializable) snsTopicModelList);
            intent.putExtra("extra_snstopicmodellist_rowid", topic.getRowid());
            SomaFragmentPageUtil.startPage(activity, SomaFragmentPageUtil.FRAGMENT_MOMENT_PICVIEW_LIKECOMMENT, intent);
        }else if (17 == topic.getDatatype()){
            SnsHelper.jumpMomentDetail(activity, topic.getRowid(), -1, topic.getTopicid());
        }
    }

    /** 为Frgament初始化View */
    private void initViews() {
        if(isSelf()) {
            // 是自己
            setTitleRes2(R.string.moments_mymoments);
            //添加右上角按钮
            clearMenuItems();

            // On the own page, a single toolbar item is added after clearing the others, and it
            // opens the moments message screen.
            addMenuItem(0, new MenuItemInfo(0, R.string.baba_publicaccount_history, R.drawable.ic_more_white_12px, 0, new MenuItemListener() {
                @Override
                public void onActionSelected() {
                    SnsHelper.jumpSnsMsgActivity(getContext());
                }
            }));


            refreshMenu();
        } else if(user != null){
            // 是别人
            setTitle2(user.getDisplayName());
        }
        
        setNavigationBackVisible(true);
        View contentView = addCustomView(R.layout.self_moment_activity);

        View coverView = createCoverView();
        // The layout inside the cover header that the list scales for its parallax effect.
        final RelativeLayout coverImageView = (RelativeLayout) coverView.findViewById(R.id.list_item_self_comment_cover_layout);


        m_ListView = (ParallaxScollListView) contentView.findViewById(R.id.self_comment_pull_listview);
        // The cover is added first, then the add header on the own page, so data items always come
        // after one or two header rows.
        m_ListView.addHeaderView(coverView);

        //是我自己时才有添加朋友圈的加号图标
        if (isSelf()){
            View itemView = createAddView();
            m_ListView.addHeaderView(itemView);
        }

        // Sets the marker base before any item is appended.
        initDateMarkers();


        //设置listview
        if (footerView == null) {
            footerView = new FooterLoadingView(activity);
            if(m_ListView.getFooterViewsCount()>=1){
                m_ListView.removeFooterView(footerView);
            }
            m_ListView.addFooterView(footerView);
        }

        // Paging is driven by scroll-state changes. A next page is requested only when nothing is
        // loading, the footer still reports more, and the last item is visible.
        m_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLoading)
                    return;

                if (footerView.isHasMore() && m_ListView.isLastItemVisible()) {
                    footerView.updateVisibility();
                    loadMoreTopics();
                    isLoading = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
        
        m_ListView.setParallaxImageView(coverImageView);
        // dataList can still be null here, because the first-page runnable is posted after
        // initViews; refreshList later passes the filled list in through setData.
        adapter = new CustomListViewAdapter(m_ListView, new int[]{
                R.layout.list_item_self_moment_cover, R.layout.list_item_self_moment_add, R.layout.list_item_self_moment_item, R.layout.list_item_self_moment_empty_footer, R.layout.list_item_self_moment_stranger_footer
        }, dataList);

        m_ListView.setAdapter(adapter);
        m_ListView.setViewsBounds(2.0);
    }
    
    /** 初始化日期标志，控制左边日期marker的显示，设置一个初始值无用，相当于首行ListItem的时间与之比较 */
    private void initDateMarkers(){
        if(isSelf()){
            //是我自己时取服务器时间作为第一个marker
            Date date =  new Date(BabaAppRuntime.getInstance().getServerTimeMillisecond());
            lastMonth = date.getMonth();
            lastDate = date.getDate();
        }else{
            //是别人时取第一个真实条目作为第一个marker，所以这里先设置一个无用的值
            lastMonth = -1;
            lastDate = -1;
        }
    }

    /**
     * Uses the topicid of the last loaded entry as the cursor. When the list is empty, no request
     * is sent.
     */
    private void loadMoreTopics() {
        AZusLog.d(TAG, "onPullUpToRefresh lastPageId = " + lastPageId);

        if(snsTopicModelList != null && snsTopicModelList.size() > 0){
            lastPageId = snsTopicModelList.get(snsTopicModelList.size() - 1).getTopicid();
            loadRecentSnsData(lastPageId);
        }
    }



    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);

        filter.addAction("action_getUserRecentSnsData_end");
        filter.addAction("action_getUserCover_end");
        filter.addAction("action_modifyUserCover_end");
        filter.addAction("ACTION_SNS_DRAFT_ADD");

        filter.addAction("ACTION_DELETE");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);

        String action = intent.getAction();
        if ("action_getUserRecentSnsData_end".equals(action)) {
            // A missing error code gives -1 and falls to the default branch, so nothing happens.
            // 833 takes the success path and 834 the failure path, as the log lines show.
            int extra = intent.getIntExtra("extra_errcode", -1);
            switch (extra) {
                case 833:
                    RefreshTask task = null;
                    // A positive cursor means the request came from loadMoreTopics, so only the
                    // next page is read from the database. Otherwise the list is rebuilt from the
                    // first page.
                    if(lastPageId > 0){
                        task = new RefreshTask(3);
                    }else{
                        task = new RefreshTask(1);
                    }
                    
                    // The server's has-more flag decides whether the loading footer stays after
                    // the rows are applied.
                    task.hasMore = intent.getBooleanExtra("extra_intent_has_more", false);
                    
                    workHandler.post(new RefreshSelfMomentRunnable(task));
                    
                    AZusLog.d(TAG, "Refresh OK + hasMore = " + intent.getBooleanExtra("extra_intent_has_more", false));
                    
                    break;

                case 834:
                    AZusLog.d(TAG, "Refresh failed");
                    
                    // On failure, action 2 shows whatever next-page rows are already cached and
                    // clears isLoading, but only once lastPageId is above 0.
                    workHandler.post(new RefreshSelfMomentRunnable(new RefreshTask(2)));

                    break;

                default:
                    break;
            }
        }  else if ("action_getUserCover_end".equals(action)){
            // On success, the user is re-read from its source so that its cover URL is current
            // before loadCover runs.
            if (user != null) {
                int errcode = intent.getIntExtra("extra_errcode", -1);
                switch (errcode) {
                    case 833:
                        if(isSelf()) {
                            user = LoginedUserMgr.getCurrentLoginedUser();
                        }else{
                            user = UserHelper.getUserModel(cocoId);
                        }
                        loadCover();
                        break;
                    default:
                        break;
                }
            }

        } else if ("action_modifyUserCover_end".equals(action)){
            // The loading indicator is dismissed for every result code, before the code is
            // checked.
            dismissLoading();
            if (user != null) {
                int errcode = intent.getIntExtra("extra_errcode", -1);
                switch (errcode) {
                    case 833:
                        AZusLog.d(TAG, "ACTION_MODIFY_USERCOVER_END OK");
                        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
                        user = currentUser;
                        //将大图缩放成封面图尺寸并写入文件
                        try {
                            // Scales the chosen source image into a square thumbnail as wide as
                            // the screen. The unscaled thumbnail is kept when scaling returns
                            // null. The result is written to a new file, and both the scaled copy
                            // and the original are moved into the moments cache under pictureUrl.
                            Bitmap degreeBitmap = ImageUtil.fileToBitmapThumb(sourcePath, ScreenTool.getScreenWidth(), ScreenTool.getScreenWidth());
                            if (degreeBitmap != null) {

                                Bitmap bitmap = ImageUtil.createScaledBitmap(degreeBitmap, ScreenTool.getScreenWidth(), ScreenTool.getScreenWidth(), true);
                                if (bitmap == null) {
                                    bitmap = degreeBitmap;
                                }

                                String detailMomentsPic = FileStore.genNewFilePath();
                                ImageUtil.writeBitmap(detailMomentsPic, bitmap, 90);

                                //将封面图写入缓存
                                CocoLruFileCacheManager.getMomentsInstance().migrateFile(detailMomentsPic, pictureUrl);
                                // 将原图加入缓存
                                CocoLruFileCacheManager.getMomentsInstance().migrateFile(sourcePath, pictureUrl);
                            }
                        } catch (Exception e){
                            // A failure while scaling or caching is only logged; the cover view
                            // below is still pointed at the new URL.
                            AZusLog.e(TAG, e);
                        }

                        if(coverView != null){
                            if (currentUser != null) {
                                String coverUrl = currentUser.getSnsCoverUrl();
                                if(coverUrl != null) {
                                    SnsImageUtil.setFrescoImage(coverView, currentUser.getSnsCoverUrl());
                                }
                            }
                        }
                        break;

                    case 834:
                        // On failure, only a network-error toast is shown; the old cover stays in
                        // place.
                        postLongToast(R.string.network_error);
                        break;

                    default:
                        break;
                }
            }
        } else if ("ACTION_SNS_DRAFT_ADD".equals(action)){
            // Only draft type 1 is inserted, on the worker, so the insert cannot interleave with a
            // first-page rebuild that clears the lists.
            SnsDraftModel draft = (SnsDraftModel) intent.getExtras().get("KEY_DRAFT");
            switch(draft.getDraftype()){
                case 1:
                    final SnsDraftModel newDraft = draft;
                    workHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            addDraft(newDraft);
                        }});
                    break;
                default:
                    break;
            }
        } else if ("ACTION_DELETE".equals(action)){
            // The draft is read from the extras under "SNSDRAFT", unlike "KEY_DRAFT" for
            // additions.
            SnsDraftModel draft = (SnsDraftModel) intent.getExtras().get("SNSDRAFT");
            AZusLog.d(TAG, "ACTION_DELETE = draft id = " + draft.rowid);
            if (draft != null){
                // Removal runs on workHandler like the page loads. Its Runnables run one at a time in
                // post order, so a removal cannot interleave with a list rebuild.
                RefreshTask task = new RefreshTask(4);
                task.model = draft;
                workHandler.post(new RefreshSelfMomentRunnable(task));
                
            }

        }

    }


    /**
     * Runs one RefreshTask on the worker thread: 1 rebuilds from the first page, 3 appends the
     * next page, 2 handles a failed next page and 4 removes a draft.
     */
    private class RefreshSelfMomentRunnable implements Runnable{

        private RefreshTask m_task;
        /** 每页取Moment消息的条数 */
        private int pageSize = 20;
        /** 陌生人主页限制展示朋友圈消息的条数 */
        private int strangerLimit = 10;
        
        private RefreshSelfMomentRunnable(RefreshTask task){
            // The page size comes from preferences and defaults to 20. It applies only to the
            // next-page query, while the first-page and failure queries fetch 20 rows.
            pageSize = BabaApplication.getPreferences().getInt("prefence_recent_page_size", 20);
            // How many moments a stranger may see. When the limit is 0, the first page loads no
            // moments.
            strangerLimit = UserHelper.getSnsStrangerLimite();
            m_task = task;
        }
        
        @Override
        public void run() {
            
            AZusLog.d(TAG, "RefreshSelfMomentRunnable run m_task.action = " + m_task.action);
            
            switch (m_task.action) {
                //首页
                case 1:
                    loadFirstPageFromDb(m_task.hasMore, cocoId);
                    break;

                //次页
                case 3:
                    loadNextPageFromDb(m_task.hasMore, cocoId);
                    break;

                //次页失败的占位任务
                case 2:
                    appendNextPage();
                    break;

                case 4:
                    removeDraft(m_task.model);
                    break;

                default:
                    break;
            }
        }

        /**
         * Appends the page that follows lastPageId, then hides the footer unless the server
         * reported more and the viewer is not a stranger. The hide is posted after refreshList's
         * update, so on the UI thread it overrides the footer reset.
         */
        private void loadNextPageFromDb(boolean more, long cocoId){
            AZusLog.d(TAG, "RefreshSelfMomentRunnable queryDBWhenRPCOK lastPageId = " + lastPageId + " , pageSize = " + pageSize);

            List<SnsTopicModel> moments = CocoDBFactory.getInstance().getSnsDao().getSelfMomentsNextPage(cocoId, lastPageId, pageSize);
            appendTopics(moments);
            refreshList();
            isLoading = false;
            //陌生人检视模式下不显示加载更多
            if(more && (!isStrangerView() || isSelf())){
                // 还有更多，保留加载更多
            }else{
                hideLoadMore();
            }
            isLoading = false;
        }
        
        /**
         * Rebuilds both lists from scratch: it clears them, resets the markers, adds drafts on the
         * own page and then the first 20 moments. It ends with one footer item. For example, a
         * stranger with limit 10 gets the rows plus a stranger footer built with 10.
         */
        private void loadFirstPageFromDb(boolean more, long cocoId){

            // The first run creates a synchronized list, because the UI thread reads it through
            // the adapter while the worker writes it.
            if(dataList == null){
                dataList = Collections.synchronizedList((new ArrayList<ListItemData>()));
            }else{
                dataList.clear();
            }

            if(snsTopicModelList != null){
                snsTopicModelList.clear();

            }

            initDateMarkers();

            // 自己的主页，先加草稿
            if (isSelf()) {
                List<SnsDraftModel> draftList = CocoDBFactory.getInstance().getSnsDao().getAllDraft(1);
                appendTopics(draftList);
            }
            // 非陌生人或仍有可查看条数时才加载
            if (!isStrangerView() || strangerLimit > 0){
                List<SnsTopicModel> data = CocoDBFactory.getInstance().getSnsDao().getSelfMomentsFirstPage(cocoId, 20);
                appendTopics(data);
            }

            if(isStrangerView()){
                dataList.add(new SelfMomentsStrangerFooterItem(strangerLimit));
            }else{
                // The empty footer is added only when the server reports no more and no drafts or
                // moments were added.
                if(!more && dataList.isEmpty()){
                    dataList.add(new SelfMomentsEmptyFooterItem());
                }
            }

            refreshList();

            if(more && (!isStrangerView() || isSelf())){
                // 还有更多，保留加载更多
            }else{
                hideLoadMore();
            }
            
            isLoading = false;
        }
        
        /**
         * Shows cached rows for the next page after a failed request and clears isLoading. It
         * works only after loadMoreTopics has moved the cursor past 0, and the rows are appended
         * only if the topic list already exists.
         */
        private void appendNextPage(){
            if(lastPageId > 0){
                List<SnsTopicModel> moments = CocoDBFactory.getInstance().getSnsDao().getSelfMomentsNextPage(cocoId, lastPageId, 20);
                if((snsTopicModelList != null) && (moments != null)){
                    appendTopics(moments);
                    refreshList();
                }
                // 请求完下一页失败后，也要重置加载状态
                isLoading = false;
            }
        }

        /** 将草稿做删除处理，可能是删除草稿或发送草稿的结果 */
        private void removeDraft(SnsDraftModel draft) {
            int index = -1;
            if (draft != null){
                if ((draft.getDraftype() == 1) || (draft.getDraftype() == 2)){
                    if (draft.getDraftype() == 1){
                        index = indexOfRowid(draft.rowid);
                    }else{
                        index = indexOfTopicId(draft.topicid);
                    }

                    if (index == -1){
                        return;
                    }

                    // 列表删除掉
                    snsTopicModelList.remove(index);
                    
                    // dataList删除掉
                    dataList.remove(index);
                }
                refreshList();
            }
        }

        /**
         * A linear scan that returns the first index with this rowid, or -1 when there is none or
         * the list is null.
         */
        private int indexOfRowid(long rowid) {
            int ret = -1;
            if(snsTopicModelList != null){

                AZusLog.d(TAG, "snsTopicModelList = " + snsTopicModelList.size());

                for(int i=0; i<snsTopicModelList.size(); i++){

                    AZusLog.d(TAG, "snsTopicModelList getRowid = " + snsTopicModelList.get(i).getRowid());
                    if(rowid == snsTopicModelList.get(i).getRowid()){
                        ret = i;
                        break;
                    }
                }
            }

            return ret;
        }

        /**
         * Same scan as indexOfRowid, but matching topicid.
         */
        private synchronized int indexOfTopicId(long topicid) {
            int ret = -1;
            if(snsTopicModelList != null){
                AZusLog.d(TAG, "snsTopicModelList = " + snsTopicModelList.size());

                for(int i=0; i<snsTopicModelList.size(); i++){
                    AZusLog.d(TAG, "snsTopicModelList getTopicid = " + snsTopicModelList.get(i).getTopicid());
                    if(topicid == snsTopicModelList.get(i).getTopicid()){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }
        
        /**
         * Posts the adapter update to the UI thread. It also makes the footer visible with
         * hasMore=true every time, so a later hideLoadMore post is needed to hide it again.
         */
        private void refreshList() {

            // Adapter and footer are touched only inside post, on the UI thread, since callers run
            // on workHandler.
            post(new Runnable() {

                @Override
                public void run() {
                    AZusLog.d(TAG, " refresh");
                    if(adapter != null) {
                        adapter.setData(dataList);
                    }

                    // 重置为还有更多，否则上拉加载失效
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                        footerView.setHasMore(true);
                    }
                }
            });
        }
        
        /**
         * On the UI thread, hides the footer, clears its hasMore flag and detaches it from the
         * list. This stops the scroll listener from requesting further pages until refreshList
         * sets hasMore again.
         */
        private void hideLoadMore(){

            post(new Runnable() {

                @Override
                public void run() {
                    // 去掉脚布局
                    if(footerView != null){
                        footerView.setVisibility(View.GONE);
                        footerView.setHasMore(false);
                        if (m_ListView.getFooterViewsCount()>0){
                            m_ListView.removeFooterView(footerView);
                        }
                    }
                }
            });

            AZusLog.d(TAG, "no more topic");
        }
    }

    /**
     * Drops the topic list, then stops the worker's looper and discards any runnables still queued
     * on it before the base teardown.
     */
    @Override
    public void onDestroy() {
        if(snsTopicModelList != null){
            snsTopicModelList.clear();
            snsTopicModelList = null;
        }

        // 退出后台线程并清除回调
        if(workHandler != null){
            workHandler.getLooper().quit();
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onToolbarDoubleClick() {
        // A double tap on the toolbar jumps back to the top of the list, once the list and adapter
        // exist.
        if(m_ListView != null && adapter != null){
            m_ListView.setSelection(0);
        }
    }

    /** 判断当前View是否是陌生人View */
    private boolean isStrangerView() {
        boolean ret = false;

        if (!isSelf() && (user != null)) {
            ret = user.isStranger();
        }

        return ret;
    }

    @Override
    public int getFragmentKey() {
        return 31;
    }
}

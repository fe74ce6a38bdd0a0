/*
 * Builds the social tab, a vertical scroll view of entry rows (moments, game center, news, VIP
 * center, web login, app market and one external app), each routed by view id through onClick to
 * its own open method. Two horizontal carousels, game ads and news items, are filled from their
 * managers and appear only when at least three items come back, expanding with a height animation
 * from zero. Row visibility follows remote config flags and the logged-in user. It is recomputed
 * in onCreateView, on every onResume, and whenever one of the local broadcasts registered in
 * onAttach arrives. The host must call setData before the view is created so its scroll callbacks
 * reach the scroll view, and the moments badge is updated inside a Runnable given to the inherited
 * post, which checks isActive before touching views.
 */
package com.braranor.cocovoice.activity.social;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.setting.ScanQRCodeActivity;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.activity.ad.game.GameAdBean;
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.IphoneTitleFragment;
import com.braranor.cocovoice.activity.flurry.FlurryUtil;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SnsHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.news.SomaNewsManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.observablelistview.ObservableScrollViewCallbacks;
import com.braranor.cocovoice.uiwidget.observablelistview.ObservableScrollViewForSocial;
import com.braranor.cocovoice.uiwidget.observablelistview.ScrollState;
import com.braranor.cocovoice.uiwidget.overscrolllayout.OnOverScrollListener;
import com.braranor.cocovoice.uiwidget.overscrolllayout.OverScrollCheckListener;
import com.braranor.cocovoice.uiwidget.overscrolllayout.OverScrollLayout;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.PackageHelper;
import com.braranor.cocovoice.utils.RegisterLoginLogTrackUtil;
import com.braranor.cocovoice.utils.SharedPref;
import com.makeramen.rounded.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nativesdk.ad.common.AdSdk;

/**
 * One onClick serves every entry row by switching on the view id; context, mScrollListener, post
 * and isActive are inherited from IphoneTitleFragment and used throughout.
 */
public class NewSocialFragment extends IphoneTitleFragment implements View.OnClickListener {
    private View rootView;
    @SuppressWarnings("unused")
    private View parentView;
    private ObservableScrollViewForSocial scrollView;
    private View momentsView;
    private View gameCenterView;
    private View vipCenterView;
    private View pixyView;
    private View momentsUpdateView;
    private ContactAvatarWidget momentsAvatar;
    private TextView momentsUnreadCount;
    private View momentsSendFailedView;
    private RoundedImageView gameCenterCover;
    private View gameCenterHead;
    private OverScrollLayout gameCenterOverScrollLayout;
    private RecyclerView gameCenterRecyclerView;
    /**
     * Created once in initGameCenter and refilled with new data by each loadGameCenterAds call.
     */
    private GameCenterAdapter gameCenterAdapter;
    private View somaNewsView;
    private View somaNewsHeadView;
    private OverScrollLayout somaNewsOverScrollLayout;
    private RecyclerView somaNewsRecyclerView;
    /**
     * Created once in initSomaNews and refilled with new data by each refreshSomaNewsList call.
     */
    private SocialSomaNewsAdapter somaNewsAdapter;

    /**
     * Stored by setData and installed on the scroll view in initScrollView, so it is null there
     * unless setData ran before onCreateView.
     */
    private ObservableScrollViewCallbacks scrollCallbacks;
    /**
     * Created in onCreateView and destroyed in onDestroy; its loadUIData recomputes the moments
     * badge.
     */
    private NewSocialFragment.RefreshThread refreshThread;
    /**
     * Per-instance flag so initAppMarketStyle pushes the market name, style map and data preload
     * to AdSdk only on the first market tap.
     */
    private boolean marketInitialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_social_new, container, false);
        refreshThread = new NewSocialFragment.RefreshThread();
        // initViews must run before refreshViews, which reads the views and adapters it assigns.
        initViews();
        refreshViews();
        return rootView;
    }

    private void initViews(){
        scrollView = (ObservableScrollViewForSocial)rootView.findViewById(R.id.social_scroll);
        initScrollView();
        momentsView = rootView.findViewById(R.id.social_moments);
        gameCenterView = rootView.findViewById(R.id.social_game_center);
        vipCenterView = rootView.findViewById(R.id.social_vip_center);
        pixyView = rootView.findViewById(R.id.social_pixy);
        momentsUpdateView = rootView.findViewById(R.id.social_moments_update);
        momentsAvatar = (ContactAvatarWidget)rootView.findViewById(R.id.social_moments_update_avatar);
        momentsUnreadCount = (TextView)rootView.findViewById(R.id.social_moments_unread_cnt);
        momentsSendFailedView = rootView.findViewById(R.id.social_moments_send_failed);
        initGameCenter();
        // Market row visibility is taken from config here at creation; updateWhenSomaConfigUpdated
        // repeats the same check later.
        if(SomaConfigMgr.getInstance().isMarketAdOpen()){
            rootView.findViewById(R.id.social_market).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.social_market).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.social_market).setOnClickListener(this);
        momentsView.setOnClickListener(this);
        gameCenterView.setOnClickListener(this);
        vipCenterView.setOnClickListener(this);
        pixyView.setOnClickListener(this);
        rootView.findViewById(R.id.social_web).setOnClickListener(this);
        // initSomaNews also decides the news row's first visibility and wires its click listener.
        initSomaNews();
        if(SomaConfigMgr.getInstance().isWebloginTabVisibale()){
            rootView.findViewById(R.id.social_web).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.social_web).setVisibility(View.GONE);
        }
    }
    
    private void initScrollView(){
        // Installs the host's callbacks from setData first, then adds a further listener that
        // forwards scroll changes.
        scrollView.setScrollViewCallbacks(scrollCallbacks);
        scrollView.addScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            }

            @Override
            public void onScrollChanged(int scrollY, boolean b, boolean b2) {
                // When the inherited listener is set, every scroll change reports this fragment
                // and the scroll view, leaving the listener to read the position itself.
                if(mScrollListener != null){
                    mScrollListener.onScroll(NewSocialFragment.this, scrollView);
                }
            }

            @Override
            public void onDownMotionEvent() {
            }
        });
    }
    

    private void initGameCenter() {
        gameCenterCover = (RoundedImageView) rootView.findViewById(R.id.social_gamecenter_update_cover);
        gameCenterHead = rootView.findViewById(R.id.social_game_center_head);
        gameCenterOverScrollLayout = (OverScrollLayout)rootView.findViewById(R.id.social_game_center_recycler_wrapper);
        gameCenterRecyclerView = (RecyclerView)rootView.findViewById(R.id.social_game_center_recycler_view);

        gameCenterAdapter = new GameCenterAdapter();
        gameCenterAdapter.setDelegate(new GameCenterAdapter.ItemClickDelegate() {
            @Override
            public void onItemClick(int position, GameAdBean bean) {
                // A null bean is ignored, and the ad action only runs when context is a
                // CocoBaseActivity; otherwise the click does nothing and nothing is logged.
                if(bean != null) {
                    if(NewSocialFragment.this.context != null){
                        if(NewSocialFragment.this.context instanceof CocoBaseActivity){
                            bean.dealGameAdBeanAction((CocoBaseActivity)NewSocialFragment.this.context);
                            FlurryUtil.logClickSocialGameCenter();
                        }
                    }
                }
            }
        });

        // A GridLayoutManager with one span and horizontal orientation lays the ads out as a
        // single horizontal row.
        gameCenterRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, OrientationHelper.HORIZONTAL, false));
        gameCenterRecyclerView.setAdapter(gameCenterAdapter);

        // Dragging past the right edge beyond the slop of 150 fires
        // onRightOverScrollActionSlopTriggered, which opens the full game center; left-edge
        // overscroll is switched off.
        gameCenterOverScrollLayout.setRightOverScrollActionSlop(150);
        gameCenterOverScrollLayout.setLeftOverScrollEnable(false);
        gameCenterOverScrollLayout.setOverScrollCheckListener(new OverScrollCheckListener() {
            // The carousel has no vertical scrolling, so both vertical checks report false.
            @Override
            public boolean canScrollUp() {
                return false;
            }

            @Override
            public boolean canScrollDown() {
                return false;
            }

            @Override
            public boolean canScrollLeft() {
                // Direction -1 asks whether the list can still move toward its start; before API
                // 14, which lacks View.canScrollHorizontally, it just reports true.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? gameCenterRecyclerView.canScrollHorizontally(-1) : true;
            }

            @Override
            public boolean canScrollRight() {
                // Direction 1 asks whether the list can still move toward its end, with the same
                // fallback of true before API 14.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? gameCenterRecyclerView.canScrollHorizontally(1) : true;
            }

            @Override
            public int getContentViewScrollDirection() {
                return 0;
            }
        });

        gameCenterOverScrollLayout.setOnOverScrollListener(new OnOverScrollListener() {
            @Override
            public void onTopOverScroll() {
            }

            @Override
            public void onBottomOverScroll() {
            }

            @Override
            public void onLeftOverScroll() {
            }

            @Override
            public void onRightOverScroll() {
            }

            @Override
            public void onRightOverScrollActionSlopTriggered() {
                // Pulling past the right end does the same as tapping the game center row.
                openGameCenter();
            }
        });
    }

    private void initSomaNews() {
        // The news row needs both news language regions and the raw-news switch; when shown, its
        // unread dot follows whether the stored unread count is nonzero.
        if(SomaConfigManager.getInstance().hasNewsLangRegions() && SomaConfigManager.getInstance().isRawNewsOpen()){
            rootView.findViewById(R.id.social_somanews).setVisibility(View.VISIBLE);
            if(SettingHelper.getSomanewsUnread() != 0){
                rootView.findViewById(R.id.social_somanews_unread).setVisibility(View.VISIBLE);
            }else{
                rootView.findViewById(R.id.social_somanews_unread).setVisibility(View.GONE);
            }
        }else{
            rootView.findViewById(R.id.social_somanews).setVisibility(View.GONE);
        }
        // The listener is set even while the row is GONE, so the row works as soon as
        // refreshSomaNewsList shows it.
        rootView.findViewById(R.id.social_somanews).setOnClickListener(this);
        somaNewsView = rootView.findViewById(R.id.social_somanews);
        somaNewsHeadView = rootView.findViewById(R.id.social_somanews_head);
        somaNewsOverScrollLayout = (OverScrollLayout)rootView.findViewById(R.id.social_soma_news_recycler_wrapper);
        somaNewsRecyclerView = (RecyclerView)rootView.findViewById(R.id.social_soma_news_recycler_view);

        somaNewsAdapter = new SocialSomaNewsAdapter();
        somaNewsAdapter.setDelegate(new SocialSomaNewsAdapter.ItemClickDelegate() {
            @Override
            public void onItemClick(int position, SomaNewsItemModel model) {
                // A null model is ignored; otherwise MainTabActivity opens on the single-news page
                // with the item's url under KEY_URL.
                if(model != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, MainTabActivity.class);
                    intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_SOMANEWS_SINGLE);
                    intent.putExtra("KEY_URL", model.url);
                    MainTabActivity.startMainTabActivity(context, intent);
                    FlurryUtil.logClickSocialNews();
                }
            }
        });

        somaNewsRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, OrientationHelper.HORIZONTAL, false));
        somaNewsRecyclerView.setAdapter(somaNewsAdapter);

        // Same overscroll setup as the game carousel, but the slop trigger opens the news list.
        somaNewsOverScrollLayout.setRightOverScrollActionSlop(150);
        somaNewsOverScrollLayout.setLeftOverScrollEnable(false);
        somaNewsOverScrollLayout.setOverScrollCheckListener(new OverScrollCheckListener() {
            @Override
            public boolean canScrollUp() {
                return false;
            }

            @Override
            public boolean canScrollDown() {
                return false;
            }

            @Override
            public boolean canScrollLeft() {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? somaNewsRecyclerView.canScrollHorizontally(-1) : true;
            }

            @Override
            public boolean canScrollRight() {
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? somaNewsRecyclerView.canScrollHorizontally(1) : true;
            }

            @Override
            public int getContentViewScrollDirection() {
                return 0;
            }
        });

        somaNewsOverScrollLayout.setOnOverScrollListener(new OnOverScrollListener() {
            @Override
            public void onTopOverScroll() {
            }

            @Override
            public void onBottomOverScroll() {
            }

            @Override
            public void onLeftOverScroll() {
            }

            @Override
            public void onRightOverScroll() {
            }

            @Override
            public void onRightOverScrollActionSlopTriggered() {
                openSomaNews();
            }
        });
    }
    
    private void refreshViews(){
        // Skips everything until onCreateView has inflated rootView, because broadcasts registered
        // in onAttach can arrive before that.
        if(rootView != null){
            if(isGameCenterEnabled()){
                gameCenterView.setVisibility(View.VISIBLE);
            }else{
                gameCenterView.setVisibility(View.GONE);
            }
            // isPixyEnabled returns false, so this branch hides the pixy row.
            if(isPixyEnabled()){
                pixyView.setVisibility(View.VISIBLE);
            }else{
                pixyView.setVisibility(View.GONE);
            }
            refreshMomentsUnread();
            loadGameCenterAds();
            // true is passed through as the isPreload argument to the news manager.
            refreshSomaNewsList(true);
        }
    }
    
    /**
     * Called from outside when remote config changes; only the web and market rows are
     * re-evaluated here, the rest wait for refreshViews.
     */
    public void updateWhenSomaConfigUpdated(){
        if(rootView != null){
            if(SomaConfigMgr.getInstance().isWebloginTabVisibale()){
                rootView.findViewById(R.id.social_web).setVisibility(View.VISIBLE);
            }else{
                rootView.findViewById(R.id.social_web).setVisibility(View.GONE);
            }
            if(SomaConfigMgr.getInstance().isMarketAdOpen()){
                rootView.findViewById(R.id.social_market).setVisibility(View.VISIBLE);
            }else{
                rootView.findViewById(R.id.social_market).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Re-applies the news row and unread-dot rules from initSomaNews, then refills the news
     * carousel from local news.
     */
    private void refreshSomaNewsList(boolean isPreload){
        if(rootView != null){
            if(SomaConfigManager.getInstance().hasNewsLangRegions() && SomaConfigManager.getInstance().isRawNewsOpen()){
                rootView.findViewById(R.id.social_somanews).setVisibility(View.VISIBLE);
                if(SettingHelper.getSomanewsUnread() != 0){
                    rootView.findViewById(R.id.social_somanews_unread).setVisibility(View.VISIBLE);
                }else{
                    rootView.findViewById(R.id.social_somanews_unread).setVisibility(View.GONE);
                }
            }else{
                rootView.findViewById(R.id.social_somanews).setVisibility(View.GONE);
            }
            // isPreload is passed through and the other arguments are fixed; null or two items
            // hides the carousel, while three or more fill the adapter and show it.
            List<SomaNewsItemModel> list = SomaNewsManager.getInstance().loadLocalNews(false, 8, false, isPreload);
            if(list == null || list.size() < 3){
                setSomaNewsVisible(false);
            }else {
                somaNewsAdapter.setData(list);
                somaNewsAdapter.notifyDataSetChanged();
                setSomaNewsVisible(true);
            }
        }
    }
    
    private void setSomaNewsVisible(boolean visible){
        if(visible){
            showSomaNewsList();
        }else{
            hideSomaNewsList();
        }
    }
    
    private void showSomaNewsList(){
        // The expand animation only runs when the carousel isn't visible yet, so later refreshes
        // that find data don't replay it.
        if(somaNewsOverScrollLayout.getVisibility() != View.VISIBLE){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int previousHeight = 0;
                // Size 0 with UNSPECIFIED lets the layout report its natural size unconstrained;
                // that measured height becomes the animation target, starting from 0.
                int widthSpecs = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                int heightSpecs = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                somaNewsOverScrollLayout.measure(widthSpecs, heightSpecs);
                animateHeight(somaNewsOverScrollLayout, previousHeight, somaNewsOverScrollLayout.getMeasuredHeight(), true);
            } else {
                // Before API 11 there is no ValueAnimator, so the carousel is shown at once.
                somaNewsOverScrollLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void hideSomaNewsList(){
        // Hiding has no animation and takes effect at once.
        somaNewsOverScrollLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onMyCreateView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows, badges and carousels are rebuilt every time the tab comes back to the foreground.
        refreshViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the refresh thread created in onCreateView.
        refreshThread.destroy();
    }

    /**
     * Must be called before onCreateView for scrollCallbacks to be installed by initScrollView.
     */
    public void setData(View parentView, ObservableScrollViewCallbacks scrollCallbacks){
        this.parentView = parentView;
        this.scrollCallbacks = scrollCallbacks;
    }

    @Override
    public void onClick(View v) {
        // Each case maps one row id to its open method; clicks from any other view fall through to
        // default and are ignored.
        switch (v.getId()) {
            case R.id.social_game_center:
                openGameCenter();
                break;
            case R.id.social_somanews:
                openSomaNews();
                break;
            case R.id.social_moments:
                openMoments();
                break;
            case R.id.social_web:
                openSomaWeb();
                break;
            case R.id.social_vip_center:
                openVipCenter();
                break;
            case R.id.social_pixy:
                openPixy();
                break;
            case R.id.social_market:
                openAppMarket();
                break;
            default:
                break;
        }
    }
    
    private void openAppMarket(){
        // Sets the shared updateChecked flag on CocoBaseActivity, then makes sure the market is
        // configured before AdSdk shows it.
        CocoBaseActivity.updateChecked.set(true);
        initAppMarketStyle();
        AdSdk.showAppMarket(getContext());
        RegisterLoginLogTrackUtil.trackPage("kAdMarketClick");
        FlurryUtil.logClickSocialMarket();
    }

    private void initAppMarketStyle() {
        if(!marketInitialized) {
            marketInitialized = true;
            // The application context is used for each AdSdk call, so the settings don't hold on
            // to the hosting activity.
            AdSdk.setAppMarketName(BabaApplication.getAppContext(), getResources().getString(R.string.baba_social_appmarket));

            // Keys name parts of the market screen and values are resource ids; three keys are
            // given null.
            Map<String, Integer> map = new HashMap<>();
            map.put("title_background_color", R.color.color_0099CC);
            map.put("title_text_color", R.color.white);
            map.put("table_background_color", R.color.color_0099CC);
            map.put("table_text_color", R.color.white);
            map.put("dk_button_background_color", R.color.white);
            map.put("dk_button_text_color", R.color.gray);
            map.put("install_text_background_drawable", R.drawable.bg_gamecenter_operation);
            map.put("install_text_color", R.color.white);
            map.put("title_back_drawable", R.drawable.icon_back);
            map.put("status_color", null);
            map.put("navigation_color", null);
            map.put("wall_background_color", null);
            map.put("title_bar_height", R.dimen.ad_title_bar_height);
            map.put("table_bar_height", R.dimen.ad_title_bar_height);
            map.put("table_indicator_color", R.color.white);
            map.put("category_text_color", R.color.gray);
            map.put("ad_title_text_color", R.color.gray);
            map.put("ad_description_text_color", R.color.light_gray);
            AdSdk.setMarketStyle(BabaApplication.getAppContext(), map);

            // Preloading runs right after the style is set, inside the once-only block.
            AdSdk.preloadMarketData(BabaApplication.getAppContext());
        }
    }
    
    private void openSomaWeb(){
        //Scan QR-Code
        Intent intent = new Intent();
        intent.setClass(context, ScanQRCodeActivity.class);
        // KEY_IS_SOMAWEB is set to true for ScanQRCodeActivity to read.
        intent.putExtra("KEY_IS_SOMAWEB", true);
        startActivity(intent);
        FlurryUtil.logClickSocialWeb();
    }

    private void openSomaNews(){
        // Marks news as read before leaving: the first-install flag is set, the manager's count
        // cleared, and the dot hidden now rather than on the next refresh.
        SettingHelper.setSomanewsFirstinstallReaded(true);
        SomaNewsManager.getInstance().clearUnreadCount();
        rootView.findViewById(R.id.social_somanews_unread).setVisibility(View.GONE);
        // Unlike an item click, this starts MainTabActivity directly on context with the list page
        // key and no url.
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_SOMANEWS_LIST);
        context.startActivity(intent);
        FlurryUtil.logClickSocialNews();
    }

    private void openMoments(){
        // Opens the moments page, asks the sns service to resend every draft, and sets the
        // reminder flag to true if it was still false.
        SomaFragmentPageUtil.startPage(getContext(), SomaFragmentPageUtil.FRAGMENT_MOMENT);
        CocoBizServiceMgr.getSnsService().checkAndResendAllDraft();
        boolean isUnread=SocialUtils.isUpdateMomentsReminderUnread1();
        if(!isUnread){
            SocialUtils.setUpdateMomentsReminderUnread1(true);
        }
        FlurryUtil.logClickSocialMoments();

    }

    private void openGameCenter(){
        // With no logged-in user the call does nothing, for both the row tap and the overscroll
        // route.
        CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
        if(currentUser != null){
            GameCenterAdsManager.getInstance().gotoGameCenter(getContext(), false);
            FlurryUtil.logClickSocialGameCenter();
        }
    }
    
    private void openVipCenter() {
        SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_VIPCENTER);
        FlurryUtil.logClickSocialVipCenter();
    }
    
    private void openPixy(){
        // If the package is installed, its launch intent is started and any exception is caught
        // and dropped, leaving the tap without effect; otherwise its store page is opened.
        if(PackageHelper.isAppInstalledInPhone("tv.pixy.live")){
            try{
                Intent intent = ApplicationHelper.getContext().getPackageManager().getLaunchIntentForPackage("tv.pixy.live");
                ApplicationHelper.getContext().startActivity(intent);
            }catch(Exception e){
            }
        }else{
            HelperFunc.openGooglePlayLink(getActivity(), "https://play.google.com/store/apps/details?id=tv.pixy.live");
        }
    }
    
    private boolean isGameCenterEnabled(){
        boolean enabled = false;
        // Needs API 11 or later, the ads.game.center config flag and a logged-in user; a missing
        // user leaves the result false.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SomaConfigMgr.getInstance().isAdsOpen("ads.game.center")){
            CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
            if(currentUser != null){
                // Non-VIP users always get the game center.
                if(!currentUser.isRealVip()){
                    enabled = true;
                }else if(SharedPref.getInstance(getContext()).getBoolean("PREFRENCE_VIP_ALLREADY_GETGAMECENTER_ONCE " + currentUser.getLoginId(), false)){
                    enabled = true;
                }
            }
        }
        return enabled;
    }
    
    private boolean isPixyEnabled(){
        // Always false, so refreshViews keeps the pixy row GONE.
        boolean enabled = false;
        return enabled;
    }

    public static void showToast(int errorStr, int errorCode) {
        String showStr = "";
        // Code -1 shows the given string followed by "(-1)"; any other code, say 404, ignores
        // errorStr and formats baba_errorcode with "(404)".
        if(errorCode == -1){
            showStr = BabaApplication.getAppContext().getString(errorStr) + "(" + errorCode + ")";
        }else{
            showStr = BabaApplication.getAppContext().getString(R.string.baba_errorcode, "(" + errorCode +")");
        }
        HelperFunc.makeToast(BabaApplication.getAppContext(), showStr, Toast.LENGTH_SHORT).show();
    }
    
    public static void showToast(String msg){
        HelperFunc.makeToast(BabaApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void refreshMomentsUnread() {
        // Returns early when initViews hasn't assigned the moments views yet.
        if (momentsUpdateView == null) {
            return;
        }
        // The count is read before posting and captured as final for the Runnable.
        final int unreadCnt = SocialUtils.getMomentsUnreadCnt();
        post(new Runnable() {

            @Override
            public void run() {
                // isActive is checked when the Runnable runs, not when it is posted, so views of
                // an inactive fragment aren't touched.
                if(!isActive()){
                    return;
                }
                if(SocialUtils.isMomentsUpdated()){
                    momentsUpdateView.setVisibility(View.VISIBLE);
                    // The avatar shows the sender of the last new topic.
                    UserModel user = UserHelper.getUserModel(SnsHelper.getLastNewTopicSenderUid());
                    momentsAvatar.setUser(user);
                }else{
                    momentsUpdateView.setVisibility(View.GONE);
                }
                // The failed-send state wins: it hides the update view even when moments were
                // updated.
                if (SocialUtils.isExistFailedMoment()) {
                    momentsSendFailedView.setVisibility(View.VISIBLE);
                    momentsUpdateView.setVisibility(View.GONE);
                } else {
                    momentsSendFailedView.setVisibility(View.GONE);
                }
                // For 150 unread the badge shows "150" at size 9, for 42 it uses size 11, and for
                // 0 or less it is hidden, though its text is still set.
                momentsUnreadCount.setText("" + unreadCnt);
                if (unreadCnt < 100) {
                    momentsUnreadCount.setTextSize(11);
                } else {
                    momentsUnreadCount.setTextSize(9);
                }
                if (unreadCnt <= 0) {
                    momentsUnreadCount.setVisibility(View.GONE);
                } else {
                    momentsUnreadCount.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Its only work is refreshMomentsUnread, so each refresh it runs updates just the moments
     * badge.
     */
    private class RefreshThread extends AbstractRefreshUIThread {
        
        @Override
        public void loadUIData(){
            refreshMomentsUnread();
        }
        
    }

    private void loadGameCenterAds() {
        // Arguments 3 and 8 are fixed; as with news, null or fewer than three ads hides the
        // carousel, and three or more fill the adapter and show it.
        List<GameAdBean> list = GameCenterAdsManager.getInstance().getAdListForSocialTab(3, 8);
        if(list == null || list.size() < 3){
            setGameCenterVisible(false);
        }else {
            gameCenterAdapter.setData(list);
            gameCenterAdapter.notifyDataSetChanged();
            setGameCenterVisible(true);
        }
    }

    private void setGameCenterVisible(boolean visible){
        if(visible){
            showGameCenter();
        }else{
            hideGameCenter();
        }
    }

    private void showGameCenter(){
        // Same expand-from-zero path as showSomaNewsList, applied to the game carousel.
        if(gameCenterOverScrollLayout.getVisibility() != View.VISIBLE){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int previousHeight = 0;
                int widthSpecs = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                int heightSpecs = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
                gameCenterOverScrollLayout.measure(widthSpecs, heightSpecs);
                animateHeight(gameCenterOverScrollLayout, previousHeight, gameCenterOverScrollLayout.getMeasuredHeight(), true);
            } else {
                gameCenterOverScrollLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideGameCenter(){
        gameCenterOverScrollLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // context is assigned here, and onAttach runs before onCreateView, so the click handlers
        // and layout managers find it set.
        this.context = activity;
        // The filter holds two DAO categories plus the SNS, game ad, push, config and cache
        // actions that onReceive handles.
        IntentFilter filter = new IntentFilter();
        filter.addCategory("kDAOCategory_RowReplace");
        filter.addCategory("kDAOCategory_RowRemove");
        filter.addAction("action_ackSnsEvt_end");
        filter.addAction("kDAOAction_SnsmsgTable");
        filter.addAction("ACTION_SNS_REFRESH");
        filter.addAction("ads.game.center");
        filter.addAction("action_get_gamecenter_ads");
        filter.addAction("ACTION_PUSH_NEW");
        filter.addAction("ACTION_REFRESH_SOCIAL_TAB");
        filter.addAction("action_get_join_gamecenter_ads");
        filter.addAction("action_get_gamecenter_ads");
        filter.addAction("action_configuration_change");
        filter.addAction("ACTION_CACHE_UPDATED");
        // Registered here and removed in onDetach, so the receiver stays live from attach to
        // detach, longer than the view itself.
        CocoLocalBroadcastUtil.registerLocalBroadCast(mBroadcastReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CocoLocalBroadcastUtil.unregisterLocalBroadCast(mBroadcastReceiver);
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if(TextUtils.isEmpty(action)){
                return;
            }
            // SNS events rebuild the whole tab through refreshViews.
            if("action_ackSnsEvt_end".equals(action) 
                || "kDAOAction_SnsmsgTable".equals(action)
                || "ACTION_SNS_REFRESH".equals(action)) {
                refreshViews();
            }else if("ads.game.center".equals(action)
                    || "action_get_gamecenter_ads".equals(action)
                    || "ACTION_PUSH_NEW".equals(action)) {
                refreshViews();
            }else if("action_get_join_gamecenter_ads".equals(action) 
                    || "action_get_gamecenter_ads".equals(action)){
                if(rootView != null){
                    loadGameCenterAds();
                }
            }else if("action_configuration_change".equals(action)
                    || "ACTION_CACHE_UPDATED".equals(action)
                    || "ACTION_REFRESH_SOCIAL_TAB".equals(action)){
                refreshSomaNewsList(false);
            }
        }
    };

    /**
     * Animates the view's layout height over 400 ms between the two heights; both callers pass
     * true with a start height of 0.
     */
    @TargetApi(11)
    private void animateHeight(final View view, int previousHeight, int currentHeight, final boolean useAnimation){
        // expanding animates from previousHeight to currentHeight, collapsing the other way round
        int begin = 0;
        int end = 0;
        // With true the height runs from previous to current and the view is made visible at
        // start; with false it runs back from current to previous and the view is set GONE at end.
        // For example, showGameCenter passing 0 and a measured 180 grows the height from 0 to 180.
        if (!useAnimation){
            begin = currentHeight;
            end = previousHeight;
        }else{
            begin = previousHeight;
            end = currentHeight;
        }
        final ValueAnimator animator=ValueAnimator.ofInt(begin, end);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame writes the animated value into the layout params and requests a
                // layout, so the final height stays in the params after the animation ends.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (Integer) animator.getAnimatedValue();
                view.setLayoutParams(layoutParams);
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if(useAnimation){
                    view.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(!useAnimation){
                    view.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}

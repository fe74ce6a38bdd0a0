/*
 * Builds and drives the emoji panel of a chat screen: a row of radio-button tabs paired one-to-one
 * with ViewPager pages, holding an optional gif page, a recents page, a basic emoji grid and one
 * page per custom sticker set. The constructor wires the container, tabs, fragments and pager in
 * that order, and subscribes to download events until destroy. Tab ids equal page indices, so
 * checking a tab moves the pager and a page change checks the matching tab. Picks in the basic
 * grid come back through addRecentEmoji and go on to the recents page, while show, hidePanel and
 * toggle swap the panel with the soft keyboard.
 */
package com.braranor.cocovoice.utils.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.FileCacheStore;
import com.rockerhieu.emojicon.EmojiconRecents;
import com.rockerhieu.emojicon.EmojiconRecentsManager;
import com.rockerhieu.emojicon.emoji.EmojiTotal;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.activity.chat.voip.ChatBroadcast;
import com.braranor.cocovoice.activity.tab.AlphaPageTransformer;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.download.DownloadEvents;
import com.braranor.cocovoice.download.DownloadManager2;
import com.braranor.cocovoice.download.DownloadTask;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.uiwidget.CustomViewPager;
import com.braranor.cocovoice.uiwidget.DrawableRadioButton;
import com.braranor.cocovoice.uiwidget.viewpagerindicator.SomaEmojiTabPageIndicator;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanelController implements ViewPager.OnPageChangeListener, EmojiconRecents, DownloadEvents.DownloadListener2 {

    /**
     * Lets the host screen follow page changes, panel visibility and whether the gif page is
     * current. It is set through setCallback and checked for null everywhere it is used.
     */
    public static interface EmojiPanelCallback {
        public void onPageSelected(int page);

        public void onVisibilityChanged(boolean show);

        public void onGifTabChanged(boolean isGifTab);
    }

    /**
     * Default panel height, 213 dp in pixels. toggle only ever raises it, to the keyboard height.
     */
    public static final int panelHeight = AppUtils.dpToPx(213);

    /**
     * Side length in pixels, 48 dp, of every tab button, fixed or sticker.
     */
    public static final int buttonSize = AppUtils.dpToPx(48);

    private CocoBaseActivity activity;

    private LinearLayout container;

    private LayoutInflater inflater;

    private CustomViewPager viewPager;

    private EmojiPagerAdapter pagerAdapter;

    private EmojiconRecentsManager recentStore;

    private boolean panelShowing = false;

    private RadioGroup tabGroup;

    private SomaEmojiTabPageIndicator tabIndicator;

    /**
     * Number of tabs and pages before the custom sticker ones: 2 when recentFirst, 3 when the gif
     * tab is in front.
     */
    private int fixedTabCount;

    /**
     * When true, the panel has no gif page and starts with recents. The constructor forces it to
     * true when gifs are disabled in config.
     */
    private boolean recentFirst = true;

    private List<CustomStickerModel> customStickers;

    private RadioGroup.OnCheckedChangeListener tabCheckListener;

    private EmojiPanelCallback callback;

    /**
     * Pages in pager order. The page at index i belongs to the tab whose id is i.
     */
    private List<BaseFragment3> fragments = new ArrayList<BaseFragment3>();

    /**
     * Given to the basic emoji grid so that its picks come back to addRecentEmoji here.
     */
    private EmojiconRecents emojiSelectListener = this;

    private EmojiPanelListener emojiClickListener;

    /**
     * Only created when recentFirst is false, where it sits at page 0. stopGifPlayback and
     * notifyGifTabState check it for null.
     */
    private GifEmojiFragment gifFragment;

    private RecentEmojiFragment recentFragment;

    /**
     * Last page handled by onPageSelected. It starts at 0.
     */
    private int currentPage;

    private int pageCount;

    /**
     * Posted by hidePanel with a 150 ms delay. It returns early once destroy has cleared
     * container, and it restores the ADJUST_RESIZE mode that show replaced with ADJUST_PAN.
     */
    private Runnable hidePanelTask = new Runnable() {

        @Override
        public void run() {
            if (container == null)
                return;
            container.setVisibility(View.GONE);
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            panelShowing = false;
            if (callback != null)
                callback.onVisibilityChanged(false);
        }
    };

    public EmojiPanelController(CocoBaseActivity activity, View view, EmojiPanelListener emojiClickListener, boolean recentFirst) {
        this.activity = activity;
        this.recentFirst = recentFirst;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without gifs, the layout without a gif tab is used, whatever the caller passed in.
        if (!SomaConfigManager.getInstance().isGifVisible()) {
            this.recentFirst = true;
        }

        // The container comes from the given view if there is one, else from the activity's own
        // layout. Every later view lookup goes through it.
        if (view != null) {
            this.container = (LinearLayout) view.findViewById(R.id.emoji_container);
        } else {
            this.container = (LinearLayout) activity.findViewById(R.id.emoji_container);
        }

        this.emojiClickListener = emojiClickListener;

        initViews();

        // register download event
        DownloadManager2.getInstance().register(this);
    }

    private void initViews() {
        viewPager = (CustomViewPager) container.findViewById(R.id.main_tab_content);
        viewPager.setDisAllowSuperInterceptTouchEvent(true);
        tabIndicator = (SomaEmojiTabPageIndicator) container.findViewById(R.id.emoji_indicator);

        // Tabs are built first because setupTabs, through reloadStickers, loads customStickers,
        // and setupFragments needs that list to add the sticker pages.
        setupTabs();

        setupFragments();

        // 组装ViewPager
        tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab ids equal page indices, so checking a tab jumps straight to its page without
                // animation.
                viewPager.setCurrentItem(checkedId, false);
            }
        };

        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        // Applies page 0 once at setup, as if the first tab had been checked.
        tabCheckListener.onCheckedChanged(tabGroup, 0);

        View.OnClickListener emojiconsOnClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (emojiClickListener != null) {
                    emojiClickListener.onEmojiconBackspaceClicked(v);
                }
            }
        };

        // Holding backspace deletes once right away, then again after 1000 ms, then every 50 ms
        // until release.
        container.findViewById(R.id.emojis_backspace).setOnTouchListener(
                new RepeatTouchListener(1000, 50, emojiconsOnClick));
        container.findViewById(R.id.sticker_add).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainTabNavigator.open(activity, 50);
                    }
                });

        // Counted before the adapter takes the list. refresh recounts after rebuilding it.
        pageCount = fragments.size();

        pagerAdapter = new EmojiPagerAdapter(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new AlphaPageTransformer());

        // The indicator holds the page change listener, so page changes reach onPageSelected here.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);

        int page;
        // recentStore is first set here. onPageSelected writes the chosen page into it.
        recentStore = EmojiconRecentsManager.getInstance(container.getContext());
        if (recentStore.getRecentPage() == 0) {
            page = recentStore.size() > 0 ? 0 : 1;
        }
        // Page 1 with recentFirst and page 2 otherwise are both the basic emoji grid, so the panel
        // opens on that grid.
        page = recentFirst ? 1 : 2;
        if (page == 0) {
            onPageSelected(page);
        } else {
            viewPager.setCurrentItem(page, false);
        }
    }

    /**
     * Builds a fixed tab from a drawable resource. The id must equal the page index for tab and
     * page syncing to work.
     */
    private RadioButton createTabButton(int resId, int id) {
        RadioButton btn = new DrawableRadioButton(activity);
        btn.setLayoutParams(new RadioGroup.LayoutParams(buttonSize, buttonSize));
        btn.setButtonDrawable(resId);
        btn.setBackgroundResource(R.drawable.selector_btn_emoji);
        btn.setId(id);
        return btn;
    }

    /**
     * Same as createTabButton but with a decoded bitmap, which is null when the tab image is not
     * downloaded or failed to load.
     */
    private RadioButton createStickerTabButton(BitmapDrawable drawable, int id) {
        RadioButton btn = new DrawableRadioButton(activity);
        btn.setLayoutParams(new RadioGroup.LayoutParams(buttonSize, buttonSize));
        btn.setButtonDrawable(drawable);
        btn.setBackgroundResource(R.drawable.selector_btn_emoji);
        btn.setId(id);
        return btn;
    }

    private void setupTabs() {
        tabGroup = tabIndicator.getmTabLayout();
        // Clears tabs left from any earlier setup so that the fixed tabs start at index 0.
        if (tabGroup.getChildCount() > 0) {
            tabGroup.removeAllViews();
        }

        if (recentFirst) { // 最近表情
            tabGroup.addView(createTabButton(R.drawable.selector_emoji_recent, 0));
            // 基本表情
            tabGroup.addView(createTabButton(R.drawable.selector_emoji_smile, 1));
            // 无自定义表情
            fixedTabCount = 2;
        } else {
            // 动画
            tabGroup.addView(createTabButton(R.drawable.selector_emoji_gif, 0));
            // 最近表情
            tabGroup.addView(createTabButton(R.drawable.selector_emoji_recent, 1));
            // 基本表情
            tabGroup.addView(createTabButton(R.drawable.selector_emoji_smile, 2));
            // 无自定义表情
            fixedTabCount = 3;
        }
        // Appends the sticker tabs after the fixed ones and loads customStickers for
        // setupFragments.
        reloadStickers();
    }

    private void setupFragments() {

        // Fragments are added in the same order as the tabs in setupTabs, so page indices line up
        // with tab ids.
        if (!recentFirst) {
            // 动画
            gifFragment = new GifEmojiFragment(this.emojiClickListener);
            gifFragment.attachActivity(activity);
            fragments.add(gifFragment);
        }

        // 最近表情
        recentFragment = RecentEmojiFragment.createDefault();
        recentFragment.setItemListener(this.emojiClickListener);
        fragments.add(recentFragment);

        // 基本表情
        fragments.add(EmojiGridFragment.newInstance(EmojiTotal.DATA, emojiSelectListener, this.emojiClickListener));

        // 自定义表情
        if (customStickers != null && !customStickers.isEmpty()) {
            for (CustomStickerModel model : customStickers) {
                // One page per remaining custom sticker set. reloadStickers has already dropped
                // the sets without a StickerModel.
                StickerGridPanel fragment = new StickerGridPanel(this.emojiClickListener, findSticker(model.getSid()));
                fragments.add(fragment);
            }
        }
    }

    /**
     * Rebuilds the sticker tabs and pages: the fixed pages are kept, new sticker pages are made
     * from the reloaded customStickers, and the adapter gets the new list.
     */
    public void refresh() {
        reloadStickers();

        List<BaseFragment3> fragments2 = new ArrayList<BaseFragment3>();
        for (BaseFragment3 fragment : fragments) {
            // Keeps the existing fixed fragment objects, which recentFragment and gifFragment
            // still point to.
            if (fragment instanceof GifEmojiFragment || fragment instanceof RecentEmojiFragment || fragment instanceof EmojiGridFragment) {
                fragments2.add(fragment);
            }
        }
        // 自定义表情
        if (customStickers != null && !customStickers.isEmpty()) {
            for (CustomStickerModel model : customStickers) {
                StickerGridPanel fragment = new StickerGridPanel(this.emojiClickListener, findSticker(model.getSid()));
                fragments2.add(fragment);
            }
        }
        fragments = fragments2;
        pageCount = fragments.size();

        pagerAdapter.setItems(fragments);
    }

    private StickerModel findSticker(long code) {
        return DaoManager.getInstance().getStickerCache().getStickerById(code);
    }

    /**
     * Removes every tab after the fixed ones, then adds one per custom sticker that still has a
     * StickerModel. Entries without one are deleted from storage and get no tab or page. The tab
     * id is fixedTabCount + i; with 2 fixed tabs, the third entry gets id 4.
     */
    public void reloadStickers() {
        // With 2 fixed tabs and 5 children, this removes 3 views starting at index 2.
        tabGroup.removeViews(fixedTabCount, tabGroup.getChildCount() - fixedTabCount);

        customStickers = StickerHelper.getCustomStickerModels();
        if (customStickers != null && !customStickers.isEmpty()) {
            for (int i = 0; i < customStickers.size(); i++) {
                // The sid, narrowed to int, selects the tab image url.
                int id = (int) customStickers.get(i).getSid();
                StickerModel stickerModel = findSticker(customStickers.get(i).getSid());
                if (stickerModel == null) {
                    StickerHelper.deleteCustomStickerModel(customStickers.get(i));
                    // Stepping i back keeps the loop on the element that slid into this slot.
                    // Example: removing index 1 of 4 makes the old index 2 the next one checked.
                    customStickers.remove(i--);
                    continue;
                }

                String absoluteUrl = StickerHelper.getTabUrl(id);
                BitmapDrawable drawable = null;
                // Only a tab image that has already been downloaded is decoded. Otherwise the tab
                // button has no image.
                if (DownloadManager2.findDownloaded(absoluteUrl) != null) {
                    try {
                        Bitmap oldBitmap = ImageUtil.decodeFile(FileCacheStore.getCacheFilePathByUrl(absoluteUrl));
                        // Scaled to a square with STICKER_PADDING_PX on each side.
                        Bitmap newBitmap = ImageUtil.createScaledBitmap(oldBitmap,
                                StickerHelper.STICKER_PADDING_PX, StickerHelper.STICKER_PADDING_PX, true);
                        drawable = new BitmapDrawable(tabGroup.getResources(), newBitmap);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                RadioButton btn = createStickerTabButton(drawable, fixedTabCount + i);
                tabGroup.addView(btn);
            }
        }
    }

    public boolean isPanelShowing() {
        return panelShowing;
    }

    public void toggle(EditText edt, int keyboardHeight) {
        if (panelShowing) {
            hidePanel();
        } else {
            // The panel only grows to match a taller keyboard. Example: if panelHeight is 320 px,
            // a 300 px keyboard leaves the height unchanged, while a 700 px keyboard sets it to
            // 700.
            if (keyboardHeight > panelHeight) {
                setPanelHeight(keyboardHeight);
            }
            show(edt);
        }
    }

    public void setPanelHeight(int height) {
        // Changes the layout params in place. The new height applies on the next layout pass, such
        // as when show makes the container visible.
        if (container != null)
            container.getLayoutParams().height = height;
    }

    public int getPanelHeight() {
        // Reports 0 while the panel is hidden or gone. While it is visible, it reports the height
        // measured in the last layout.
        if (container.getVisibility() == View.VISIBLE) {
            return container.getMeasuredHeight();
        } else {
            return 0;
        }
    }

    public static void insertEmoji(EditText edittext, Emojicon emojicon) {
        if (edittext == null || emojicon == null) {
            return;
        }

        int start = edittext.getSelectionStart();
        int end = edittext.getSelectionEnd();
        // A negative start means the field has no selection, so the emoji goes to the end.
        if (start < 0) {
            edittext.append(emojicon.getEmoji());
        } else {
            // min and max handle a selection made backwards. Example: start 5 and end 2 replace
            // characters 2 to 5 with the emoji.
            edittext.getText()
                    .replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
        }
    }

    public static void sendBackspace(EditText edittext) {
        // Dispatches only a key-down (action 0) delete event flagged as coming from the soft
        // keyboard, which the field treats as a backspace press.
        edittext.dispatchKeyEvent(new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    @Override
    public void addRecentEmoji(Context context, Emojicon emojiIcon) {
        // Picks from the basic grid arrive here through emojiSelectListener and go on to the
        // recents page, which stores them and refreshes its grid.
        recentFragment.addRecentEmoji(context, emojiIcon);
    }

    public void show(EditText editText) {
        // Does nothing while the panel is already shown, after destroy, or without a field to take
        // focus from.
        if (panelShowing || container == null || editText == null) {
            return;
        }
        panelShowing = true;
        if (callback != null) {
            callback.onVisibilityChanged(true);
        }

        // The keyboard is hidden and the window switched to ADJUST_PAN before the panel appears,
        // so the panel takes the keyboard's place instead of the layout being resized.
        CocoBaseActivity.hideIMEAndMaybeClearFocus(editText, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        container.setVisibility(View.VISIBLE);

        stopGifPlayback();

    }

    public void hidePanel() {
        if (panelShowing && container != null) {
            // Hiding waits 150 ms. panelShowing stays true until the task runs, so a show call
            // during that wait returns early.
            activity.postDelayedSafely(hidePanelTask, 150);
        }
    }

    /**
     * Download events stop first. Then each page gets onDestroy, the views and activity are
     * released, and a pending hide is cancelled.
     */
    public void destroy() {
        // un-register download event
        DownloadManager2.getInstance().unregister(this);

        if (fragments != null) {
            for (BaseFragment3 fragment : fragments) {
                fragment.onDestroy();
            }
        }

        fragments = null;

        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        pagerAdapter = null;

        panelShowing = false;

        if (activity != null) {
            activity.removeCallbacksSafely(hidePanelTask);
            activity = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Ignores a repeat of the current page and any negative position. Since currentPage starts
        // at 0, selecting page 0 first does nothing here.
        if (currentPage == position || position > pageCount || position < 0) {
            return;
        }

        currentPage = position;
        recentStore.setRecentPage(position);
        // Checks the tab whose id equals the page, which also fires tabCheckListener for that same
        // page.
        RadioButton tab = (RadioButton) tabGroup.findViewById(currentPage);
        if (tab != null) {
            tab.setChecked(true);
        }

        if (callback != null) {
            callback.onPageSelected(position);
        }

        stopGifPlayback();
        notifyGifTabState();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only acts when page 0 is showing and the gif page exists. It then calls loadGifs(false) on
     * the gif page and logs a gif tab view.
     */
    public void stopGifPlayback() {
        if (viewPager != null && viewPager.getCurrentItem() == 0 && gifFragment != null) {
            gifFragment.loadGifs(false);
            AnalyticsTracker.logGifTabShow();
        }
    }

    public void notifyGifTabState() {
        if (viewPager == null || callback == null) {
            return;
        }
        // Reports true only for page 0 in the layout that has a gif page. In the recentFirst
        // layout page 0 is recents, so it reports false.
        if (viewPager.getCurrentItem() == 0 && gifFragment != null) {
            callback.onGifTabChanged(true);
        } else {
            callback.onGifTabChanged(false);
        }
    }

    public void setCallback(EmojiPanelCallback callback) {
        this.callback = callback;
    }

    /**
     * Turns one press into repeated clicks: one click on down, the next after initialDelay, then
     * one every repeatInterval until up, cancel or outside. Example with 1000 and 50: holding for
     * 1.2 s gives clicks at 0, 1000, 1050, 1100, 1150 and 1200 ms.
     */
    public static class RepeatTouchListener implements View.OnTouchListener {
        private Handler handler = new Handler();

        private View touchedView;

        private final View.OnClickListener clickListener;

        private final int repeatInterval;

        private int initialDelay;

        /**
         * Scheduled with touchedView as its token, so removeCallbacksAndMessages(touchedView)
         * cancels it. Each run reschedules itself before it clicks.
         */
        private Runnable repeatTask = new Runnable() {
            @Override
            public void run() {
                if (touchedView == null) {
                    return;
                }

                // Clears any other pending run for this view so that only one repeat chain is
                // active.
                handler.removeCallbacksAndMessages(touchedView);
                handler.postAtTime(this, touchedView, SystemClock.uptimeMillis() + repeatInterval);
                clickListener.onClick(touchedView);
            }
        };

        public RepeatTouchListener(int initialDelay, int repeatInterval,
                                   View.OnClickListener clickListener) {
            // Construction fails on a missing listener or on a negative delay or interval.
            if (clickListener == null)
                throw new IllegalArgumentException("null runnable");
            if (initialDelay < 0 || repeatInterval < 0)
                throw new IllegalArgumentException("negative interval");

            this.initialDelay = initialDelay;
            this.repeatInterval = repeatInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = view;
                // Cancels a chain left over from an earlier press before starting a new one.
                handler.removeCallbacks(repeatTask);
                handler.postAtTime(repeatTask, touchedView,
                        SystemClock.uptimeMillis() + initialDelay);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Releasing stops the chain. The null touchedView also makes any run that slips
                // through return early.
                handler.removeCallbacksAndMessages(touchedView);
                touchedView = null;
                return true;
            }
            // Other actions, such as moves, are left unconsumed.
            return false;
        }
    }

    @Override
    public void onDownloadStart(DownloadTask task) {

    }

    /**
     * A sticker archive or tab image rebuilds the tabs and sticker pages; a gif or cover image
     * refreshes the chat.
     */
    @Override
    public void onDownloadSuccess(DownloadTask task) {
        if (StickerHelper.isZipUrl(task.url)
                || StickerHelper.isTabUrl(task.url)) {
            refresh();
        } else if (StickerHelper.isGifUrl(task.url)
                || StickerHelper.isCoverUrl(task.url)) {
            ChatBroadcast.broadcastRefresh();
        }
    }

    @Override
    public void onDownloadFailed(DownloadTask task, AsyncHttpRequestBase.EFailType failType,
                                 int httpCode, String errorMessage) {

    }

    @Override
    public void onDownloadCancel(DownloadTask task) {

    }

}

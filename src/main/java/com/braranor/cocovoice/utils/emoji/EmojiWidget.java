/*
 * Builds and drives the emoji panel: a view pager of pages (an optional GIF/sticker page, recents,
 * then five emoji categories) with matching tabs, an underline indicator and a repeating backspace
 * key. Either constructor finds the container and decides whether the sticker page appears, then
 * calls initPages, which calls initTabs first because that is where the pager is found. Emoji and
 * backspace actions go to an OnEmojiOrBackClickListener; the EditText constructor supplies one
 * that types into or deletes from that field. showEmoji and hideEmoji switch the panel and the
 * window's soft-input mode. Page changes update tab selection, store the page with the recents
 * manager and notify the EmojiChangeListener.
 */
package com.braranor.cocovoice.utils.emoji;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaBaseFragment;
import com.braranor.cocovoice.activity.flurry.FlurryUtil;
import com.braranor.cocovoice.activity.tab.AlphaPageTransformer;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.uiwidget.CustomViewPager;
import com.braranor.cocovoice.uiwidget.viewpagerindicator.UnderlinePageIndicatorForCoco;
import com.braranor.cocovoice.utils.HelperFunc;
import com.rockerhieu.emojicon.EmojiconRecents;
import com.rockerhieu.emojicon.EmojiconRecentsManager;
import com.rockerhieu.emojicon.emoji.Bell;
import com.rockerhieu.emojicon.emoji.Car;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.Flower;
import com.rockerhieu.emojicon.emoji.Smile;
import com.rockerhieu.emojicon.emoji.Symbols;

import java.util.ArrayList;
import java.util.List;

public class EmojiWidget implements ViewPager.OnPageChangeListener, EmojiconRecents {
    private CustomViewPager viewPager;
    private CocoBaseActivity activity;
    private int pageCount;
    /**
     * Starts at 0; page indices and tabViews indices match one to one.
     */
    private int currentPage;
    /**
     * Set by showEmoji and cleared only when hideEmoji's delayed task runs, so it stays true
     * during that delay.
     */
    private boolean emojiMode = false;
    private EmojiPagersAdapter pagerAdapter;
    private EmojiChangeListener changeListener;
    private EmojiconRecentsManager recentsManager;
    private EmojiconRecentsGridFragment recentsFragment;
    private EmojiGifFragment gifFragment;
    private LinearLayout container;
    private View[] tabViews;
    /**
     * When true there is no GIF page, so every emoji page sits one index lower than when the
     * sticker page is shown.
     */
    private boolean stickerHidden = true;
    private List<SomaBaseFragment> fragments = new ArrayList<>();
    /**
     * The emoji grids report picks back through this widget's addRecentEmoji, which forwards them
     * to the recents page.
     */
    private EmojiconRecents recentsCallback = this;
    private OnEmojiOrBackClickListener clickListener;
    /**
     * Minimum panel height: toggle applies a requested height only when it exceeds this.
     */
    public static final int PLUS_MIN_HEIGHT = HelperFunc.scale(213);

    /**
     * Changes the container's layout params in place; it does nothing when no container was found
     * or after reset.
     */
    public void updateHeight(int height) {
        if (container != null) {
            container.getLayoutParams().height = height;
        }
    }

    /**
     * The container is looked up in contentView when one is given, otherwise in the activity. The
     * sticker page is forced hidden when the config reports no GIF support, whatever hideSticker
     * says.
     */
    public EmojiWidget(CocoBaseActivity activity, View contentView, OnEmojiOrBackClickListener clickListener, boolean hideSticker) {
        this.activity = activity;
        stickerHidden = hideSticker;
        if (!SomaConfigMgr.getInstance().supportGif()) {
            stickerHidden = true;
        }
        if (contentView != null) {
            container = (LinearLayout) contentView.findViewById(R.id.emoji_container);
        } else {
            container = (LinearLayout) this.activity.findViewById(R.id.emoji_container);
        }
        this.clickListener = clickListener;
        initPages();
    }

    public EmojiWidget(CocoBaseActivity activity, final EditText et, boolean hideSticker) {
        this.activity = activity;
        stickerHidden = hideSticker;
        if (!SomaConfigMgr.getInstance().supportGif()) {
            stickerHidden = true;
        }
        container = (LinearLayout) this.activity.findViewById(R.id.emoji_container);

        // Emoji picks and backspace go straight to the given field; GIF and sticker events are
        // ignored by this listener.
        clickListener = new OnEmojiOrBackClickListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                input(et, emojicon);
            }

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                backspace(et);
            }

            @Override
            public void onGifClicked(GifModel gifModel) {

            }

            @Override
            public void onGifClickDelete(GifModel gifModel) {

            }

            @Override
            public void onStickerClicked(long setId, long stickerId) {

            }
        };
        initPages();
    }

    private void initPages() {
        initTabs();
        recentsFragment = EmojiconRecentsGridFragment.newInstance();
        recentsFragment.setmOnEmojiOrBackClickListener(clickListener);
        // When shown, the GIF page is added first and so becomes page 0, which the GIF checks
        // further down depend on.
        if (!stickerHidden) {
            gifFragment = new EmojiGifFragment(clickListener);
            fragments.add(gifFragment);
        }
        fragments.add(recentsFragment);
        fragments.add(EmojiconGridFragment.newInstance(Smile.DATA, recentsCallback, clickListener));
        fragments.add(EmojiconGridFragment.newInstance(Flower.DATA, recentsCallback, clickListener));
        fragments.add(EmojiconGridFragment.newInstance(Bell.DATA, recentsCallback, clickListener));
        fragments.add(EmojiconGridFragment.newInstance(Car.DATA, recentsCallback, clickListener));
        fragments.add(EmojiconGridFragment.newInstance(Symbols.DATA, recentsCallback, clickListener));
        pageCount = fragments.size();
        pagerAdapter = new EmojiPagersAdapter(fragments);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new AlphaPageTransformer());
        UnderlinePageIndicatorForCoco indicator = (UnderlinePageIndicatorForCoco) container.
                findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);
        indicator.setColors(activity.getResources().getColor(R.color.color_009bdf),
                activity.getResources().getColor(R.color.color_009bdf));
        // Page-change callbacks reach this widget through the indicator, which drives
        // onPageSelected.
        indicator.setOnPageChangeListener(this);

        recentsManager = EmojiconRecentsManager.getInstance(container.getContext());
        int initPage;
        if (recentsManager.getRecentPage() == 0 && recentsManager.size() == 0) {
        }
        // Opens on the Smile category, which is index 1 without the GIF page or 2 with it.
        if (stickerHidden) {
            initPage = 1; // show the first emoji page instead of recent
        } else {
            initPage = 2;
        }
        if (initPage == 0) {
            onPageSelected(initPage); // currentPage is 0, not trigger
        } else {
            // Jumping without animation still fires onPageSelected through the indicator, which
            // marks the starting tab selected.
            viewPager.setCurrentItem(initPage, false);
        }
    }

    /**
     * Returns 0 while the panel is hidden.
     */
    public int getMeasuredHeightForMention() {
        if (container.getVisibility() == View.VISIBLE) {
            return container.getMeasuredHeight();
        } else {
            return 0;
        }
    }

    /**
     * Null input is ignored. With no selection (start below 0) the emoji is appended. Otherwise
     * the selected range is replaced, using min and max so a reversed selection works: selection 5
     * to 2 replaces characters 2 to 5, and a plain cursor (start equals end) simply inserts.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end),
                    Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    public static void backspace(EditText editText) {
        // Sends a single key-down for the delete key to the field, so the field's own key handling
        // performs the deletion.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
        editText.dispatchKeyEvent(event);
    }

    private void initTabs() {
        // The pager is found here, so initTabs must run before initPages uses viewPager.
        viewPager = (CustomViewPager) container.findViewById(R.id.main_tab_content);
        viewPager.setDisAllowSuperInterceptTouchEvent(true);
        // The tab array follows page order, so its length equals the number of pages; the GIF tab
        // is hidden when the sticker page is left out.
        if (stickerHidden) {
            tabViews = new View[6];
            container.findViewById(R.id.emojis_tab_gif).setVisibility(View.GONE);
            tabViews[0] = container.findViewById(R.id.emojis_tab_0_recents);
            tabViews[1] = container.findViewById(R.id.emojis_tab_1_smile);
            tabViews[2] = container.findViewById(R.id.emojis_tab_2_flower);
            tabViews[3] = container.findViewById(R.id.emojis_tab_3_bell);
            tabViews[4] = container.findViewById(R.id.emojis_tab_4_car);
            tabViews[5] = container.findViewById(R.id.emojis_tab_5_symbols);
        } else {
            tabViews = new View[7];
            tabViews[0] = container.findViewById(R.id.emojis_tab_gif);
            tabViews[1] = container.findViewById(R.id.emojis_tab_0_recents);
            tabViews[2] = container.findViewById(R.id.emojis_tab_1_smile);
            tabViews[3] = container.findViewById(R.id.emojis_tab_2_flower);
            tabViews[4] = container.findViewById(R.id.emojis_tab_3_bell);
            tabViews[5] = container.findViewById(R.id.emojis_tab_4_car);
            tabViews[6] = container.findViewById(R.id.emojis_tab_5_symbols);
        }

        // Clicking tab i selects page i; the final copy lets each listener capture its own index.
        for (int i = 0; i < tabViews.length; i++) {
            final int tab = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(tab);
                }
            });
        }
        // Backspace deletes once on press, again after 1000ms, then every 50ms while held.
        container.findViewById(R.id.emojis_backspace).setOnTouchListener(
                new RepeatListener(1000, 50, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onEmojiconBackspaceClicked(v);
                        }
                    }
                }));
    }

    public boolean inEmojiMode() {
        return emojiMode;
    }

    /**
     * Hides the panel if shown. Otherwise it grows the panel to curHeight when that exceeds the
     * minimum, then shows it.
     */
    public void toggle(EditText et, int curHeight) {
        if (emojiMode) {
            hideEmoji();
        } else {
            if (curHeight > PLUS_MIN_HEIGHT) {
                updateHeight(curHeight);
            }
            showEmoji(et);
        }
    }

    @Override
    public void addRecentEmoji(Context ctx, Emojicon emojicon) {

        recentsFragment.addRecentEmoji(ctx, emojicon);
    }

    /**
     * Works only from the hidden state with a container and a field. It hides the keyboard first
     * and switches the window to pan mode before making the panel visible, then refreshes the GIF
     * page if it is current.
     */
    public void showEmoji(EditText editText) {
        if (!emojiMode && container != null && editText != null) {
            emojiMode = true;

            if (changeListener != null) {
                changeListener.onEmojiModeChange(emojiMode);
            }
            CocoBaseActivity.hideIMEAndMaybeClearFocus(editText, false);
            activity.getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            container.setVisibility(View.VISIBLE);
            checkCurrentPosAndUpdateGifTab();
        }
    }

    /**
     * Hiding happens after 150ms. Until then emojiMode is still true, so a showEmoji call in that
     * gap does nothing. The task re-checks container and activity because reset may have cleared
     * them.
     */
    public void hideEmoji() {
        if (emojiMode && container != null) {
            activity.postDelayedSafely(new Runnable() {
                @Override
                public void run() {
                    if (container == null || activity == null) {
                        return;
                    }
                    container.setVisibility(View.GONE);
                    activity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    emojiMode = false;
                    if (changeListener != null) {
                        changeListener.onEmojiModeChange(emojiMode);
                    }
                }
            }, 150);
        }
    }

    /**
     * Destroys every page fragment, empties and drops the container, detaches the pager adapter
     * and clears the activity. Afterwards showEmoji, hideEmoji and updateHeight do nothing because
     * the container is null.
     */
    public void reset() {
        if (fragments != null) {
            for (SomaBaseFragment f : fragments) {
                f.onDestroy();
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
        emojiMode = false;
        activity = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs only when the page really changes and the index is not negative.
        if (currentPage != position && position <= pageCount && position >= 0) {
            // Deselects the previous tab before selecting the new one, so only one tab shows as
            // selected.
            if (currentPage >= 0 && currentPage < tabViews.length) {
                tabViews[currentPage].setSelected(false);
            }
            tabViews[position].setSelected(true);
            currentPage = position;
            // Stores the page index with the recents manager.
            recentsManager.setRecentPage(position);
            if (changeListener != null) {
                changeListener.onPageChange(position);
            }

            checkCurrentPosAndUpdateGifTab();
            checkAndNotifyGifTabClicked();
        }
    }

    /**
     * Page 0 is the GIF page only when gifFragment exists. In that case the page is refreshed and
     * a GIF-tab event is logged.
     */
    public void checkCurrentPosAndUpdateGifTab() {
        if (viewPager != null && viewPager.getCurrentItem() == 0 && gifFragment != null) {
            gifFragment.updateEmojiGif(false);
            FlurryUtil.logGifEmojiClick();
        }
    }

    /**
     * Reports true only while the GIF page is current and false for every other page; nothing is
     * sent without a pager or listener.
     */
    public void checkAndNotifyGifTabClicked() {
        if (viewPager != null && changeListener != null) {
            if (viewPager.getCurrentItem() == 0 && gifFragment != null) {
                changeListener.onGifTabSelected(true);
            } else {
                changeListener.onGifTabSelected(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public static interface EmojiChangeListener {
        public void onPageChange(int position);

        public void onEmojiModeChange(boolean isEmojiMode);

        public void onGifTabSelected(boolean selected);
    }

    public void setOnPageChangeListener(EmojiChangeListener listener) {
        changeListener = listener;
    }


    /**
     * Fires the click once on press, again after initialInterval, then every normalInterval until
     * the finger lifts, the touch is cancelled or it moves outside.
     */
    public static class RepeatListener implements View.OnTouchListener {

        private Handler handler = new Handler();

        private int initialInterval;
        private final int normalInterval;
        private final View.OnClickListener clickListener;
        private View touchedView;

        /**
         * The touched view is used as the message token. Clearing that token's callbacks before
         * reposting keeps at most one repeat pending, and the next run is scheduled before the
         * click fires.
         */
        private Runnable repeatRunnable = new Runnable() {
            public void run() {
                if (touchedView != null) {
                    handler.removeCallbacksAndMessages(touchedView);
                    handler.postAtTime(this, touchedView, SystemClock.uptimeMillis() + normalInterval);
                    clickListener.onClick(touchedView);
                }
            }
        };

        public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
            if (clickListener == null)
                throw new IllegalArgumentException("null runnable");
            // Null listeners and negative intervals are rejected at construction.
            if (initialInterval < 0 || normalInterval < 0)
                throw new IllegalArgumentException("negative interval");

            this.initialInterval = initialInterval;
            this.normalInterval = normalInterval;
            this.clickListener = clickListener;
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchedView = view;
                    // Cancels any repeat left from an earlier press, then schedules the first
                    // repeat tagged with the view so release can remove it by that token.
                    handler.removeCallbacks(repeatRunnable);
                    handler.postAtTime(repeatRunnable, touchedView, SystemClock.uptimeMillis() + initialInterval);
                    clickListener.onClick(view);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Removing by token cancels the pending repeat. Clearing touchedView makes any
                    // run that still executes do nothing.
                    handler.removeCallbacksAndMessages(touchedView);
                    touchedView = null;
                    return true;
            }
            // Other actions, such as moves, are not consumed.
            return false;
        }
    }
}

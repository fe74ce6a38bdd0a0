/*
 * Builds and drives an emoji keyboard that takes the soft keyboard's place under an EditText: a
 * ViewPager of pages, a matching row of tab views, a page indicator and a repeating backspace key.
 * The constructor finds the container, then init fills the page list, adapter, indicator and
 * starting page. Tab index i selects pager page i, and onPageSelected keeps the tab highlight, the
 * stored recent page and the gif-page callbacks in step. show and hide swap the panel with the IME
 * and switch the window between pan and resize modes. release destroys the pages and drops the
 * views.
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

import com.rockerhieu.emojicon.EmojiconRecents;
import com.rockerhieu.emojicon.EmojiconRecentsManager;
import com.rockerhieu.emojicon.emoji.Bell;
import com.rockerhieu.emojicon.emoji.Car;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.emoji.Flower;
import com.rockerhieu.emojicon.emoji.Smile;
import com.rockerhieu.emojicon.emoji.Symbols;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.tab.AlphaPageTransformer;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.uiwidget.CustomViewPager;
import com.braranor.cocovoice.uiwidget.viewpagerindicator.UnderlinePageIndicatorForCoco;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EmojiPanel implements ViewPager.OnPageChangeListener, EmojiconRecents {

    /**
     * Computed once when the class loads; toggle only grows the panel when the keyboard height it
     * gets is larger than this.
     */
    public static final int DEFAULT_HEIGHT = AppUtils.dpToPx(213);

    private CustomViewPager viewPager;
    private EmojiPagerAdapter pagerAdapter;
    private int pageCount;

    private EmojiPanelListener emojiListener;
    private Listener listener;

    private boolean visible = false;

    /**
     * Grid pages report picks here, and addRecentEmoji adds them to the recents page.
     */
    private EmojiconRecents selectionListener = this;
    private LinearLayout container;

    /**
     * Page order sets tab order: the GifEmojiFragment (only when gifEnabled is false), then the
     * RecentEmojiFragment, then the five category grids.
     */
    private List<BaseFragment3> pages = new ArrayList<>();

    private EmojiconRecentsManager recentStore;
    private View[] tabViews;
    private int selectedTab;

    private CocoBaseActivity activity;

    /**
     * emojiPage holds the RecentEmojiFragment that addRecentEmoji feeds; recentsPage holds the
     * GifEmojiFragment and stays null when gifEnabled is true.
     */
    private RecentEmojiFragment emojiPage;
    private GifEmojiFragment recentsPage;
    private boolean gifEnabled = true;

    public EmojiPanel(CocoBaseActivity activity, View rootView, EmojiPanelListener listener, boolean gifEnabled) {
        this.activity = activity;
        this.gifEnabled = gifEnabled;
        // When SomaConfigManager turns gifs off, the flag is forced true, which in this class is
        // the setting that leaves the gif page and tab out.
        if (!SomaConfigManager.getInstance().isGifVisible()) {
            this.gifEnabled = true;
        }
        // When rootView is null the container is looked up on the activity instead.
        if (rootView != null) {
            container = (LinearLayout)rootView.findViewById(R.id.emoji_container);
        } else {
            container = (LinearLayout)this.activity.findViewById(R.id.emoji_container);
        }
        emojiListener = listener;

        init();
    }

    public EmojiPanel(final CocoBaseActivity activity, final EditText editText, boolean gifEnabled) {
        this.activity = activity;
        this.gifEnabled = gifEnabled;
        if (!SomaConfigManager.getInstance().isGifVisible()) {
            this.gifEnabled = true;
        }
        container = (LinearLayout) this.activity.findViewById(R.id.emoji_container);
        // The default listener wires emoji taps and backspace straight to editText; sticker and
        // gif callbacks are ignored in this mode.
        emojiListener = new EmojiPanelListener() {
            @Override
            public void onEmojiClicked(Emojicon emojicon) {
                insertEmoji(editText, emojicon);
            }
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                deleteCharacter(editText);
            }
            @Override
            public void onStickerSelected(long stickerId, long page) {

            }

            @Override
            public void onGifClicked(GifModel gif) {

            }

            @Override
            public void onGifLongClicked(GifModel gif) {

            }
        };

        init();
    }

    public void setHeight(int height) {
        if (container != null) {
            // Edits the existing LayoutParams in place, and does nothing when the container view
            // was not found.
            container.getLayoutParams().height = height;
        }
    }

    private void init() {

        bindViews();

        emojiPage = RecentEmojiFragment.createDefault();
        emojiPage.setItemListener(emojiListener);
        // Adding the gif page first shifts every later page, and its tab, up by one index.
        if(!gifEnabled){
            recentsPage = new GifEmojiFragment(emojiListener);
            pages.add(recentsPage);
        }
        pages.add(emojiPage);
        pages.add(EmojiGridFragment.newInstance(Smile.DATA, selectionListener, emojiListener));
        pages.add(EmojiGridFragment.newInstance(Flower.DATA, selectionListener, emojiListener));
        pages.add(EmojiGridFragment.newInstance(Bell.DATA, selectionListener, emojiListener));
        pages.add(EmojiGridFragment.newInstance(Car.DATA, selectionListener, emojiListener));
        pages.add(EmojiGridFragment.newInstance(Symbols.DATA, selectionListener, emojiListener));
        // pageCount is 6 without the gif page and 7 with it, which matches the tabViews length
        // chosen in bindViews.
        pageCount = pages.size();

        pagerAdapter = new EmojiPagerAdapter(pages);

        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new AlphaPageTransformer());

        UnderlinePageIndicatorForCoco indicator = (UnderlinePageIndicatorForCoco)container.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);
        indicator.setColors(activity.getResources().getColor(R.color.color_009bdf), activity.getResources().getColor(R.color.color_009bdf));
        indicator.setOnPageChangeListener(this);

        recentStore = EmojiconRecentsManager.getInstance(container.getContext());
        if (recentStore.getRecentPage() == 0) {
            recentStore.size();
        }

        // start on the first emoji page after recents (and the gif page, when shown)
        int position = gifEnabled ? 1 : 2;
        if (position == 0) {
            onPageSelected(position);
        } else {
            // With the gif page, index 2 is the Smile grid; without it, index 1 is.
            viewPager.setCurrentItem(position, false);
        }
    }

    public static void insertEmoji(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative start means the field has no selection, so the emoji goes at the end.
        // Otherwise min and max also handle a backward selection: start 5 and end 2 replaces
        // characters 2 to 5, and a bare cursor (start equal to end) just inserts.
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start,
                    end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    public static void deleteCharacter(EditText editText) {
        // Sends one ACTION_DOWN delete key event, so the deletion goes through the EditText's
        // normal key handling rather than editing the text here.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    private void bindViews() {
        viewPager = (CustomViewPager)container.findViewById(R.id.main_tab_content);
        viewPager.setDisAllowSuperInterceptTouchEvent(true);
        //emoji tab highlight
        if (gifEnabled) {
            // Six tabs with the gif tab hidden; the else branch puts the gif tab first, mirroring
            // the page order built in init.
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

        for (int i=0;i<tabViews.length;i++) {
            final int tab = i;
            tabViews[tab].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tab i shows pager page i, which relies on tabViews and pages having the same
                    // order.
                    viewPager.setCurrentItem(tab);
                }
            });
        }

        // Backspace fires once on press, then after 1000 ms every 50 ms while held; holding it for
        // 2 s gives the first delete plus about 21 repeats.
        container.findViewById(R.id.emojis_backspace).setOnTouchListener(new RepeatTouchListener(1000, 50, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emojiListener != null) {
                    emojiListener.onEmojiconBackspaceClicked(v);
                }
            }
        }));
    }

    public boolean isVisible() {
        return visible;
    }

    public void toggle(EditText editText, int keyboardHeight) {
        if (visible) {
            hide();
        } else {
            // A keyboard height at or below the default leaves the panel at its current height.
            if (keyboardHeight > DEFAULT_HEIGHT) {
                setHeight(keyboardHeight);
            }
            show(editText);
        }
    }

    @Override
    public void addRecentEmoji(Context context, Emojicon emojicon) {
        // Grid pages reach this through selectionListener, and the pick is passed on to the
        // RecentEmojiFragment page.
        emojiPage.addRecentEmoji(context, emojicon);
    }

    public void show(EditText editText) {
        if (visible || container == null || editText == null) {
            return;
        }
        visible = true;
        if (listener != null) {
            listener.onVisibilityChanged(visible);
        }
        // The IME is hidden first, and the window is set to pan, so it is panned rather than
        // resized while the panel is shown.
        CocoBaseActivity.hideIMEAndMaybeClearFocus(editText, false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        container.setVisibility(View.VISIBLE);
        // Refreshes the gif page at once if it is the current page.
        updateRecents();
    }

    public void hide() {
        if (!visible || container == null) {
            return;
        }
        // Hiding is delayed 150 ms. visible stays true until the runnable runs, so a show call in
        // that gap returns early, and repeated hide calls each post their own runnable.
        activity.postDelayedSafely(new Runnable() {
            @Override
            public void run() {
                // release may run during the delay and null these fields.
                if (container == null || activity == null) {
                    return;
                }
                container.setVisibility(View.GONE);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                visible = false;
                if (listener != null) {
                    listener.onVisibilityChanged(visible);
                }
            }
        }, 150);

    }

    public void release() {
        if (pages != null) {
            for (BaseFragment3 fragment3 : pages) {
                // Each page fragment is destroyed; afterwards show and hide return early on the
                // null container.
                fragment3.destroyFragment();
            }
        }
        pages = null;
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        pagerAdapter = null;
        visible = false;
        activity = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Returns early for the index already selected and for indexes below 0 or above pageCount.
        if (this.selectedTab == position || position > pageCount || position < 0) {
            return;
        }
        if (selectedTab >= 0 && selectedTab < tabViews.length) {
            tabViews[selectedTab].setSelected(false);
        }
        tabViews[position].setSelected(true);
        selectedTab = position;
        recentStore.setRecentPage(position);
        if (listener != null) {
            listener.onTabSelected(selectedTab);
        }
        updateRecents();
        updateGifState();
    }

    public void updateRecents() {
        // Page 0 is the GifEmojiFragment only when recentsPage is non-null, so the gif list loads
        // and the analytics event fires only while that page is current.
        if (viewPager != null && viewPager.getCurrentItem() == 0 && recentsPage != null) {
            recentsPage.loadGifs(false);
            AnalyticsTracker.logGifTabShow();
        }
    }

    /**
     * Reports to the listener whether the gif page is the current page, and does nothing when
     * there is no listener.
     */
    public void updateGifState() {
        if (viewPager != null && listener != null) {
            if (viewPager.getCurrentItem() == 0 && recentsPage != null) {
                listener.onGifTabVisibilityChanged(true);
            } else {
                listener.onGifTabVisibilityChanged(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Callbacks for tab changes, panel visibility and whether the gif page is showing;
     * onTabSelected gets the tab index, which equals the pager index.
     */
    public interface Listener {

        void onTabSelected(int tab);

        void onVisibilityChanged(boolean visible);

        void onGifTabVisibilityChanged(boolean visible);
    }

    /**
     * The Handler binds to the Looper of the thread that builds this listener, so it must be
     * created on a thread that has one, such as the UI thread.
     */
    public static class RepeatTouchListener implements View.OnTouchListener {
        private Handler handler = new Handler();

        private int initialDelay;
        private final int repeatInterval;
        private View touchedView;
        private final View.OnClickListener clickListener;

        /**
         * Posts itself again before calling the click listener, tagged with the touched view as
         * token, so removeCallbacksAndMessages on that view cancels the whole chain.
         */
        private Runnable repeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (touchedView == null) return;
                handler.removeCallbacksAndMessages(touchedView);
                handler.postAtTime(this, touchedView, SystemClock.uptimeMillis() + repeatInterval);
                clickListener.onClick(touchedView);
            }
        };

        /**
         * @param initialDelay Initial delay to start repeat action in milliseconds
         * @param repeatInterval Delay to repeat action in milliseconds
         * @param clickListener View.OnClickListener to repeat
         */
        public RepeatTouchListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
            if (clickListener == null) throw new IllegalArgumentException("null runnable");
            // Zero delays are allowed; only a null listener and negative values are rejected.
            if (initialDelay < 0 || repeatInterval < 0) throw new IllegalArgumentException("negative interval");
            this.initialDelay = initialDelay;
            this.repeatInterval = repeatInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchedView = view;
                    // Removes every pending post of the runnable whatever its token, so a chain
                    // from an earlier view cannot keep running.
                    handler.removeCallbacks(repeatRunnable); // clear any previous pending repeat actions
                    handler.postAtTime(repeatRunnable, touchedView, SystemClock.uptimeMillis() + initialDelay);
                    clickListener.onClick(view); // single click right away
                    // Returning true claims the gesture, so the up or cancel event that stops the
                    // repeating reaches this listener.
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    handler.removeCallbacksAndMessages(touchedView); // remove callbacks
                    touchedView = null;
                    return true;
                default:
                    return false;
            }
        }
    }
}

package com.braranor.cocovoice.uiwidget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.braranor.cocovoice.uiwidget.PageIndicator;

/**
 * A scrolling row of tab buttons (a RadioGroup, filled by the caller) for a ViewPager. Each tab's
 * id is the index of its page: the tab of the current page is checked and scrolled into view.
 */
public class SomaEmojiTabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private final RadioGroup mTabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public SomaEmojiTabPageIndicator(Context context) {
        this(context, null);
    }

    public SomaEmojiTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new RadioGroup(context);
        mTabLayout.setOrientation(RadioGroup.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public RadioGroup getmTabLayout() {
        return mTabLayout;
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        selectTab(viewPager.getCurrentItem());
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        selectTab(item);
    }

    private void selectTab(int position) {
        final View tab = mTabLayout.findViewById(position);
        if (tab instanceof RadioButton) {
            ((RadioButton) tab).setChecked(true);
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        if (viewPager != null) {
            selectTab(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}

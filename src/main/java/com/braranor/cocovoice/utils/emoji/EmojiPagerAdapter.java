/*
 * Serves a ViewPager from a list of BaseFragment3 pages, and hands the pager each page's content
 * View as its key object. instantiateItem builds a page's view through createView, setContentView2
 * and onViewCreated the first time. Otherwise it moves the stored view out of its old parent.
 * destroyItem detaches the view and clears the stored one, so a page that leaves the pager's range
 * is rebuilt from its saved state when it returns.
 */
package com.braranor.cocovoice.utils.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.cocovoice.activity.base.BaseFragment3;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {
    private List<BaseFragment3> items = new ArrayList<>();

    public EmojiPagerAdapter(List<BaseFragment3> items) {
        // Keeps a reference to the caller's list rather than a copy.
        this.items = items;
    }

    public void setItems(List<BaseFragment3> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages. instantiateItem still indexes the list directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the View itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment3 fragment = items.get(position);
        View view = fragment.getContentView();
        if (view == null) {
            view = fragment.createView(null, null, fragment.getSavedState());
            fragment.setContentView2(view);
            fragment.onViewCreated(view, fragment.getSavedState());
        }else{
            // reuse the existing page view, detached from its old parent
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        container.addView(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
        // Guards against a list swapped in by setItems that no longer has this position.
        if (items != null && position < items.size()) {
            BaseFragment3 fragment = items.get(position);
            View view = fragment.getContentView();
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                fragment.setContentView2(null);
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone, so notifyDataSetChanged from setItems destroys and
        // re-instantiates all of them.
        return POSITION_NONE;
    }
}

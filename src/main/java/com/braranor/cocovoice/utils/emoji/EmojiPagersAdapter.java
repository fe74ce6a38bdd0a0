/*
 * Each page object is the fragment's view itself, which is why isViewFromObject compares by
 * identity. A fragment keeps its built view and hands it back when the pager asks for the page
 * again. destroyItem tears a view down only when it still belongs to the fragment at that
 * position. Because getItemPosition returns POSITION_NONE, setCustomData makes the pager rebuild
 * every page.
 */
package com.braranor.cocovoice.utils.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaBaseFragment;

import java.util.List;

/**
 * Pages of the EmojiWidget panels. Each page is the view of a SomaBaseFragment, built by this
 * adapter (onCreateView, onViewCreated) when the page is first shown and dropped when the pager lets
 * it go.
 */
public class EmojiPagersAdapter extends PagerAdapter {

    private List<SomaBaseFragment> fragments;

    public EmojiPagersAdapter(List<SomaBaseFragment> fragments) {
        this.fragments = fragments;
    }

    public void setCustomData(List<SomaBaseFragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SomaBaseFragment fragment = fragments.get(position);
        View view = fragment.getFragmentView();
        // Only the first time is a view built. The fragment gets the container's context only when
        // that context is a CocoBaseActivity. A cached view that is still attached elsewhere is
        // first removed from its old parent, because addView throws IllegalStateException for a
        // view that already has a parent.
        if (view == null) {
            Context context = container.getContext();
            if (context instanceof CocoBaseActivity) {
                fragment.setContext((CocoBaseActivity) context);
            }
            view = fragment.onCreateView(LayoutInflater.from(context), container, fragment.getBundleArgs());
            fragment.setFragmentView(view);
            fragment.onViewCreated(view, fragment.getBundleArgs());
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // After setCustomData the position may lie beyond the new list, or name a different
        // fragment. The size check and the identity test keep the wrong fragment's view from being
        // destroyed.
        if (fragments != null && position < fragments.size()) {
            SomaBaseFragment fragment = fragments.get(position);
            if (fragment.getFragmentView() == object) {
                fragment.onDestroyView();
                fragment.setFragmentView(null);
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-create every page after
        // notifyDataSetChanged, so the pages of a replaced list actually show.
        return POSITION_NONE;
    }
}

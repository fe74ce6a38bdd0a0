package com.braranor.cocovoice.adapter;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.cocovoice.activity.base.BaseFragment2;

import java.util.List;

/**
 * Implementation of {@link PagerAdapter} that keeps all fragments in memory,
 * representing each page as a {@link Fragment} taken from the fragments list.
 */
public class TabFragmentAdapter extends PagerAdapter {
    
    private final FragmentManager fragmentManager;
    /**
     * One transaction is shared by all calls until finishUpdate(container) finishes with it and sets it back
     * to null.
     */
    private FragmentTransaction transaction=null;
    
    private List<BaseFragment2> fragments;

    /**
     * Constructs a TabFragmentAdapter with the given fragment manager and an initial list of fragments.
     */
    public TabFragmentAdapter(FragmentManager fm, List<BaseFragment2> fragments) {
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    /**
     * Returns the fragment associated with a specified position.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }
    
    public long getItemId(int position) {
        return position;
    }

    private static String makeFragmentTag(int viewId, long id) {
        // Example: container id 5 and item id 2 give "android:switcher:5:2"; this tag is how an
        // existing fragment is found again.
        return "android:switcher:" + viewId + ":" + id;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	if (transaction == null) {
        transaction = fragmentManager.beginTransaction();
    	}
        // Item ids equal positions, so the tag for a given position is the same on every call.
        long itemId = getItemId(position);
        String tag = makeFragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        final Fragment item = getFragment(position);
        /* Container already contains a fragment with tag. */
        if (fragment != null) {
            /* The fragment under this tag is already the current item; reuse it. */
            if (fragment == item){
              transaction.attach(fragment);
              return fragment;
            }
            /* A different fragment holds the tag; take it out before adding the current item. */
            transaction.remove(fragment);
        }
        
        /* Add new fragment under the tag. */
        transaction.add(container.getId(), item, makeFragmentTag(container.getId(), itemId));
        
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // The fragment stays in the fragments list, so a later call for this position gets the
        // same instance back.
        transaction.detach((Fragment) object);
    }
    
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view only when that view is the fragment's own root view.
        return ((Fragment) object).getView() == view;
    }
}

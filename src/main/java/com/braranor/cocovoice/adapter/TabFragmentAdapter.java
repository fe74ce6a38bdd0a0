package com.braranor.cocovoice.adapter;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.view.p;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.cocovoice.activity.base.BaseFragment2;

import java.util.List;

/**
 * Implementation of {@link p} that keeps all fragments in memory,
 * representing each page as a {@link g} taken from the fragments list.
 */
public class TabFragmentAdapter extends p {
    
    private final l fragmentManager;
    /**
     * One transaction is shared by all calls until b(container) finishes with it and sets it back
     * to null.
     */
    private FragmentTransaction transaction=null;
    
    private List<BaseFragment2> fragments;

    /**
     * Constructs a TabFragmentAdapter with the given fragment manager and an initial list of fragments.
     */
    public TabFragmentAdapter(l fm, List<BaseFragment2> fragments) {
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    /**
     * Returns the fragment associated with a specified position.
     */
    public g getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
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
    public Object a(ViewGroup container, int arg1) {
    	if (transaction == null) {
        transaction = fragmentManager.a();
    	}
        // Item ids equal positions, so the tag for a given position is the same on every call.
        long itemId = getItemId(arg1);
        String tag = makeFragmentTag(container.getId(), itemId);
        g fragment = fragmentManager.a(tag);
        final g item = getFragment(arg1);
        /* Container already contains a fragment with tag. */
        if (fragment != null) {
            /* The fragment under this tag is already the current item; reuse it. */
            if (fragment == item){
              transaction.e(fragment);
              return fragment;
            }
            /* A different fragment holds the tag; take it out before adding the current item. */
            transaction.a(fragment);
        }
        
        /* Add new fragment under the tag. */
        transaction.a(container.getId(), item, makeFragmentTag(container.getId(), itemId));
        
        return item;
    }

    @Override
    public void a(ViewGroup container, int arg1, Object arg2) {
        if (transaction == null) {
            transaction = fragmentManager.a();
        }
        // The fragment stays in the fragments list, so a later call for this position gets the
        // same instance back.
        transaction.d((g) arg2);
    }
    
    @Override
    public void b(ViewGroup container) {
        if (transaction != null) {
            transaction.f();
            transaction = null;
        }
    }

    @Override
    public boolean a(View view, Object object) {
        // A page matches a view only when that view is the fragment's own root view.
        return ((g) object).getView() == view;
    }
}

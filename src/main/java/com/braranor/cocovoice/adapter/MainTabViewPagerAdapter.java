/*
 * Feeds a ViewPager with main-tab pages from a list of IphoneTitleFragment, held by reference.
 * Position n returns the n-th entry, and a null list gives zero pages.
 */
package com.braranor.cocovoice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.braranor.cocovoice.activity.base.IphoneTitleFragment;

import java.util.List;

public class MainTabViewPagerAdapter extends FragmentPagerAdapter {
    private List<IphoneTitleFragment> fragments;

    public MainTabViewPagerAdapter(FragmentManager fm, List<IphoneTitleFragment> fragmentList) {
        super(fm);
        fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager never calls getItem for it.
        return (fragments == null) ? 0 : fragments.size();
    }

}

/*
 * Supplies a ViewPager with the fragments of the given list, held by reference. A null list gives
 * zero pages, and getItem expects positions from 0 to count minus one.
 */
package com.braranor.cocovoice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentsPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentsPagerAdapter(FragmentManager fm,List<Fragment> data) {
        super(fm);
        fragments = data;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages.
        return (fragments == null) ? 0 : fragments.size();
    }
}

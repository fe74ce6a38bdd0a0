package com.braranor.cocovoice.adapter;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.o;

import java.util.List;

public class FragmentListAdapter extends o {
    
    private List<g> fragments;
    
    public FragmentListAdapter(l fm, List<g> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public g a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        // A null fragments list reports zero pages, so no position is ever requested from it.
        return fragments != null ? fragments.size() : 0;
    }

}

package com.zaldaria.crm.adapters;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments; a() returns the page at a position and b() the
 * page count.
 */
public class FragmentTabsAdapter extends android.support.v4.app.t {

    private ArrayList fragments;

    public FragmentTabsAdapter(android.support.v4.app.n fragmentManager, ArrayList fragments){
        super(fragmentManager);
        // The given list is kept, not copied, so later changes to it alter the pages.
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}

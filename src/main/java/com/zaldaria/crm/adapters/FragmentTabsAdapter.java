package com.zaldaria.crm.adapters;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of fragments; getItem(int) returns the page at a position and
 * getCount() the page count.
 */
public class FragmentTabsAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private ArrayList fragments;

    public FragmentTabsAdapter(android.support.v4.app.FragmentManager fragmentManager, ArrayList fragments){
        super(fragmentManager);
        // The given list is kept, not copied, so later changes to it alter the pages.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

/*
 * Load-more listener for OpportunityListFragment. When the list starts loading more, it calls
 * loadNextPage, which advances the page and requests it.
 */
package com.zaldaria.crm.fragments;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * 机会点加载更多监听
 *
 */

class OpportunityLoadMoreListener implements ListLoadListener {
    final OpportunityListFragment fragment;

    OpportunityLoadMoreListener(OpportunityListFragment fragment) {
        this.fragment = fragment;
    }



    @Override
    public void onStart() {
        fragment.loadNextPage();
    }
}

/*
 * Refresh listener for OpportunityListFragment. When a refresh starts, it calls refreshData, which
 * resets to page 1 and requests again.
 */
package com.zaldaria.crm.fragments;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * 机会点刷新监听
 *
 */

class OpportunityRefreshListener implements ListLoadListener {
    final OpportunityListFragment fragment;

    OpportunityRefreshListener(OpportunityListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onStart() {
        fragment.refreshData();
    }
}

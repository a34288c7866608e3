/*
 * Load-more listener that the after-service list installs; each onStart calls the fragment's
 * loadMore(), which raises the page and requests it.
 */
package com.zaldaria.crm.fragments;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class AfterServiceLoadMoreListener implements ListLoadListener {

    final AfterServiceListFragment fragment;

    AfterServiceLoadMoreListener(AfterServiceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.loadMore();
    }
}

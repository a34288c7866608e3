/*
 * Load-more listener that the follow-up list installs; each onStart calls the fragment's
 * loadMore(), which raises the page and requests it.
 */
package com.zaldaria.crm.fragments;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class FollowLoadMoreListener implements ListLoadListener {

    final ClientFollowListFragment fragment;

    FollowLoadMoreListener(ClientFollowListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        this.fragment.loadMore();
    }
}

/*
 * Refresh listener that the follow-up list installs; each onStart calls the fragment's refresh(),
 * which goes back to page 1 and reloads.
 */
package com.zaldaria.crm.fragments;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class FollowRefreshListener implements ListLoadListener {

    final ClientFollowListFragment fragment;

    FollowRefreshListener(ClientFollowListFragment fragment) {
       this.fragment = fragment;
    }

    @Override
    public void onStart() {
        this.fragment.refresh();
    }
}

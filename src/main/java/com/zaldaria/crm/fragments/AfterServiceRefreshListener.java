/*
 * Refresh listener that the after-service list installs; each onStart calls the fragment's
 * refresh(), which goes back to page 1 and reloads.
 */
package com.zaldaria.crm.fragments;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class AfterServiceRefreshListener implements ListLoadListener {

    final AfterServiceListFragment fragment;

    AfterServiceRefreshListener(AfterServiceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        fragment.refresh();
    }
}

package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class FindClientRefreshListener implements ListLoadListener {
    final FindClientActivity activity;

    FindClientRefreshListener(FindClientActivity findclientactivity) {
        activity = findclientactivity;
    }

    /**
     * Fired by the result list; fetches the next page of matches.
     */
    @Override
    public void onStart() {
        activity.loadNextPage();
    }
}

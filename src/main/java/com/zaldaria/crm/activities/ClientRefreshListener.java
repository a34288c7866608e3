package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class ClientRefreshListener implements ListLoadListener {
    final ClientActivity activity;

    ClientRefreshListener(ClientActivity activity) {
        this.activity = activity;
    }

    /**
     * Wired as the refresh listener, but it loads the next page of clients instead of reloading.
     */
    @Override
    public void onLoad() {
        activity.loadMoreClients();
    }
}

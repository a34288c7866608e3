package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

/**
 * Passes the client list's load-more event to ClientActivity and keeps no paging state itself.
 */
class ClientLoadMoreListener implements ListLoadListener {
    final ClientActivity activity;

    ClientLoadMoreListener(ClientActivity activity) {
        this.activity = activity;
    }

    /**
     * Load-more hook of the client list; loads the next page of clients.
     */
    @Override
    public void onStart() {
        activity.loadMoreClients();
    }
}

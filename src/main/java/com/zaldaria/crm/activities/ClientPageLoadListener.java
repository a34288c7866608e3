package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class ClientPageLoadListener implements ListLoadListener {
    final ClientActivity activity;

    ClientPageLoadListener(ClientActivity activity) {
        this.activity = activity;
    }

    /**
     * Fired by the list's page-load hook, yet it asks the activity for a full client refresh
     * rather than the next page.
     */
    @Override
    public void onLoad() {
        activity.refreshClients();
    }
}

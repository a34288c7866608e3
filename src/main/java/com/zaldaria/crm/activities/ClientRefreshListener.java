package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class ClientRefreshListener implements ListLoadListener {
    final ClientActivity activity;

    ClientRefreshListener(ClientActivity activity) {
        this.activity = activity;
    }

    /**
     * Refresh hook of the client list (its pull-down and refresh()); asks the activity for a full
     * client refresh.
     */
    @Override
    public void onStart() {
        activity.refreshClients();
    }
}

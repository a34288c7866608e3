package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class ContactsRefreshListener implements ListLoadListener {
    final ContactsActivity activity;

    ContactsRefreshListener(ContactsActivity activity) {
        this.activity = activity;
    }

    /**
     * Refresh hook of the contacts list, routed to the activity's full refresh.
     */
    @Override
    public void onStart() {
        activity.onRefresh();
    }
}

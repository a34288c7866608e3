package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class ContactsPageLoadListener implements ListLoadListener {
    final ContactsActivity activity;

    ContactsPageLoadListener(ContactsActivity activity) {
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

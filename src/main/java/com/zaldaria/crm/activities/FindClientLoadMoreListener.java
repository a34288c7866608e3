/*
 * Load-more hook of the search results list; each trigger asks the activity to fetch the next
 * page.
 */
package com.zaldaria.crm.activities;

import com.zaldaria.crm.widgets.zrclist.ListLoadListener;

class FindClientLoadMoreListener implements ListLoadListener {
    final FindClientActivity activity;

    FindClientLoadMoreListener(FindClientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.loadNextPage();
    }
}

/*
 * Clear-history action of the client search screen. It wipes the stored keywords and the adapter's
 * list, removes the clear-history footer and sets the header to the no-history message.
 */
package com.zaldaria.crm.activities;

import android.view.View;

import com.zaldaria.crm.R;

class FindClientClearHistoryClickListener implements android.view.View.OnClickListener {

    FindClientClearHistoryClickListener(FindClientActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.historyStore.clearKeywords();
        activity.historyAdapter.clearHistory();
        activity.historyList.removeFooterView(activity.clearHistoryView);
        activity.historyHeader.setText(R.string.no_search_history);
    }

    final FindClientActivity activity;
}

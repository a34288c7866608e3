/*
 * Starts a new client search from a tapped history row, unless the keyword at the bound position
 * is null or empty. It sets the search box and the activity's keyword, resets paging to page 1,
 * scrolls to the top, stops load-more and clears old results, then calls search(0, true).
 */
package com.zaldaria.crm.activities;

import android.view.View;

class SearchHistoryItemClickListener implements android.view.View.OnClickListener {
    final SearchHistoryAdapter adapter;
    private final int position;

    SearchHistoryItemClickListener(SearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view) {
        // The keyword is read through the activity's historyAdapter at click time, so it is
        // whatever entry sits at that position when tapped.
        String keyword = adapter.activity.historyAdapter.getKeyword(position);
        if (keyword != null && !"".equals(keyword)) {
            adapter.activity.keyword = keyword;
            adapter.activity.searchEdit.setText(keyword);
            adapter.activity.page = 1;
            adapter.activity.resultList.setSelection(0);
            adapter.activity.resultList.stopLoadMore();
            adapter.activity.clientAdapter.clear();
            adapter.activity.search(0, true);
        }
    }
}

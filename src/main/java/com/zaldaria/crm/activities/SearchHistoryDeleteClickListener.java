package com.zaldaria.crm.activities;

import android.view.View;

/**
 * Handles a tap on a search-history entry's delete button. The keyword is deleted from the stored
 * history and then removed from the list.
 */
class SearchHistoryDeleteClickListener implements View.OnClickListener
{   
	final SearchHistoryAdapter owner;

	/**
	 * The keyword is fixed at construction, so each history row needs its own listener.
	 */
	private final String keyword;

    SearchHistoryDeleteClickListener(final SearchHistoryAdapter owner, final String keyword)
    {
        this.owner = owner;    
        this.keyword = keyword;
    }

    @Override
    public void onClick(final View v)
    {
        // The store is reached through the adapter's activity, so the adapter must keep that
        // reference.
        owner.activity.historyStore.deleteKeyword(keyword);
        owner.removeHistory(keyword);
    }
}

package com.zaldaria.crm.activities;

import android.view.View;

/**
 * Handles a tap on a search-history entry. The keyword is added to the current search and then
 * removed from the history.
 */
class FilterClickListener implements View.OnClickListener
{   
	final SearchHistoryAdapter owner;

	private final String keyword;

    FilterClickListener(final SearchHistoryAdapter owner, final String keyword)
    {
        this.owner = owner;    
        this.keyword = keyword;
    }

    @Override
    public void onClick(final View v)
    {
        owner.activity.keyword.addKeyword(keyword);
        owner.removeHistory(keyword);
    }
}

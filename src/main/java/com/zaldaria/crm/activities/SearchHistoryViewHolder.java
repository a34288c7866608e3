/*
 * Keeps a search-history row's keyword text view and delete button, found once when the row is
 * inflated.
 */
package com.zaldaria.crm.activities;

import android.widget.ImageButton;
import android.widget.TextView;

class SearchHistoryViewHolder
{   
	final SearchHistoryAdapter owner;

    TextView nameView;
    ImageButton deleteButton;

    SearchHistoryViewHolder(final SearchHistoryAdapter adapter)
    {
        this.owner = adapter;
    }
}

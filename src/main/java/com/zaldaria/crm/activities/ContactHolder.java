package com.zaldaria.crm.activities;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Row view holder for the search-history adapter.
 */
class ContactHolder
{   
	final SearchHistoryAdapter owner;

    TextView nameView;
    ImageButton deleteButton;

    ContactHolder(final SearchHistoryAdapter adapter)
    {
        this.owner = adapter;
    }
}

/*
 * Caches a calendar cell's sign icon and day-number views, so recycled cells skip the lookups.
 */
package com.zaldaria.crm.activities;

import android.widget.ImageView;
import android.widget.TextView;

class SignDayViewHolder
{   
	final SignDayAdapter adapter;

    ImageView signIcon;
    TextView dayText;

    SignDayViewHolder(final SignDayAdapter mAdapter)
    {
        this.adapter = mAdapter;
    }
}

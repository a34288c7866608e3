/*
 * Caches the views of one after-sales row, so SalesAfterAdapter looks them up only when the row is
 * first inflated.
 */
package com.zaldaria.crm.adapters;

import android.widget.ImageButton;
import android.widget.TextView;

class SalesAfterViewHolder {

    final SalesAfterAdapter adapter;

    SalesAfterViewHolder(SalesAfterAdapter salesAfterAdapter) {
        adapter = salesAfterAdapter;
    }

    TextView nameView;
    TextView contactView;
    TextView dateView;
    TextView stateView;
    ImageButton callButton;
}

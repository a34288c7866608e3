/*
 * Caches the four text views of one follow row for FollowListAdapter's view recycling.
 */
package com.zaldaria.crm.adapters;

import android.widget.TextView;

class FollowViewHolder {

    final FollowListAdapter adapter;

    FollowViewHolder(FollowListAdapter fla){
        adapter = fla;
    }

    TextView nameView;
    TextView contactView;
    TextView typeView;
    TextView dateView;
}

/*
 * Caches the four text views of a follow-up row so they can be reused when the row view is
 * recycled.
 */
package com.zaldaria.crm.adapters2;

import android.widget.TextView;

class ClientFollowViewHolder {
	
	final ClientFollowAdapter adapter;
	
	ClientFollowViewHolder(ClientFollowAdapter adapter){
		this.adapter = adapter;
	}
	
	TextView nameView;
	TextView clientView;
	TextView dateView;
	TextView nextVisitView;

}

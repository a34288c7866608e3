/*
 * Holds a contract row's three text views so recycled rows can be refilled without new lookups.
 */
package com.zaldaria.crm.adapters2;

import android.widget.TextView;

class BargainViewHolder {
	
	final BargainAdapter adapter;
	
	BargainViewHolder(BargainAdapter adapter){
		this.adapter = adapter;
	}
	
	TextView nameView;
	TextView clientView;
	TextView userView;

}

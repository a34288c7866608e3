/*
 * Caches the two text views of an after-service row so getView can refill recycled rows without
 * looking them up again.
 */
package com.zaldaria.crm.adapters2;

import android.widget.TextView;

class AfterServiceViewHolder {
	
	final AfterServiceAdapter adapter;
	
	AfterServiceViewHolder(AfterServiceAdapter adapter){
		this.adapter = adapter;
	}
	
	TextView nameView;
	TextView clientView;

}

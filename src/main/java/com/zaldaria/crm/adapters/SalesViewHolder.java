/*
 * Caches the five text views of a sale row, tied to the adapter that created it.
 */
package com.zaldaria.crm.adapters;

import android.widget.TextView;

class SalesViewHolder {
  final SalesListAdapter adapter;
  TextView clientView;
  TextView dateView;
  TextView moneyView;
  TextView nameView;
  TextView stageView;
  
  SalesViewHolder(SalesListAdapter adapter){
	  this.adapter = adapter;
  }
}

/*
 * Caches the letter badge, name and number views of a contact row, along with a reference to its
 * owning adapter.
 */
package com.zaldaria.crm.adapters;

import android.widget.TextView;

import com.zaldaria.crm.widgets.CharacterView;

class ChooseContactViewHolder {
	final ChooseContactAdapter adapter;
	 public CharacterView letterView;
	  public TextView nameView;
	  public TextView numberView;
	  
  ChooseContactViewHolder(ChooseContactAdapter adapter) {
       this.adapter = adapter;
  }
}

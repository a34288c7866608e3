/*
 * Caches a client row's name, phone and region text views so recycled rows skip repeated lookups.
 */
package com.zaldaria.crm.adapters;

import android.widget.TextView;

class ChooseClientViewHolder {
	final ChooseClientAdapter adapter;
	TextView areaView;
	TextView phoneView;
	TextView nameView;

	ChooseClientViewHolder(ChooseClientAdapter adapter) {
		this.adapter = adapter;
	}
}

/*
 * Caches a message row's icon, type label and content views so getView can restyle recycled rows
 * directly.
 */
package com.zaldaria.crm.adapters2;

import android.widget.ImageView;
import android.widget.TextView;

class MessageViewHolder {
	
	final MessageAdapter adapter;
	
	MessageViewHolder(MessageAdapter adapter){
		this.adapter = adapter;
	}
	
	ImageView iconView;
	TextView typeView;
	TextView contentView;

}

/*
 * Keeps a task row's three text views so recycled rows can be refilled without lookups.
 */
package com.zaldaria.crm.adapters2;

import android.widget.TextView;

class TaskViewHolder {
	
	final TaskAdapter adapter;
	
	TaskViewHolder(TaskAdapter adapter){
		this.adapter = adapter;
	}
	
	TextView nameView;
	TextView timeView;
	TextView dateAndUserView;

}

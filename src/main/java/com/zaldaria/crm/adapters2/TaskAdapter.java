/*
 * List adapter for task items; each row shows the task title, a time-limit range built from the
 * start and end values, and the publisher with the publish date. Recycled rows are refilled
 * through the TaskViewHolder kept in the view tag, and updateItems replaces the list contents.
 */
package com.zaldaria.crm.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.TaskItem;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList items;
	
	public TaskAdapter(Activity activity){
		inflater = activity.getLayoutInflater();
		items = new ArrayList();
	}
	
	/**
	 * Copies the given elements in place of the old ones, then redraws.
	 */
	public void updateItems(ArrayList items){
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder holder;
		if (convertView == null){
			holder = new TaskViewHolder(this);
			convertView = inflater.inflate(R.layout.item_message_task, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.task_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.task_time);
			holder.dateAndUserView = (TextView) convertView.findViewById(R.id.task_date_and_user);
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}
		// Items must be TaskItem instances, or this cast throws.
		TaskItem item = (TaskItem) items.get(position);
		holder.nameView.setText(item.taskTitle);
		// Reads as a fixed label followed by start, a tilde and end.
		holder.timeView.setText("时限：" + item.taskStart + " ~ " + item.taskEnd);
		// The user name comes first, then a fixed word, then the publish date.
		holder.dateAndUserView.setText(item.userName + " 发布于 " + item.taskDate);
		return convertView;
	}

}

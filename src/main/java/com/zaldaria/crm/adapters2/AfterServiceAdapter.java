/*
 * List adapter that shows after-service items as rows with a title and a client name. Recycled
 * rows are refilled through the AfterServiceViewHolder stored in each view's tag, and updateItems
 * replaces the whole contents and notifies the list.
 */
package com.zaldaria.crm.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.AfterServiceItem;

import java.util.ArrayList;

public class AfterServiceAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList items;
	
	public AfterServiceAdapter(Activity activity){
		inflater = activity.getLayoutInflater();
		items = new ArrayList();
	}
	
	/**
	 * Copies the given elements into the adapter's own list, so later changes to the caller's list
	 * do not show until the next call.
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
		// Ids are just positions, so they do not stay the same across updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AfterServiceViewHolder holder;
		// A row is inflated and its holder cached in the tag only when there is no recycled view;
		// a recycled row reuses its holder and skips findViewById.
		if (convertView == null){
			holder = new AfterServiceViewHolder(this);
			convertView = inflater.inflate(R.layout.item_message_afterser, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.after_service_name);
			holder.clientView = (TextView) convertView.findViewById(R.id.after_service_client);
			convertView.setTag(holder);
		} else {
			holder = (AfterServiceViewHolder) convertView.getTag();
		}
		// Every item must be an AfterServiceItem, or this cast throws.
		AfterServiceItem item = (AfterServiceItem) items.get(position);
		holder.nameView.setText(item.afterServiceTitle);
		holder.clientView.setText(item.clientName);
		return convertView;
	}

}

/*
 * List adapter for follow-up records; each row shows a title, a client, a follow date and a
 * labelled next-visit date. Recycled rows are refilled through the ClientFollowViewHolder kept in
 * the view's tag, and updateItems replaces all items at once and refreshes the list.
 */
package com.zaldaria.crm.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.FollowItem;

import java.util.ArrayList;

public class ClientFollowAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList items;
	
	public ClientFollowAdapter(Activity activity){
		inflater = activity.getLayoutInflater();
		items = new ArrayList();
	}
	
	/**
	 * Clears and refills from the given list, then notifies the view to redraw.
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
		ClientFollowViewHolder holder;
		// A row is inflated and its four views looked up only when there is no recycled view.
		if (convertView == null){
			holder = new ClientFollowViewHolder(this);
			convertView = inflater.inflate(R.layout.item_message_clientfollow, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.client_follow_name);
			holder.clientView = (TextView) convertView.findViewById(R.id.client_follow_client);
			holder.dateView = (TextView) convertView.findViewById(R.id.client_follow_date);
			holder.nextVisitView = (TextView) convertView.findViewById(R.id.client_follow_next_date);
			convertView.setTag(holder);
		} else {
			holder = (ClientFollowViewHolder) convertView.getTag();
		}
		// Items must be FollowItem instances, or this cast throws.
		FollowItem item = (FollowItem) items.get(position);
		holder.nameView.setText(item.followTitle);
		holder.clientView.setText(item.clientName);
		holder.dateView.setText(item.followDate);
		// The next-visit date is joined after a fixed label; a null date would appear as the text
		// null.
		holder.nextVisitView.setText("下次拜访时间：" + item.nextFollowDate);
		return convertView;
	}

}

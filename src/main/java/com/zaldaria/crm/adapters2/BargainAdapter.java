/*
 * List adapter for contract items; each row shows a name, a client and a labelled creator line.
 * Recycled rows are refilled through the BargainViewHolder kept in the view's tag, and updateItems
 * swaps in a new list and notifies the view.
 */
package com.zaldaria.crm.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.ContractItem;

import java.util.ArrayList;

public class BargainAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList items;
	
	public BargainAdapter(Activity activity){
		inflater = activity.getLayoutInflater();
		items = new ArrayList();
	}
	
	/**
	 * Replaces the contents with a copy of the given elements, then redraws.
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
		BargainViewHolder holder;
		// A row is inflated only when there is no recycled view; otherwise the cached holder is
		// reused.
		if (convertView == null){
			holder = new BargainViewHolder(this);
			convertView = inflater.inflate(R.layout.item_message_bargain, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.bargain_name);
			holder.clientView = (TextView) convertView.findViewById(R.id.bargain_client);
			holder.userView = (TextView) convertView.findViewById(R.id.bargain_user);
			convertView.setTag(holder);
		} else {
			holder = (BargainViewHolder) convertView.getTag();
		}
		// Items must be ContractItem instances, or this cast throws.
		ContractItem item = (ContractItem) items.get(position);
		holder.nameView.setText(item.bargainName);
		holder.clientView.setText(item.clientName);
		// The creator name is shown after a fixed label prefix.
		holder.userView.setText("申请人：" + item.creatorName);
		return convertView;
	}

}

/*
 * Shows different kinds of reminder messages in one list, choosing the icon, type label,
 * background and tap action from each FeedItem's kind. The content text comes from the item's
 * describe(). Kinds 1 and 3 get a click listener that opens follow-up or after-sales details using
 * this adapter's activity; all other kinds cannot be tapped.
 */
package com.zaldaria.crm.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.FeedItem;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	
	/**
	 * Package-visible so the click listeners in this package can start activities from it.
	 */
	Activity activity;
	private LayoutInflater inflater;
	private ArrayList items;
	
	public MessageAdapter(Activity activity){
		this.activity = activity;
		inflater = activity.getLayoutInflater();
		items = new ArrayList();
	}
	
	/**
	 * Replaces the contents with a copy of the given list, then redraws.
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
		MessageViewHolder holder;
		if (convertView == null){
			holder = new MessageViewHolder(this);
			convertView = inflater.inflate(R.layout.item_message, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.message_type_icon);
			holder.typeView = (TextView) convertView.findViewById(R.id.message_type);
			holder.contentView = (TextView) convertView.findViewById(R.id.message_content);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		FeedItem item = (FeedItem) items.get(position);
		holder.contentView.setText(item.describe());
		// Every branch sets both the background and the click listener, including null, because a
		// recycled row would otherwise keep the previous row's look and tap action.
		switch(item.kind){
			// Kind 1 is a visit reminder: pressable, and opens follow-up details.
			case 1:
				holder.iconView.setImageResource(R.drawable.icon_message_client);
				holder.typeView.setText(R.string.visit_remind);
				convertView.setBackgroundResource(R.drawable.btn_white_selector);
				convertView.setOnClickListener(new VisitRemindClickListener(this, item));
				break;
			// Kind 2 is a contract reminder: plain white and cannot be tapped.
			case 2:
				holder.iconView.setImageResource(R.drawable.icon_message_hetong);
				holder.typeView.setText(R.string.hetong_remind);
				convertView.setBackgroundResource(R.color.white);
				convertView.setOnClickListener(null);
				break;
			// Kind 3 is an after-sales reminder: pressable, and opens after-sales details.
			case 3:
				holder.iconView.setImageResource(R.drawable.icon_message_saleafter);
				holder.typeView.setText(R.string.saleafter_remind);
				convertView.setBackgroundResource(R.drawable.btn_white_selector);
				convertView.setOnClickListener(new AfterSalesClickListener(this, item));
				break;
			// Any other kind, including 0, falls back to the task icon and cannot be tapped.
			default:
				holder.iconView.setImageResource(R.drawable.icon_message_task);
				holder.typeView.setText(R.string.notask_remind);
				convertView.setBackgroundResource(R.color.white);
				convertView.setOnClickListener(null);
				break;
		}
		return convertView;
	}

}

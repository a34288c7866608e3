/*
 * Keeps a list of client records for a list view, capped at 300 items, and renders each as a row
 * with name, phone and a combined region line. Rows reuse recycled views through a holder stored
 * in the view's tag, so the layout is inflated and its children looked up only when no recycled
 * view is given.
 */
package com.zaldaria.crm.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.ClientDetail;

import java.util.ArrayList;

public class ChooseClientAdapter extends BaseItemAdapter {
	private LayoutInflater inflater;
	private ArrayList items;

	public ChooseClientAdapter(Activity activity) {
		this.inflater = activity.getLayoutInflater();
		this.items = new ArrayList();
	}

	@Override
	public void add(Object object) {
		// Once 300 items are held, the oldest at index zero is dropped first, so adding never
		// takes the size past 300; unlike clear, no change notification is sent here.
		if (this.items.size() >= 300)
			this.items.remove(0);
		// Any object that is not a ClientDetail throws a ClassCastException at this cast.
		this.items.add((ClientDetail) object);
	}

	/**
	 * Function:清空列表
	 * 
	 */
	@Override
	public void clear() {
		this.items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseClientViewHolder holder;
		if (convertView == null) {
			holder = new ChooseClientViewHolder(this);
			convertView = inflater.inflate(R.layout.item_choose_client, null);
			holder.nameView = ((TextView) convertView
					.findViewById(R.id.client_name));
			holder.phoneView = ((TextView) convertView
					.findViewById(R.id.client_phone));
			holder.areaView = ((TextView) convertView
					.findViewById(R.id.client_area));
			convertView.setTag(holder);
		}
		else
			holder = (ChooseClientViewHolder) convertView
					.getTag();

		ClientDetail client = (ClientDetail) this.items.get(position);
		holder.nameView.setText(client.clientName);
		holder.phoneView.setText(client.clientPhone);

		// Builds the region text: with province P and city C it shows P-C, with only one of them
		// set it shows that one, and with both null or empty it hides the view and sets empty
		// text. Visibility is set in every branch because a recycled view keeps the state of its
		// previous row.
		String area = "";
		if ((client.province == null) || ("".equals(client.province))) {
			if ((client.city == null) || ("".equals(client.city))) {
				holder.areaView.setVisibility(View.GONE);
			} else {
				holder.areaView.setVisibility(View.VISIBLE);
				area = area + client.city;
			}
		} else {
			holder.areaView.setVisibility(View.VISIBLE);
			area = area + client.province;
			if ((client.city == null) || ("".equals(client.city))) {
				area = client.province;
			} else {
				area = area + "-" + client.city;
			}
		}
		holder.areaView.setText(area);

		return convertView;
	}

}

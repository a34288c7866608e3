package com.zaldaria.crm.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.ClientDetail;

import java.util.ArrayList;

/**
 * List adapter for clients to choose from, capped near 300 entries.
 */
public class ChooseClientAdapter extends BaseItemAdapter {
	private LayoutInflater inflater;
	private ArrayList items;

	public ChooseClientAdapter(Activity paramActivity) {
		this.inflater = paramActivity.getLayoutInflater();
		this.items = new ArrayList();
	}

	@Override
	public void add(Object paramObject) {
		// Drops the oldest entry when full; add does not call notifyDataSetChanged, so callers
		// must do it.
		if (this.items.size() >= 300)
			this.items.remove(0);
		ClientDetail localClient = (ClientDetail) paramObject;
		this.items.add(localClient);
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
	public Object getItem(int paramInt) {
		return this.items.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		ChooseClientViewHolder localChooseClientViewHolder;
		if (paramView == null) {
			localChooseClientViewHolder = new ChooseClientViewHolder(this);
			paramView = inflater.inflate(R.layout.item_choose_client, null);
			localChooseClientViewHolder.nameView = ((TextView) paramView
					.findViewById(R.id.client_name));
			localChooseClientViewHolder.phoneView = ((TextView) paramView
					.findViewById(R.id.client_phone));
			localChooseClientViewHolder.areaView = ((TextView) paramView
					.findViewById(R.id.client_area));
			paramView.setTag(localChooseClientViewHolder);
		}
		else
			localChooseClientViewHolder = (ChooseClientViewHolder) paramView
					.getTag();

		ClientDetail localClient = (ClientDetail) this.items.get(paramInt);
		localChooseClientViewHolder.nameView.setText(localClient.clientName);
		localChooseClientViewHolder.phoneView.setText(localClient.clientPhone);

		String str;
		str = "";
		// Area text becomes "province-city", or whichever part exists; with neither, the view is
		// hidden.
		if ((localClient.province == null) || ("".equals(localClient.province))) {
			if ((localClient.city == null) || ("".equals(localClient.city))) {
				// The text is still set to "" below, so a hidden row carries no stale area.
				localChooseClientViewHolder.areaView.setVisibility(View.GONE);
			} else {
				localChooseClientViewHolder.areaView.setVisibility(View.VISIBLE);
				str = str + localClient.city;
			}
		} else {
			localChooseClientViewHolder.areaView.setVisibility(View.VISIBLE);
			str = str + localClient.province;
			if ((localClient.city == null) || ("".equals(localClient.city))) {
				// Province only: this overwrites the same value already appended, giving just the
				// province.
				str = localClient.province;
			} else {
				str = str + "-" + localClient.city;
			}
		}
		localChooseClientViewHolder.areaView.setText(str);

		return paramView;
	}

}

/*
 * Holds contact entries and renders each as a row with a letter badge, the name and the phone
 * number, reusing recycled row views through a holder kept in the view tag. Entries arrive in
 * batches through addItems, which, like clear, tells the list to redraw; no size cap applies.
 */
package com.zaldaria.crm.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.LinkMan;
import com.zaldaria.crm.widgets.CharacterView;

import java.util.ArrayList;

public class ChooseContactAdapter extends BaseAdapter{
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList items;
	
	public ChooseContactAdapter(Activity activity)
	{
	  this.activity = activity;
	  this.inflater = activity.getLayoutInflater();
	  this.items = new ArrayList();
	}
	
	/**
	 * Appends all of data in order; each element is later cast to LinkMan in getView.
	 */
	public void addItems(ArrayList data)
	{  
	  this.items.addAll(data);
	  notifyDataSetChanged();
	}
	
	public void clear()
	{
	  this.items.clear();
	  notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
	  return this.items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
	  return this.items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
	  return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	 ChooseContactViewHolder holder;
	  if (convertView == null)
	  {
		holder = new ChooseContactViewHolder(this);
	    convertView = this.inflater.inflate(R.layout.item_choose_contact, null);
	    holder.letterView = ((CharacterView)convertView.findViewById(R.id.sk_contact_name_view));
	    holder.nameView = ((TextView)convertView.findViewById(R.id.sk_contact_name));
	    holder.numberView = ((TextView)convertView.findViewById(R.id.sk_contact_number));
	    convertView.setTag(holder);
	  }
	  else
	  {
		  holder = (ChooseContactViewHolder)convertView.getTag();
	  }
	  // Badge colours alternate by position, so rows 0, 2 and 4 get teal_500 and rows 1, 3 and 5
	  // get blue_500. Both branches set the colour because a recycled view keeps the colour of its
	  // previous row.
	  if (position % 2 == 0) {
	    holder.letterView.
	      setBackgroundColor(this.activity.getResources().getColor(R.color.teal_500));
	  } else {
		  holder.letterView.
	      setBackgroundColor(this.activity.getResources().getColor(R.color.blue_500));
	  }
	  LinkMan linkMan = (LinkMan)this.items.get(position);
	  // The first character of the name becomes the letter badge; an empty name leaves it empty.
	  holder.letterView.setTitleText(linkMan.getName().isEmpty() ? "" : linkMan.getName().substring(0, 1));
	  holder.nameView.setText(linkMan.getName());
	  holder.numberView.setText(linkMan.getPhone());
	  return convertView;
	}
}

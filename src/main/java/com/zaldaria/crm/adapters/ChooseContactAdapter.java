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

/**
 * Contact picker adapter with no size cap; addItems appends everything.
 */
public class ChooseContactAdapter extends BaseAdapter{
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList items;
	
	public ChooseContactAdapter(Activity paramActivity)
	{
	  this.activity = paramActivity;
	  this.inflater = paramActivity.getLayoutInflater();
	  this.items = new ArrayList();
	}
	
	public void addItems(ArrayList paramArrayList)
	{  
	  this.items.addAll(paramArrayList);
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
	public Object getItem(int paramInt)
	{
	  return this.items.get(paramInt);
	}
	
	@Override
	public long getItemId(int paramInt)
	{
	  return paramInt;
	}
	
	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
	 ChooseContactViewHolder localChooseContactViewHolder;
	  if (paramView == null)
	  {
		localChooseContactViewHolder = new ChooseContactViewHolder(this);
	    paramView = this.inflater.inflate(R.layout.item_choose_contact, null);
	    localChooseContactViewHolder.letterView = ((CharacterView)paramView.findViewById(R.id.sk_contact_name_view));
	    localChooseContactViewHolder.nameView = ((TextView)paramView.findViewById(R.id.sk_contact_name));
	    localChooseContactViewHolder.numberView = ((TextView)paramView.findViewById(R.id.sk_contact_number));
	    paramView.setTag(localChooseContactViewHolder);
	  }
	  else
	  {
		  localChooseContactViewHolder = (ChooseContactViewHolder)paramView.getTag();
	  }
	  // Rows alternate teal and blue by position, so a recycled view must reset the color every
	  // time.
	  if (paramInt % 2 == 0) {
	    localChooseContactViewHolder.letterView.
	      setBackgroundColor(this.activity.getResources().getColor(R.color.teal_500));
	  } else {
		  localChooseContactViewHolder.letterView.
	      setBackgroundColor(this.activity.getResources().getColor(R.color.blue_500));
	  }
	  LinkMan localLinkMan = (LinkMan)this.items.get(paramInt);
	  // The first character of the name becomes the letter badge; an empty name leaves it empty.
	  localChooseContactViewHolder.letterView.setTitleText(localLinkMan.getName().isEmpty() ? "" : localLinkMan.getName().substring(0, 1));
	  localChooseContactViewHolder.nameView.setText(localLinkMan.getName());
	  localChooseContactViewHolder.numberView.setText(localLinkMan.getPhone());
	  return paramView;
	}
}

/*
 * List adapter for the contact import screen. setContacts copies a list into its own storage and
 * redraws. getView builds each row once per position, keeps it in a position-keyed cache, and
 * rebinds the name, phone and check state from the current contact on every call. Each bind
 * installs a fresh click listener that toggles the contact in the activity's selection.
 */
package com.zaldaria.crm.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldaria.crm.R;
import com.zaldaria.crm.model.LinkMan;

import java.util.ArrayList;
import java.util.HashMap;

class ContactAdapter extends BaseAdapter
{   
	final ImportContactActivity activity;

	/**
	 * Maps a position to the row view built for it. convertView is ignored, so a position's view
	 * is reused only from here.
	 */
	private HashMap viewCache;
    private ArrayList contacts;

    public ContactAdapter(ImportContactActivity mActivity)
    {
    	
    	contacts = new ArrayList();
    	viewCache = new HashMap();
        activity = mActivity;
    }

    public void setContacts(final ArrayList mList)
    {
        // Copies the given list rather than keeping it, so later changes to the caller's list stay
        // off screen until setContacts runs again.
        contacts.clear();
        contacts.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return contacts.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return contacts.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // 已加载到缓存则直接显示
        View mView;
        ContactViewHolder holder;
        // A cache hit reuses the old row even after a filter has changed which contact sits at
        // that position.
        if (viewCache.get(position) == null)
        {
            holder = new ContactViewHolder(this);
            mView = activity.getLayoutInflater().inflate(R.layout.item_contact, null);
            holder.nameView = (TextView) mView.findViewById(R.id.item_contact_contact_name);
            holder.phoneView = (TextView) mView.findViewById(R.id.item_contact_contact_phone);
            holder.checkBox = (CheckBox) mView.findViewById(R.id.item_contact_check);
            mView.setTag(holder);
            viewCache.put(position, mView);
        }
        else
        {
            mView = (View) viewCache.get(position);
            holder = (ContactViewHolder) mView.getTag();
        }

        final LinkMan contact = (LinkMan) contacts.get(position);

        // 始终获取最新数据
        holder.nameView.setText(contact.getName());
        holder.phoneView.setText(contact.getPhone());
        holder.checkBox.setChecked(contact.selected);

        // Replaced on every bind, so a cached row's click acts on the contact now at this position
        // and not on the one the row was built for.
        mView.setOnClickListener(new ContactCheckListener(this, contact, holder));

        return mView;
    }
}

/*
 * Caches a contact row's linkman, name and phone text views and its call button, tied to the
 * adapter that created it.
 */
package com.zaldaria.crm.adapters;

import android.widget.ImageButton;
import android.widget.TextView;

class ContactViewHolder
{
	final ClientContactAdapter adapter;
    TextView linkmanView;
    ImageButton callButton;
    TextView nameView;
    TextView phoneView;
    
    ContactViewHolder(ClientContactAdapter adapter)
    {
      this.adapter = adapter;
    }
}

/*
 * Holds a contact row's name, phone and check box views, looked up once when the row is inflated.
 */
package com.zaldaria.crm.activities;

import android.widget.CheckBox;
import android.widget.TextView;

class ContactViewHolder
{   
	final ContactAdapter adapter;

    TextView nameView;
    TextView phoneView;

    CheckBox checkBox;

    ContactViewHolder(final ContactAdapter mAdapter)
    {
        this.adapter = mAdapter;
    }
}

/*
 * Holds the child views of one contact row. ContactListAdapter looks them up once when it inflates
 * the row and keeps the holder in the row's tag.
 */
package com.zaldaria.crm.adapters;

import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldaria.crm.widgets.CharacterView;

class ContactListViewHolder {

    public CharacterView avatar;
    public TextView nameView;
    public TextView numberView;
    public ImageButton sendButton;
    public ImageButton callButton;

    final ContactListAdapter adapter;

    ContactListViewHolder(ContactListAdapter cla){
        adapter = cla;
    }

}

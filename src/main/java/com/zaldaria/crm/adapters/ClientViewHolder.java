/*
 * Caches the child views of one client row, so ClientListAdapter.getView looks them up only once
 * per inflated row and keeps this holder in the row's tag.
 */
package com.zaldaria.crm.adapters;

import android.widget.ImageButton;
import android.widget.TextView;

import com.zaldaria.crm.widgets.CharacterView;

class ClientViewHolder {

    final ClientListAdapter adapter;

    ClientViewHolder(ClientListAdapter cla) {
        this.adapter = cla;
    }

    CharacterView avatar;
    TextView nameView;
    TextView phoneView;
    TextView areaView;
    ImageButton callButton;


}

/*
 * Handles a row click by starting ClientDetailsActivity with the client's id and name as extras
 * under Extra_Client_Id and Extra_Client_Name. A change to either key string has to be matched
 * wherever these extras are read.
 */
package com.zaldaria.crm.adapters;

import android.content.Intent;
import android.view.View;

import com.zaldaria.crm.activities.ClientDetailsActivity;
import com.zaldaria.crm.model.ClientDetail;

class ClientOpenListener implements View.OnClickListener{

    final ClientListAdapter adapter;
    private final ClientDetail client;

    ClientOpenListener(ClientListAdapter cla, ClientDetail c){
        this.adapter = cla;
        this.client = c;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.activity, ClientDetailsActivity.class);
        intent.putExtra("Extra_Client_Id", client.clientId);
        intent.putExtra("Extra_Client_Name", client.clientName);
        adapter.activity.startActivity(intent);
    }
}

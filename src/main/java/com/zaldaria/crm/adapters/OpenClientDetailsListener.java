/*
 * Opens the client details activity from the adapter's activity for the company fixed at
 * construction, passing that company's id as the extra com_client_id.
 */
package com.zaldaria.crm.adapters;

import android.content.Intent;
import android.view.View;

import com.zaldaria.crm.activities.FindClientDetailsAcitvity;
import com.zaldaria.crm.model.Company;

class OpenClientDetailsListener implements View.OnClickListener
{
	final ClientContactAdapter adapter;
	private final Company client;
	OpenClientDetailsListener(ClientContactAdapter adapter, Company client)
    {
      this.adapter = adapter;
      this.client = client;
    }
    
    @Override
    public void onClick(View view)
    {
      Intent intent = new Intent(this.adapter.activity, FindClientDetailsAcitvity.class);
      intent.putExtra("com_client_id", this.client.id);
      this.adapter.activity.startActivity(intent);
    }
}

/*
 * Opens the after-sales details screen for a tapped message row, passing the after-service id
 * under Extra_Sales_After_ID. MessageAdapter attaches it to kind 3 rows, and it starts the screen
 * through the adapter's activity.
 */
package com.zaldaria.crm.adapters2;

import android.content.Intent;
import android.view.View;

import com.zaldaria.crm.activities.SalesAfterDateilsActivity;
import com.zaldaria.crm.model.AfterServiceItem;
import com.zaldaria.crm.model.FeedItem;

class AfterSalesClickListener implements View.OnClickListener {
	
	final MessageAdapter adapter;
	private final FeedItem message;
	
	AfterSalesClickListener(MessageAdapter adapter, FeedItem message){
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		// The cast requires the message to be an AfterServiceItem; any other FeedItem subtype
		// throws ClassCastException when the row is tapped.
		AfterServiceItem item = (AfterServiceItem) message;
		Intent intent = new Intent(adapter.activity, SalesAfterDateilsActivity.class);
		intent.putExtra("Extra_Sales_After_ID", item.afterServiceId);
		adapter.activity.startActivity(intent);
	}

}
